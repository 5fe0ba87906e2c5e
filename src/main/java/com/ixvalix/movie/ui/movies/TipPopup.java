/*
 * Shows an image in a popup under an anchor view. Tapping the image or outside it dismisses the
 * popup, and setCallback passes the dismissal on.
 */
package com.ixvalix.movie.ui.movies;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * A one-off tip: an image shown under an anchor view until it is tapped.
 */
public class TipPopup {

    private final PopupWindow popupWindow;
    private final ImageView imageView;

    public TipPopup(Activity activity) {
        imageView = new ImageView(activity);
        popupWindow = new PopupWindow(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the popup also close it, not only a tap on the image.
        popupWindow.setOutsideTouchable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /** Told when the tip goes away. */
    public interface Callback {
        void onDismiss();
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setCallback(final Callback callback) {
        // Replaces any previous dismiss listener; it fires however the popup goes away.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                callback.onDismiss();
            }
        });
    }

    public void show(int drawableRes, View anchor, int xOff, int yOff) {
        // The image is set before showing, so the popup wraps the new image.
        imageView.setImageResource(drawableRes);
        popupWindow.showAsDropDown(anchor, xOff, yOff);
    }
}
