/*
 * The publish answer as Gson fills it; id is 0 and userOperate null when their keys are missing.
 */
package com.ixvalix.movie.data.bean;

/**
 * The answer to publishing a topic: its id and the points the user earned.
 */
public class CreateTopicInfo extends BaseInfo {

    private int id;
    private UserOperateInfo userOperate;

    public int getId() {
        return id;
    }

    public UserOperateInfo getUserOperate() {
        return userOperate;
    }
}
