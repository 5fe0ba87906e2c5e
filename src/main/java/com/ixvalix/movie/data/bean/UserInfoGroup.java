/*
 * Holds one page of users together with totalNum, so comparing the list size with totalNum shows
 * whether more users remain.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * A list of users.
 */
public class UserInfoGroup extends BaseInfo {

    private List<UserInfo> userInfoList;
    private int totalNum;

    public List<UserInfo> getUserInfoList() {
        return userInfoList;
    }

    /** How many users there are in all, of which the list holds a page. */
    public int getTotalNum() {
        return totalNum;
    }
}
