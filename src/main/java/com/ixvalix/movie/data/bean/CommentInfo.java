/*
 * A comment as Gson fills it, with its replies in a list that the add and delete methods keep in
 * step with subCommentCount. Adding first deletes any reply with the same id, so a reply told
 * twice shows once and the count is not raised twice. A reply added here always goes to index 0,
 * ahead of the parsed ones. CommentExtra and CommentJudge are plain parsed parts.
 */
package com.ixvalix.movie.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment (or a reply to one) with its author, praise state and replies.
 */
public class CommentInfo extends BaseInfo {

    private long id;
    private UserInfo userInfo;
    private UserInfo parentCommentUserInfo;
    private String comments;
    private boolean praised;
    private int praiseCount;
    /**
     * Starts from the server's value, not the list's size; add and delete move it by one each, so
     * it can differ from subComments.size().
     */
    private int subCommentCount;
    /**
     * Null until the JSON brings replies or the first addSubComment makes the list, so
     * getSubComments may return null.
     */
    private List<CommentInfo> subComments;
    private boolean irrigated;
    private boolean update;
    private CommentExtra extra;
    private CommentJudge judgeResult;
    private int movieId;

    public long getId() {
        return id;
    }

    /** A reply's movie, as the server answers a reply. */
    public int getMovieId() {
        return movieId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserInfo getParentCommentUserInfo() {
        return parentCommentUserInfo;
    }

    public void setParentCommentUserInfo(UserInfo parentCommentUserInfo) {
        this.parentCommentUserInfo = parentCommentUserInfo;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public boolean beenPraised() {
        return praised;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getSubCommentCount() {
        return subCommentCount;
    }

    public void setSubCommentCount(int subCommentCount) {
        this.subCommentCount = subCommentCount;
    }

    public List<CommentInfo> getSubComments() {
        return subComments;
    }

    public boolean isIrrigated() {
        return irrigated;
    }

    public boolean isUpdate() {
        return update;
    }

    public CommentExtra getExtra() {
        return extra;
    }

    public CommentJudge getJudgeResult() {
        return judgeResult;
    }

    /**
     * Sets the flag only; praiseCount is moved separately through setPraiseCount.
     */
    public void setBeenPraised(boolean praised) {
        this.praised = praised;
    }

    /** Adds a reply first; one already there under its id (told twice) is replaced. */
    public void addSubComment(CommentInfo subComment) {
        if (subComments == null) {
            subComments = new ArrayList<CommentInfo>();
        }
        // The delete lowers the count and the add below raises it. Example: count 3 with reply 7
        // listed; adding reply 7 again goes 3, then 2, then 3, leaving one copy at the front.
        deleteSubComment(subComment.getId());
        subComments.add(0, subComment);
        subCommentCount++;
    }

    /** Adds a reply to one of the replies: it names that reply's author as its parent. */
    public void addSubComment(CommentInfo replyTo, CommentInfo subComment) {
        // A null replyTo is a reply to this comment itself, so no parent author is set and any the
        // subComment already carries is kept.
        if (replyTo != null) {
            subComment.setParentCommentUserInfo(replyTo.getUserInfo());
        }
        addSubComment(subComment);
    }

    /**
     * Matches on id alone and removes only the first match; with a null list or no match it
     * returns false and leaves the count as it is.
     */
    public boolean deleteSubComment(long subCommentId) {
        if (subComments == null) {
            return false;
        }
        for (int i = 0; i < subComments.size(); i++) {
            if (subComments.get(i).getId() == subCommentId) {
                subComments.remove(i);
                subCommentCount--;
                return true;
            }
        }
        return false;
    }

    /** What a comment was written on, when it is not the movie itself. */
    public static class CommentExtra extends BaseInfo {

        private UserInfo resUser;
        private int resId;
        private int type;

        public UserInfo getResUser() {
            return resUser;
        }

        public int getResId() {
            return resId;
        }

        public int getType() {
            return type;
        }
    }

    /** The rating the author gave with the comment, 0-100. */
    public static class CommentJudge extends BaseInfo {

        private int points;

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }
    }
}
