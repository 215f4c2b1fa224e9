/*
 * Inflates the roulette layout into itself and offers two visual controls: moving the lamp image
 * to a given offset, and showing or hiding the kakuhenView overlay.
 */
package jp.zalvirio.retroroulette;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RouletteView extends FrameLayout {

    private ImageView lampView;
    private ImageView kakuhenView;

    public RouletteView(Context context,AttributeSet attrs) {
        super(context,attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.roulette,this);
        lampView = (ImageView)view.findViewById(R.id.lampView);
        kakuhenView = (ImageView)view.findViewById(R.id.rouletteKakuhenView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void drawLamp(float x, float y)
    {
        // The cast requires the lamp's parent in the layout to be a RelativeLayout; coordinates
        // are truncated toward zero.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) lampView.getLayoutParams();
        param.leftMargin = (int)x;
        param.topMargin = (int)y;
        lampView.setLayoutParams(param);
    }

    public void showKakuhenView(boolean bshow){
        if(bshow){
            this.kakuhenView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the view's space, so hiding it does not shift the layout.
            this.kakuhenView.setVisibility(View.INVISIBLE);
        }

    }
}
