/*
 * Mutable settings that EasyNetwork reads on every send: the interceptors, applied in the order
 * added, and whether a failed open is attempted a second time.
 */
package cn.zenvabex.bc.http;

import cn.zenvabex.bc.http.callback.InterceptRequest;

import java.util.ArrayList;
import java.util.List;

public class EasyNetworkConfig {

    final List<InterceptRequest> mIntercepts = new ArrayList<>();
    /**
     * Defaults to false, so without setOpenRetry(true) a request gets a single connection attempt.
     */
    boolean mOpenRetry;

    public void addIntercepts(InterceptRequest intercept) {
        mIntercepts.add(intercept);
    }

    public void setOpenRetry(boolean openRetry) {
        mOpenRetry = openRetry;
    }
}
