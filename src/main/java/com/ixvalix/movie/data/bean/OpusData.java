/*
 * Bundles an opus with the user's praise state, its counts, its first comments and a pin flag. The
 * comment list is edited in place: each add goes to the front, a reply also records its parent's
 * author, and a delete drops the first comment whose id matches.
 */
package com.ixvalix.movie.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An opus with the user's state, its counts and its first comments.
 */
public class OpusData extends BaseInfo {

    private OpusInfo opusInfo;
    private PraisePersonalData personalizedData;
    private OpusStateInfo statData;
    private List<CommentInfo> subComments;
    /** Pinned at the top of the list (opened from a link to it). */
    private boolean pos;

    public OpusInfo getOpusInfo() {
        return opusInfo;
    }

    public PraisePersonalData getPersonalizedData() {
        return personalizedData;
    }

    public OpusStateInfo getStatData() {
        return statData;
    }

    public void setStatData(OpusStateInfo statData) {
        this.statData = statData;
    }

    public List<CommentInfo> getSubComments() {
        return subComments;
    }

    public void setSubComments(List<CommentInfo> subComments) {
        this.subComments = subComments;
    }

    public void addSubComment(CommentInfo comment) {
        // The list stays null until it is given or first added to, so it is created here.
        if (subComments == null) {
            subComments = new ArrayList<>();
        }
        // Index 0 keeps the newest first: adding C to [A, B] gives [C, A, B].
        subComments.add(0, comment);
    }

    /** Adds a reply to one of the comments: it names that comment's author as its parent. */
    public void addSubComment(CommentInfo replyTo, CommentInfo comment) {
        // When replyTo is null, no parent user is set and the comment is added as a top-level one.
        if (replyTo != null) {
            comment.setParentCommentUserInfo(replyTo.getUserInfo());
        }
        addSubComment(comment);
    }

    public boolean deleteSubComment(long commentId) {
        if (subComments == null) {
            return false;
        }
        for (int i = 0; i < subComments.size(); i++) {
            // Only the first match is removed and the method returns at once, so a second comment
            // with the same id stays; false means no match or no list.
            if (subComments.get(i).getId() == commentId) {
                subComments.remove(i);
                return true;
            }
        }
        return false;
    }

    public void setPos(boolean pos) {
        this.pos = pos;
    }
}
