/*
 * All three values are read-only. Check status first, since userInfo and info each apply only to
 * some of the codes.
 */
package com.ixvalix.movie.data.bean;

/**
 * The server's answer about a phone number the user wants to bind: status 0 free to bind, 2 used
 * by the account in userInfo, 1, 3 and 4 not bindable (info says why).
 */
public class PhoneAccountInfo extends BaseInfo {

    private int status;
    private String info;
    private UserInfo userInfo;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
