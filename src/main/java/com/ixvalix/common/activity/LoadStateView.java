/*
 * setState resets the click listener, the image and clickability on every call before applying the
 * chosen state, so nothing carries over from an earlier state. The view starts hidden until the
 * first call.
 */
package com.ixvalix.common.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The load-state overlay of BaseNetActivity and BaseFragment.
 */
class LoadStateView extends TextView {

    private final View.OnClickListener retryListener;

    LoadStateView(Context context, View.OnClickListener retryListener) {
        super(context);
        this.retryListener = retryListener;
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.DKGRAY);
        setVisibility(GONE);
    }

    void setState(int state, String message) {
        setOnClickListener(null);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Clickable whenever it is visible, so touches don't fall through to the content below.
        setClickable(state != 3);
        if (state == 0) {
            setText("加载中…");
        } else if (state == 1) {
            setText("网络错误，点击重试");
            setOnClickListener(retryListener);
        } else if (state == 2) {
            // A state outside 0 to 3 keeps the previous text but still shows the overlay.
            setText(message != null ? message : "内容不存在");
        }
        setVisibility(state == 3 ? GONE : VISIBLE);
    }
}
