/*
 * Gives subclasses a comment input bar, hidden until asked for and laid over the bottom of
 * whatever view they pass to setContentView, plus a set of empty hooks to override. onCreate
 * builds the bar and registers a DataManager comment listener, which onDestroy removes. The
 * listener forwards sub-comment and deletion events to the matching hooks. Sending from the bar
 * calls onCommentSend, and back closes an open bar before it leaves the screen.
 */
package com.ixvalix.movie.ui.movies;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvalix.common.activity.BaseActionBarNetActivity;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.manager.DataManager;

/**
 * Base of the article and topic screens: a title bar, and the comment input bar over the page, shown on demand.
 */
public class CommentBaseActivity extends BaseActionBarNetActivity {

    /**
     * Created in onCreate, so it exists when a subclass calls setContentView after super.onCreate.
     */
    protected InputCommentView commentInputView;

    /** Hands the replies added and the comments deleted elsewhere on to onSubCommentAdded and onCommentDeleted. */
    private final DataManager.CommentListener commentListener = new DataManager.CommentListener() {
        @Override
        public void onSubCommentAdded(int categoryId, int resId, long commentId, CommentInfo reply) {
            CommentBaseActivity.this.onSubCommentAdded(categoryId, resId, commentId, reply);
        }

        @Override
        public void onCommentDeleted(int categoryId, int resId, long commentId) {
            CommentBaseActivity.this.onCommentDeleted(categoryId, resId, commentId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentInputView = new InputCommentView(this);
        commentInputView.setVisibility(View.GONE);
        commentInputView.setOnSubmitListener(new InputCommentView.OnSubmitListener() {
            @Override
            public void onSubmit(String text) {
                onCommentSend(text);
            }
        });
        // Paired with removeCommentListener in onDestroy, so events stop reaching this activity
        // once it is gone.
        DataManager.getInstance().addCommentListener(commentListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().removeCommentListener(commentListener);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Only this View overload adds the bar. It is added after the page, so it draws over the
        // page's bottom edge, and it needs commentInputView from onCreate.
        addContentView(commentInputView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void showCommentInput() {
        commentInputView.setVisibility(View.VISIBLE);
    }

    /** Shows the input, focused, allowing at most maxLength characters. */
    public void showCommentInput(int maxLength) {
        // openCommentInput does not call onCommentInputShow; only this overload tells the hook.
        openCommentInput(maxLength);
        onCommentInputShow();
    }

    /** The input was just shown. */
    public void onCommentInputShow() {
    }

    public void hideCommentInput() {
        commentInputView.setVisibility(View.GONE);
    }

    /** Shows the input, focused, allowing at most maxLength characters. */
    public void openCommentInput(int maxLength) {
        // Shows the bar first, then swaps in a single length filter and focuses the text field.
        showCommentInput();
        commentInputView.setMaxLength(maxLength);
        commentInputView.getInputEdit().requestFocus();
    }

    public void setCommentHint(String hint) {
        commentInputView.getInputEdit().setHint(hint);
    }

    public void clearCommentInput() {
        commentInputView.clear();
        // Puts back the bar's default hint, replacing any reply hint set by setCommentHint.
        commentInputView.getInputEdit().setHint("写评论");
    }

    /** The user sent the text. */
    public void onCommentSend(String text) {
    }

    /** The user closed the input. */
    public void onCommentCancel() {
        // Overriders that still want the bar closed must call super.
        hideCommentInput();
    }

    /** The side menu opened or closed. */
    protected void onSideMenuOpened() {
    }

    protected void onSideMenuClosed() {
    }

    // Comments added or deleted elsewhere, by kind of resource (categoryId 1 an article, 2 a "YD" article; resId
    // the article's type; the comment's id). DataManager's comment listeners tell onSubCommentAdded (with the id
    // of the comment replied to) and onCommentDeleted.

    public void onCommentAdded(int categoryId, int resId, CommentInfo ci) {
    }

    public void onSubCommentAdded(int categoryId, int resId, long subId, CommentInfo ci) {
    }

    public void onCommentDeleted(int categoryId, int resId, long subId) {
    }

    /**
     * These review, sheet, light and image hooks are empty, and nothing in this class calls them;
     * subclasses override the ones they handle.
     */
    public void onReviewCommentAdded(int categoryId, CommentInfo ci) {
    }

    public void onReviewSubCommentAdded(int categoryId, long subId, CommentInfo ci) {
    }

    public void onReviewCommentDeleted(int categoryId, long subId) {
    }

    public void onSheetCommentAdded(int categoryId, CommentInfo ci) {
    }

    public void onSheetSubCommentAdded(int categoryId, long subId, CommentInfo ci) {
    }

    public void onSheetCommentDeleted(int categoryId, long subId) {
    }

    public void onLightCommentAdded(int categoryId, CommentInfo ci) {
    }

    public void onLightSubCommentAdded(int categoryId, long subId, CommentInfo ci) {
    }

    public void onLightCommentDeleted(int categoryId, long subId) {
    }

    public void onImageCommentAdded(long subId, CommentInfo ci) {
    }

    public void onImageSubCommentAdded(long resId, long subId, CommentInfo ci) {
    }

    public void onImageCommentDeleted(long resId, long subId) {
    }

    @Override
    public void onBackPressed() {
        // An open input bar consumes back: the bar is closed through onCommentCancel and the
        // screen stays.
        if (commentInputView.getVisibility() == View.VISIBLE) {
            onCommentCancel();
            return;
        }
        super.onBackPressed();
    }
}
