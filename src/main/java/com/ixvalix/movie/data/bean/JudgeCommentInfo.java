/*
 * The mark answer as Gson fills it; code is 0 and userOperate null when their keys are missing.
 */
package com.ixvalix.movie.data.bean;

/**
 * The answer to a mark: code 1 with the user's points feedback.
 */
public class JudgeCommentInfo extends BaseInfo {

    private int code;
    private UserOperateInfo userOperate;

    public int getCode() {
        return code;
    }

    public UserOperateInfo getUserOperate() {
        return userOperate;
    }
}
