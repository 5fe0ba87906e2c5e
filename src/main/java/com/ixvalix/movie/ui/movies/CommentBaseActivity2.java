/*
 * Gives movie detail screens a comment input bar that stays hidden until shown and sits over the
 * bottom of the page. Unlike CommentBaseActivity, it is added by an explicit initCommentInput
 * call, and sending calls submitComment.
 */
package com.ixvalix.movie.ui.movies;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvalix.common.activity.BaseNetActivity;

/**
 * Base of the movie detail screens: the comment input bar over the page, shown on demand.
 */
public class CommentBaseActivity2 extends BaseNetActivity {

    /**
     * Null until initCommentInput runs; every method here except onBackPressed assumes it has run.
     */
    protected InputCommentView inputView;

    /** Adds the (hidden) input bar at the bottom of the page; call after setContentView. */
    protected void initCommentInput() {
        inputView = new InputCommentView(this);
        inputView.setVisibility(View.GONE);
        inputView.setOnSubmitListener(new InputCommentView.OnSubmitListener() {
            @Override
            public void onSubmit(String text) {
                submitComment(text);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addContentView(inputView, params);
    }

    public void showCommentInput() {
        inputView.setVisibility(View.VISIBLE);
        inputView.getInputEdit().requestFocus();
    }

    public void hideCommentInput() {
        inputView.setVisibility(View.GONE);
    }

    /**
     * Replaces the text field's filters with this one length filter.
     */
    public void setInputMaxLength(int maxLength) {
        inputView.setMaxLength(maxLength);
    }

    /** Opens the input with a hint, such as the name of the user replied to. */
    public void setInputHint(String hint) {
        // Opens the bar as a side effect, so setting a hint alone also shows and focuses the
        // input.
        showCommentInput();
        inputView.getInputEdit().setHint(hint);
    }

    public void clearCommentInput() {
        inputView.clear();
    }

    /** Sends the text the user typed. */
    public void submitComment(String comment) {
    }

    /** The user closed the input panel. */
    public void hideInputPanel() {
        hideCommentInput();
    }

    @Override
    public void onBackPressed() {
        // The null check lets back work on screens that never called initCommentInput.
        if (inputView != null && inputView.getVisibility() == View.VISIBLE) {
            hideInputPanel();
            return;
        }
        super.onBackPressed();
    }
}
