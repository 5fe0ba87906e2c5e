/*
 * Extends the shared CommonDialog builder so the dialog's body is a WebView showing a page, and
 * its two buttons carry fixed OK and cancel labels from resources.
 */
package com.ixvalix.movie.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.ixvalix.common.dialog.CommonDialog;
import com.ixvalix.movie.R;

/**
 * A dialog that shows an agreement page, with a confirm and a cancel button.
 */
public class ProtocolDialog {

    public static class Builder extends CommonDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public void setUrl(String url) {
            // A new WebView is created on every call, so calling setUrl twice builds a second page
            // and passes it to setView again.
            WebView webView = new WebView(context);
            webView.loadUrl(url);
            setView(webView);
        }

        public void setConfirmListener(DialogInterface.OnClickListener listener) {
            setPositiveButton(context.getString(R.string.dialog_ok), listener);
        }

        public void setCancelListener(DialogInterface.OnClickListener listener) {
            setNegativeButton(context.getString(R.string.dialog_cancel), listener);
        }
    }
}
