/*
 * Holds the mini-program's oriid and pagepath as raw strings, read-only through getters.
 */
package com.ixvalix.movie.data.bean;

/**
 * A WeChat mini-program to open: its original id and the page path in it.
 */
public class WxappParam extends BaseInfo {

    private String oriid;
    private String pagepath;

    public String getOriid() {
        return oriid;
    }

    public String getPagepath() {
        return pagepath;
    }
}
