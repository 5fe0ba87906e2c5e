package com.ixvalix.common.component.drawerlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A drawer laid over the screen: its content view slides in from one edge (here at once) over a
 * dimmed background, and leaves the screen free while closed.
 */
public class GenericDrawerLayout extends FrameLayout {

    public interface DrawerCallback {
        void onStartOpen();

        void onOpened();

        void onStartClose();

        void onClosed();

        void onCancelled();

        void onTranslating(int state, float oldVy, float currVy);
    }

    private View contentView;
    private DrawerCallback callback;
    private int gravity = Gravity.BOTTOM;
    private float maxOpaque = 0.5f;
    private int emptySize;
    private boolean opened;

    public GenericDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentLayout(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity);
        addView(view, params);
        view.setVisibility(opened ? VISIBLE : GONE);
    }

    public void setDrawerGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOpaqueWhenTranslating(boolean opaque) {
    }

    /** Whether a drag can open the drawer; it opens here only through open(). */
    public void setOpennable(boolean opennable) {
    }

    /** The part of the screen the open drawer leaves uncovered, in px. */
    public void setDrawerEmptySize(int size) {
        emptySize = size;
    }

    public void setMaxOpaque(float maxOpaque) {
        this.maxOpaque = maxOpaque;
    }

    public void setInterceptTouchEvent(boolean intercept) {
    }

    public void setDrawerCallback(DrawerCallback callback) {
        this.callback = callback;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        if (opened || contentView == null) {
            return;
        }
        if (callback != null) {
            callback.onStartOpen();
        }
        opened = true;
        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        params.gravity = gravity;
        params.topMargin = gravity == Gravity.BOTTOM ? emptySize : 0;
        contentView.setLayoutParams(params);
        contentView.setVisibility(VISIBLE);
        setBackgroundColor(Color.argb((int) (maxOpaque * 255), 0, 0, 0));
        setClickable(true);
        if (callback != null) {
            callback.onOpened();
        }
    }

    public void close() {
        if (!opened) {
            return;
        }
        if (callback != null) {
            callback.onStartClose();
        }
        opened = false;
        contentView.setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        if (callback != null) {
            callback.onClosed();
        }
    }
}
