/*
 * Builds a horizontal bar in code, from left to right: emoji button, text field, checkbox and send
 * button. The send button does nothing until setOnSubmitListener has been called; after that it
 * passes the trimmed text on. The checkbox is only handed out through its getter, and nothing here
 * reads it.
 */
package com.ixvalix.movie.ui.movies;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The comment input bar at the bottom of a comment screen: emoji button, text, "sync" checkbox and send.
 */
public class InputCommentView extends LinearLayout {

    /** Told when the emoji button is tapped. */
    public interface OnEmojiClickListener {
        void onEmojiClick();
    }

    /** Told when the user sends the text. */
    public interface OnSubmitListener {
        void onSubmit(String text);
    }

    private final EditText inputEdit;
    private final CheckBox inputCheckbox;
    private final Button sendButton;
    private final Button emojiButton;
    /**
     * May stay null; a tap on the emoji button then does nothing.
     */
    private OnEmojiClickListener emojiClickListener;

    public InputCommentView(Context context) {
        this(context, null);
    }

    public InputCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        emojiButton = new Button(context);
        emojiButton.setText("表情");
        emojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiClickListener != null) {
                    emojiClickListener.onEmojiClick();
                }
            }
        });
        addView(emojiButton);
        inputEdit = new EditText(context);
        inputEdit.setHint("写评论");
        // Width 0 with weight 1 makes the field take all the width the three buttons leave.
        addView(inputEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputCheckbox = new CheckBox(context);
        inputCheckbox.setText("同步为看过");
        addView(inputCheckbox);
        sendButton = new Button(context);
        sendButton.setText("发送");
        addView(sendButton);
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    public CheckBox getmInputCheckbox() {
        return inputCheckbox;
    }

    public Button getSendButton() {
        return sendButton;
    }

    public void setOnEmojiClick(OnEmojiClickListener listener) {
        this.emojiClickListener = listener;
    }

    /**
     * Each call replaces the send button's click listener, so only the last listener is told.
     */
    public void setOnSubmitListener(final OnSubmitListener listener) {
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEdit.getText().toString().trim();
                // Blank or all-space text is not sent, and the field is left as it was.
                if (text.length() > 0) {
                    listener.onSubmit(text);
                }
            }
        });
    }

    public void setMaxLength(int maxLength) {
        // Replaces all of the field's input filters with this single length limit.
        inputEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    public void clear() {
        // Clears only the text; any hint set by a caller stays.
        inputEdit.setText("");
    }
}
