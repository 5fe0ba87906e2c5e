/*
 * Declares the two-button callback, typed by the dialog class so that each handler receives the
 * dialog itself.
 */
package cn.zenvabex.bc.widget;

import android.view.View;

public interface DialogInterface {

    interface OnLeftAndRightClickListener<T> {
        void clickLeftButton(T dialog, View view);

        void clickRightButton(T dialog, View view);
    }
}
