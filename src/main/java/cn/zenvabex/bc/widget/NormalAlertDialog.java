/*
 * The Builder collects texts, colour resource ids and one click listener, and show turns them into
 * a platform AlertDialog. The button handlers are replaced after the dialog is shown, so a tap
 * calls the listener and does not close the dialog; the listener closes it through dismiss. Any
 * colour left at 0 keeps the theme's colour.
 */
package cn.zenvabex.bc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A two-button alert: optional title, a message, left and right buttons.
 */
public class NormalAlertDialog {

    private final Builder mBuilder;
    private AlertDialog mDialog;

    /**
     * Instances come only from Builder.build, which passes the builder itself. Setter calls made
     * on it later still change the next show.
     */
    private NormalAlertDialog(Builder builder) {
        mBuilder = builder;
    }

    public void show() {
        final Builder b = mBuilder;
        AlertDialog.Builder builder = new AlertDialog.Builder(b.mContext).setMessage(b.mContentText)
                .setNegativeButton(b.mLeftText, null).setPositiveButton(b.mRightText, null);
        if (b.mTitleVisible) {
            builder.setTitle(b.mTitleText);
        }
        // Each show builds a new AlertDialog and replaces mDialog, so dismiss closes only the
        // latest one.
        mDialog = builder.create();
        mDialog.show();
        // getButton returns the buttons only after the dialog has been created and shown, so the
        // click handlers are attached here rather than through the builder.
        final Button left = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        final Button right = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // A listener set directly on the Button replaces AlertDialog's own handling, which would
        // dismiss the dialog. The dialog stays open until the listener calls dismiss.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b.mListener != null) {
                    b.mListener.clickLeftButton(NormalAlertDialog.this, v);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b.mListener != null) {
                    b.mListener.clickRightButton(NormalAlertDialog.this, v);
                }
            }
        });
        color(left, b.mLeftColor);
        color(right, b.mRightColor);
        color((TextView) mDialog.findViewById(android.R.id.message), b.mContentColor);
        // The title view has no public id constant, so its id is looked up by name in the android
        // package. When that lookup finds no view, color skips the null.
        color((TextView) mDialog.findViewById(b.mContext.getResources().getIdentifier("alertTitle", "id", "android")),
                b.mTitleColor);
    }

    /**
     * colorRes is a colour resource id, not a colour value. A null view or a 0 id leaves the text
     * as it is.
     */
    private void color(TextView view, int colorRes) {
        if (view != null && colorRes != 0) {
            view.setTextColor(mBuilder.mContext.getResources().getColor(colorRes));
        }
    }

    public void dismiss() {
        // Does nothing if show has never been called.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public static class Builder {
        private final Context mContext;
        /**
         * True by default; false leaves the title out even when title text is set.
         */
        private boolean mTitleVisible = true;
        private String mTitleText;
        private String mContentText;
        private String mLeftText;
        private String mRightText;
        /**
         * The four colour fields hold resource ids; 0 means unset.
         */
        private int mTitleColor;
        private int mContentColor;
        private int mLeftColor;
        private int mRightColor;
        private DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog> mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitleVisible(boolean visible) {
            mTitleVisible = visible;
            return this;
        }

        public Builder setTitleText(String text) {
            mTitleText = text;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            mTitleColor = colorRes;
            return this;
        }

        public Builder setContentText(String text) {
            mContentText = text;
            return this;
        }

        public Builder setContentTextColor(int colorRes) {
            mContentColor = colorRes;
            return this;
        }

        public Builder setLeftButtonText(String text) {
            mLeftText = text;
            return this;
        }

        public Builder setLeftButtonTextColor(int colorRes) {
            mLeftColor = colorRes;
            return this;
        }

        public Builder setRightButtonText(String text) {
            mRightText = text;
            return this;
        }

        public Builder setRightButtonTextColor(int colorRes) {
            mRightColor = colorRes;
            return this;
        }

        public Builder setOnclickListener(DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog> listener) {
            mListener = listener;
            return this;
        }

        public NormalAlertDialog build() {
            return new NormalAlertDialog(this);
        }
    }
}
