/*
 * Handle for one submitted request, tying it to the Future of its worker task. Future.cancel(true)
 * does nothing once the task has finished.
 */
package cn.zenvabex.bc.http.core;

import java.util.concurrent.Future;

/**
 * A sent request; cancel() interrupts the thread that runs it.
 */
public class EasyCall {

    public final Request request;
    Future<?> mFuture;

    public EasyCall(Request request) {
        this.request = request;
    }

    /**
     * EasyNetwork.sendRequest sets this before returning the call, so cancel from the caller's
     * side always has a Future.
     */
    public void setFuture(Future<?> future) {
        mFuture = future;
    }

    public void cancel() {
        if (mFuture != null) {
            mFuture.cancel(true);
        }
    }
}
