/*
 * Base for request callbacks; both hooks default to doing nothing. Subclasses use safeCall to run
 * result code on the main thread: a Throwable thrown there is printed rather than allowed to crash
 * the main loop. They use checkIsCancelled inside long reads so that EasyCall.cancel, which
 * interrupts the worker thread, ends the work as an InterruptedIOException that EasyNetwork
 * reports through onFailure.
 */
package cn.zenvabex.bc.http.callback;

import cn.zenvabex.bc.http.Util;
import cn.zenvabex.bc.http.core.EasyCall;

import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

/**
 * Callback of EasyNetwork; onResponse and onFailure run on the request's worker thread.
 */
public abstract class BaseEasyCallbackImpl {

    public void onResponse(EasyCall call, HttpURLConnection urlConnection) {
    }

    public void onFailure(EasyCall call, Throwable error) {
    }

    protected void safeCall(final Runnable runnable) {
        Util.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    // Swallowing here keeps one failing result handler from taking down the main
                    // looper and every post queued behind it.
                    t.printStackTrace();
                }
            }
        });
    }

    protected void checkIsCancelled() throws InterruptedIOException {
        // Reads the interrupt flag without clearing it, so a later blocking call on the same
        // thread still sees the cancellation.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("cancelled");
        }
    }
}
