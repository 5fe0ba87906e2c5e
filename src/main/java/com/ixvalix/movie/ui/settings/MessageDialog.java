/*
 * Wraps the shared CommonDialog builder so callers set the message and the two button listeners
 * without passing button texts; the OK and cancel labels come from string resources.
 */
package com.ixvalix.movie.ui.settings;

import android.content.Context;
import android.content.DialogInterface;

import com.ixvalix.common.dialog.CommonDialog;
import com.ixvalix.movie.R;

/**
 * A dialog that shows a text, with an OK and a cancel button.
 */
public class MessageDialog {

    public static class AlertDialogBuilder extends CommonDialog.Builder {

        /**
         * The context handed to the parent builder is read back through its context field to look
         * up the button labels.
         */
        public AlertDialogBuilder(Context context) {
            super(context);
        }

        /**
         * A plain alias for setMessage.
         */
        public void setContent(String content) {
            setMessage(content);
        }

        public void setPositiveListener(DialogInterface.OnClickListener listener) {
            setPositiveButton(context.getString(R.string.dialog_ok), listener);
        }

        public void setNegativeListener(DialogInterface.OnClickListener listener) {
            setNegativeButton(context.getString(R.string.dialog_cancel), listener);
        }
    }
}
