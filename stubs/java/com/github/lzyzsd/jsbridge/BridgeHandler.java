// Stand-in for JsBridge (com.github.lzyzsd:jsbridge): the native handler of JS messages.
package com.github.lzyzsd.jsbridge;

/**
 * Returns a String here; JsBridge's handler returns void.
 */
public interface BridgeHandler {
    /** Handles one message; the returned string is the synchronous answer. */
    String handler(String data, CallBackFunction function);
}
