package com.ixvalix.movie.data.bean;

/**
 * A user's profile.
 */
public class UserInfo extends BaseInfo {

    private int userId;
    private String nickName;
    private String portraitUrl;
    private boolean hasMobile;
    private String imUserId;

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public boolean hasMobile() {
        return hasMobile;
    }

    public void setHasMobile(boolean hasMobile) {
        this.hasMobile = hasMobile;
    }

    public String getImUserId() {
        return imUserId;
    }
}
