/*
 * Shows the spinner for any non-zero player state and hides it for state 0. It calls start only
 * after the view is made visible, and calls stop before hiding it.
 */
package cn.zenvabex.bc.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player's buffering spinner; state 0 is idle (hidden), any other state is loading.
 */
public class CustomerPlayerStateView extends CircleImageView {

    public CustomerPlayerStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressResource(int drawableId) {
        setResource(drawableId);
    }

    public void setState(int state) {
        if (state == 0) {
            stop();
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            start();
        }
    }
}
