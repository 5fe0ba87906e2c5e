/*
 * A thin wrapper over the platform AlertDialog.Builder: each setter forwards straight to it, and
 * create builds the dialog without showing it. The setters return void, so calls cannot be
 * chained. DialogBuilder adds only a second name for the same builder.
 */
package com.ixvalix.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's dialogs: a title, a message or a view, and up to two buttons.
 */
public class CommonDialog {

    public static class Builder {

        /**
         * Kept for subclasses. The wrapped builder is private, so subclasses configure the dialog
         * only through these setters.
         */
        protected final Context context;
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            this.context = context;
            // The platform builder is made once, with the same context, and collects every setting
            // until create.
            this.builder = new AlertDialog.Builder(context);
        }

        public void setTitle(String title) {
            builder.setTitle(title);
        }

        public void setMessage(String message) {
            builder.setMessage(message);
        }

        public void setView(View view) {
            builder.setView(view);
        }

        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            // A button click also dismisses the dialog, whether or not a listener is given.
            builder.setPositiveButton(text, listener);
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
        }

        public Dialog create() {
            // Each call builds a new dialog from the settings so far; the caller must show it.
            return builder.create();
        }
    }

    /** The builder under the name that other screens use. */
    public static class DialogBuilder extends Builder {

        public DialogBuilder(Context context) {
            super(context);
        }
    }
}
