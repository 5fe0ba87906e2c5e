/*
 * Single-method receiver for a request's text result.
 */
package cn.zenvabex.bc.http.callback;

/**
 * The body of a reply, or "" when the request failed.
 */
public interface IStringResponseImpl {

    void onSuccessful(String content);
}
