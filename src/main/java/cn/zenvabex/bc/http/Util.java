/*
 * Small shared helpers: posting work to the main thread through one lazily made Handler, and
 * closing streams while ignoring null and any close error.
 */
package cn.zenvabex.bc.http;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;

public class Util {

    private static Handler sMainHandler;

    /**
     * Synchronized so concurrent first callers create only one Handler; every post lands on the
     * main looper's queue in call order.
     */
    public static synchronized void postToMain(Runnable runnable) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(runnable);
    }

    /**
     * A null argument does nothing, and exceptions thrown by close are swallowed, which lets it be
     * used in finally blocks without masking an earlier error.
     */
    public static void quietClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
