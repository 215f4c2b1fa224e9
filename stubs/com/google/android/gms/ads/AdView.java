/*
 * Stand-in for the Mobile Ads banner: no network and no ads; a loaded request shows a plain
 * "Ad" banner once MobileAds is initialised.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFDDDDDD);
        setTextColor(0xFF000000);
    }

    public void loadAd(AdRequest request) {
        setText(MobileAds.appId == null ? "" : "Ad");
    }
}
