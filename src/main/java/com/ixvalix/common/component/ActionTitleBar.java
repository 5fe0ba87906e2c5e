/*
 * Builds a horizontal title bar entirely in code: a back text on the left, the title text, a level
 * icon, and right-hand buttons that are added only when first asked for. The constructor creates
 * the back view, title and icon in that order, and the right-button methods insert their views
 * relative to them, so the constructor must have run before any setter. Padding and sizes are
 * given in dp and turned into pixels with the screen density.
 */
package com.ixvalix.common.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalix.movie.R;

/**
 * The title bar of the action-bar screens: a back button that closes the screen, and the title.
 */
public class ActionTitleBar extends LinearLayout {

    private final TextView titleView;
    private TextView rightButton;
    private final TextView leftButton;
    private TextView rightButton2;
    /** The title with the level icon; the article page makes it open the author's page. */
    public View titleLayout;
    public ImageView levelIcon;

    public ActionTitleBar(final Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels; at density 2.0 this is 24 px of side padding.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        TextView back = new TextView(context);
        back.setText(R.string.action_back);
        back.setPadding(padding, 0, padding, 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen only when the bar was built with an Activity; with any
                // other Context a tap does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        addView(back);
        // leftButton is the same view as the back text, so setLeftButton replaces the default
        // finish-on-tap action, not adds to it.
        leftButton = back;
        titleView = new TextView(context);
        titleView.setTextSize(18);
        addView(titleView);
        // titleLayout is the title TextView itself, so a click listener set on it reacts only to
        // taps on the title text.
        titleLayout = titleView;
        levelIcon = new ImageView(context);
        addView(levelIcon);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /** A picture (the author's avatar) before the title. */
    public void setTitleDrawable(Drawable drawable) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are forced to a 24 dp
        // square here; a null drawable clears the picture.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
        }
        titleView.setCompoundDrawables(drawable, null, null, null);
    }

    /** The back button: its action, text and icon. */
    public void setLeftButton(View.OnClickListener listener, String text, Drawable icon) {
        leftButton.setText(text);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        leftButton.setOnClickListener(listener);
    }

    /** The second right button (follow), shown before the right button. */
    public void setRightButton2Listener(View.OnClickListener listener) {
        // Created once, on the first call; later calls only swap the listener.
        if (rightButton2 == null) {
            rightButton2 = new TextView(getContext());
            rightButton2.setText("关注");
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            rightButton2.setPadding(padding, 0, padding, 0);
            // Placed directly after the level icon, which keeps it ahead of any right button added
            // later.
            addView(rightButton2, indexOfChild(levelIcon) + 1);
        }
        rightButton2.setOnClickListener(listener);
    }

    public void setRightButton2Visibility(int visibility) {
        // Before setRightButton2Listener has run there is no view, and the call does nothing.
        if (rightButton2 != null) {
            rightButton2.setVisibility(visibility);
        }
    }

    /** Lays the bar out again after its buttons changed. */
    public void setRefreshPadding(boolean refresh) {
        requestLayout();
    }

    /** A text button at the right end. */
    public void setRightAction(View.OnClickListener listener, String text) {
        TextView action = new TextView(getContext());
        action.setText(text);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        action.setPadding(padding, 0, padding, 0);
        action.setOnClickListener(listener);
        // Zero width with weight 1 makes the button take the leftover width of the bar, and END
        // gravity pushes its text to the right edge.
        addView(action, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        action.setGravity(Gravity.END);
    }

    /** The button at the right end: its text and icon (either may be empty); set again, it is replaced. */
    public void setRightButton(View.OnClickListener listener, String text, Drawable icon) {
        // Built on the first call only; later calls reuse the view, so text, icon and listener are
        // replaced rather than a second button appearing.
        if (rightButton == null) {
            rightButton = new TextView(getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            rightButton.setPadding(padding, 0, padding, 0);
            rightButton.setGravity(Gravity.END);
            addView(rightButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        rightButton.setText(text);
        // The icon sits to the right of the text at its own intrinsic size; null removes it.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        rightButton.setOnClickListener(listener);
    }

    public void setRightBtnVisible(int visibility) {
        // Does nothing until setRightButton has created the button.
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
    }
}
