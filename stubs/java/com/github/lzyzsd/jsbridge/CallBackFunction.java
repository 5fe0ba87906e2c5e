// Stand-in for JsBridge (com.github.lzyzsd:jsbridge): the callback that answers a JS message.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
