/*
 * Adds no behaviour: AlertDialogBuilder is CommonDialog.Builder under another name, so its setters
 * and create act the same.
 */
package com.ixvalix.common.dialog;

import android.content.Context;

/**
 * The dialog builder under the name that the user page and the article page use.
 */
public class DialogBuilderUtil {

    public static class AlertDialogBuilder extends CommonDialog.Builder {

        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }
}
