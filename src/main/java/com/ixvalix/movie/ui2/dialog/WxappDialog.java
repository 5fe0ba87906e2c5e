/*
 * Builds an AlertDialog with a fixed message, a check box as its content view, and open and close
 * buttons whose handlers the caller supplies.
 */
package com.ixvalix.movie.ui2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.ixvalix.movie.R;

/**
 * Asks before a WeChat mini-program is opened, with a "don't ask again" tick.
 */
public class WxappDialog {

    public static class WxappDialogBuilder {

        private final AlertDialog.Builder builder;
        private final CheckBox checkBox;

        public WxappDialogBuilder(Context context) {
            checkBox = new CheckBox(context);
            checkBox.setText(R.string.wxapp_no_ask);
            builder = new AlertDialog.Builder(context).setMessage(R.string.wxapp_ask).setView(checkBox);
        }

        public WxappDialogBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(R.string.wxapp_open, listener);
            return this;
        }

        public WxappDialogBuilder setNegativeButton(DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(R.string.wxapp_close, listener);
            return this;
        }

        /**
         * Reads the box at call time, so it gives the user's choice when called from a button
         * handler, after the user has had a chance to tick it.
         */
        public boolean isChecked() {
            return checkBox.isChecked();
        }

        /**
         * The caller shows the returned dialog; this builder keeps the check box so isChecked can
         * still read it.
         */
        public Dialog build() {
            return builder.create();
        }
    }
}
