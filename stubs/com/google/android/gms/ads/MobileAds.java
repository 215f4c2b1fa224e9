/* Stand-in for the Mobile Ads SDK: no network; it only notes that it was initialised. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
