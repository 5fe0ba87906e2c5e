/*
 * One page of comments as Gson fills it; startIndex and hasMore are kept as the server sends them,
 * and this bean does no paging itself.
 */
package com.ixvalix.movie.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of comments, with the counts of hot and friends' comments.
 */
public class CommentInfoGroup extends BaseInfo {

    private ArrayList<CommentInfo> commentList;
    private int startIndex;
    private boolean hasMore;
    private int hotNum;
    private int followNum;
    private String followSummary;
    private List<UserInfo> userInfoList;
    private int totalCount;

    /**
     * Hands back the parsed list itself, which is null when its key is missing.
     */
    public ArrayList<CommentInfo> getCommentList() {
        return commentList;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * A missing key reads as false, meaning no further page.
     */
    public boolean hasMore() {
        return hasMore;
    }

    public int getHotNum() {
        return hotNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public String getFollowSummary() {
        return followSummary;
    }

    public List<UserInfo> getUserInfoList() {
        return userInfoList;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
