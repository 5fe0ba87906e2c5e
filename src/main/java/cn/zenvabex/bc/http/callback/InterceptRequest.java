/*
 * Hook that replaces a request with a rewritten one before sending.
 */
package cn.zenvabex.bc.http.callback;

import cn.zenvabex.bc.http.core.Request;

/**
 * Rewrites a request before it is sent.
 */
public interface InterceptRequest {

    Request onInterceptRequest(Request request);
}
