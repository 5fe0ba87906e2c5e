/*
 * Wraps one UserInfo, returned as held and possibly null.
 */
package com.ixvalix.movie.data.bean;

/**
 * A user's page: the profile with its counts and the viewer's relation.
 */
public class UserInfoEx extends BaseInfo {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
