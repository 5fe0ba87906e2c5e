/*
 * The account answer as Gson fills it; everything is read-only after parsing except the two phone
 * fields, whose setters let code change them in place without a new parse.
 */
package com.ixvalix.movie.data.bean;

/**
 * The signed-in account: type 0 is none (visitor), regProgress 1 profile incomplete and 2 done,
 * state 1 or lower usable and 2 or 3 frozen.
 */
public class AccountInfo extends BaseInfo {

    private int accountType;
    private int userId;
    private String token;
    private int regProgress;
    private int state;
    private String freezingReason;
    private boolean hasMobile;
    private String mobile;

    public int getAccountType() {
        return accountType;
    }

    public int getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public int getRegProgress() {
        return regProgress;
    }

    public int getState() {
        return state;
    }

    public String getFreezingReason() {
        return freezingReason;
    }

    /**
     * Reads the field named hasMobile, which Gson fills by that name and toJson writes back out.
     */
    public boolean hasMobile() {
        return hasMobile;
    }

    public void setHasMobile(boolean hasMobile) {
        this.hasMobile = hasMobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
