/*
 * Image view that can spin its drawable around its own centre without end.
 */
package cn.zenvabex.bc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A loading spinner: turns its image while started.
 */
public class CircleImageView extends ImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResource(int drawableId) {
        setImageResource(drawableId);
    }

    public void start() {
        // The pivot is 0.5 of the view's own width and height, so the image turns in place around
        // its centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 1000 ms, repeated forever. The linear interpolator keeps the speed
        // constant, so there is no slowdown at each turn.
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        // Calling start again replaces the running animation, restarting it from 0 degrees.
        startAnimation(rotate);
    }

    public void stop() {
        clearAnimation();
    }
}
