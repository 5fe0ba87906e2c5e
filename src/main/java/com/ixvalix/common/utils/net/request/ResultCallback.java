/*
 * Both methods receive a LoadResult, whose request id lets one callback serve several requests.
 */
package com.ixvalix.common.utils.net.request;

import com.ixvalix.common.utils.net.request.result.LoadResult;

/**
 * Callback of one request: the data layer calls it on the main thread.
 */
public interface ResultCallback {

    void onSuccess(LoadResult result);

    void onFailure(LoadResult result);
}
