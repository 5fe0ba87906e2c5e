/*
 * Every bean inherits one shared Gson, used for both reading and writing, and a msg field read
 * from the same JSON.
 */
package com.ixvalix.movie.data.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Base of every bean: mapped to and from JSON by Gson.
 */
public class BaseInfo implements Serializable {

    private static final Gson GSON = new Gson();

    private String msg;

    /**
     * Returns null instead of throwing when Gson rejects the text, so callers must check the
     * result.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public String getMsg() {
        return msg;
    }
}
