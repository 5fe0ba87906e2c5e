/*
 * Holds one content view as a drawer over the rest of the screen, shown with a dimmed background
 * while open and gone while closed. open and close switch state at once and call the callback at
 * start and end. Touch handling runs a drag: a press near the edge may start opening, and a move
 * toward the edge past the touch slop, while open, starts closing, even when it begins on a child
 * view. On release the drawer opens or closes if it travelled more than half the height, and
 * otherwise goes back to how it was. The gravity must be set before setContentLayout, whose layout
 * params take it.
 */
package com.ixvalix.common.component.drawerlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A drawer laid over the screen: its content view comes in from one edge (at once through open(),
 * or dragged by hand from the edge when it may be opened so) over a dimmed background, and leaves
 * the screen free while closed. An open drawer is dragged back toward its edge to close it.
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
    /**
     * Bottom unless setDrawerGravity says otherwise; TOP reverses the drag direction and the edge
     * used.
     */
    private int gravity = Gravity.BOTTOM;
    /**
     * Fraction of full black over the screen while open; 0.5 gives alpha (int)(0.5·255) = 127.
     */
    private float maxOpaque = 0.5f;
    /**
     * Used only as the top margin of a bottom drawer.
     */
    private int emptySize;
    private boolean opened;
    private boolean opaqueWhenTranslating;
    private boolean opennable = true;
    private boolean interceptTouchEvent = true;
    private float downY;
    /** While dragged: how far the content is from its open place, 0 open, the height closed. */
    private float offset;
    private boolean dragging;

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
        // A drawer added while closed starts hidden.
        view.setVisibility(opened ? VISIBLE : GONE);
    }

    public void setDrawerGravity(int gravity) {
        this.gravity = gravity;
    }

    /** Whether the background dims with the drawer's travel while it is dragged; else it stays clear. */
    public void setOpaqueWhenTranslating(boolean opaque) {
        opaqueWhenTranslating = opaque;
    }

    /** Whether a drag from the edge can open the drawer; open() always can. */
    public void setOpennable(boolean opennable) {
        this.opennable = opennable;
    }

    /** The part of the screen the open drawer leaves uncovered, in px. */
    public void setDrawerEmptySize(int size) {
        emptySize = size;
    }

    public void setMaxOpaque(float maxOpaque) {
        this.maxOpaque = maxOpaque;
    }

    /** Whether the drawer takes drags on its axis at all, from the views inside it too. */
    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouchEvent = intercept;
    }

    public void setDrawerCallback(DrawerCallback callback) {
        this.callback = callback;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        // Already open, or no content yet: nothing happens and no callback runs.
        if (opened || contentView == null) {
            return;
        }
        if (callback != null) {
            callback.onStartOpen();
        }
        opened = true;
        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        params.gravity = gravity;
        // A bottom drawer stops emptySize px below the top; other gravities cover the whole
        // height.
        params.topMargin = gravity == Gravity.BOTTOM ? emptySize : 0;
        contentView.setLayoutParams(params);
        contentView.setVisibility(VISIBLE);
        setBackgroundColor(Color.argb((int) (maxOpaque * 255), 0, 0, 0));
        // Clickable makes the dimmed layer take taps, so the views under it do not get them while
        // open.
        setClickable(true);
        if (callback != null) {
            callback.onOpened();
        }
    }

    /** How far a move went toward the drawer's edge (bottom, or top for a top drawer). */
    private float towardEdge(MotionEvent event) {
        // Positive means toward the drawer's edge: down for a bottom drawer, up for a top one.
        return (event.getY() - downY) * (gravity == Gravity.TOP ? -1 : 1);
    }

    private void touchDown(MotionEvent event) {
        downY = event.getY();
        // The drag starts from 0 when open, or from fully out (the height) when closed.
        offset = opened ? 0 : getHeight();
    }

    private boolean startsClosing(MotionEvent event) {
        // Only an open drawer can be dragged closed, and only after the finger has gone past the
        // system touch slop toward the edge.
        return opened && interceptTouchEvent
                && towardEdge(event) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The press is recorded here too, since a child may take the touch and onTouchEvent would
        // then not see the down.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDown(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startsClosing(event)) {
            dragging = true;
            // Returning true takes the rest of the gesture from the child and sends it to
            // onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                float fromEdge = gravity == Gravity.TOP ? downY : height - downY;
                // Opening by drag needs a closed drawer with content and a press within 20 dp of
                // the edge: at density 3 that is 60 px.
                dragging = !opened && opennable && interceptTouchEvent && contentView != null
                        && fromEdge < 20 * getResources().getDisplayMetrics().density;
                // Returning true for the down is what makes the following moves arrive here.
                return dragging || super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || startsClosing(event);
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                // Clamped to 0..height. Closed with a height of 1000, a finger moved 300 px away
                // from the bottom gives 1000 - 300 = 700.
                offset = Math.max(0, Math.min(height, (opened ? 0 : height) + towardEdge(event)));
                contentView.setVisibility(VISIBLE);
                contentView.setTranslationY(gravity == Gravity.TOP ? -offset : offset);
                // The dimming follows the travel: offset 700 of 1000 with a maximum of 0.5 gives
                // 0.15, alpha 38.
                float opaque = opaqueWhenTranslating ? maxOpaque * (1 - offset / height) : 0;
                setBackgroundColor(Color.argb((int) (opaque * 255), 0, 0, 0));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                dragging = false;
                // More than half-way out counts as closing: past 500 of a 1000 px height.
                boolean closing = offset > height / 2f;
                // Reset before open or close, which place the view by visibility and margins
                // alone.
                contentView.setTranslationY(0);
                if (closing && opened) {
                    close();
                } else if (!closing && !opened) {
                    open();
                } else {
                    // Let go short of half-way: back as it was.
                    contentView.setVisibility(opened ? VISIBLE : GONE);
                    setBackgroundColor(opened ? Color.argb((int) (maxOpaque * 255), 0, 0, 0) : Color.TRANSPARENT);
                    if (callback != null) {
                        callback.onCancelled();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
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
        // The view is hidden at once; there is no closing animation.
        contentView.setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        if (callback != null) {
            callback.onClosed();
        }
    }
}
