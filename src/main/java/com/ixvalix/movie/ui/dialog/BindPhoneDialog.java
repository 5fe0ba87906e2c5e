/*
 * A Dialog with a bind button and a later button, built through its Builder. The bind button
 * passes the dialog to the listener set on the Builder, as BUTTON_POSITIVE. The later button only
 * dismisses.
 */
package com.ixvalix.movie.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ixvalix.movie.R;

/**
 * Asks a user without a phone number to bind one.
 */
public class BindPhoneDialog extends Dialog {

    private DialogInterface.OnClickListener bindListener;

    /**
     * Package-private, so code outside this package must go through Builder.create.
     */
    BindPhoneDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_phone);
        findViewById(R.id.bind_phone_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindListener != null) {
                    // The dialog is not dismissed here; closing it after a bind is up to the
                    // listener.
                    bindListener.onClick(BindPhoneDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        findViewById(R.id.bind_phone_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without telling any listener.
                dismiss();
            }
        });
    }

    public static class Builder {

        private final Context context;
        private DialogInterface.OnClickListener bindListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnBindClickListener(DialogInterface.OnClickListener listener) {
            bindListener = listener;
            return this;
        }

        public BindPhoneDialog create() {
            BindPhoneDialog dialog = new BindPhoneDialog(context);
            // Copied into the dialog inside create, so changing the Builder later does not affect
            // a dialog already built.
            dialog.bindListener = bindListener;
            return dialog;
        }
    }
}
