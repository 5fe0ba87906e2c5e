/*
 * Runs each HTTP request as one task on a shared worker pool. The current config's interceptors
 * first rewrite the request in order. The task then opens and connects an HttpURLConnection and
 * hands it to the callback, and it always disconnects the connection afterwards. The returned
 * EasyCall holds the task's Future so the caller can interrupt the work. The config is a static
 * reference read on every send, so initializeConfig affects only requests sent after it.
 */
package cn.zenvabex.bc.http;

import cn.zenvabex.bc.http.callback.BaseEasyCallbackImpl;
import cn.zenvabex.bc.http.callback.InterceptRequest;
import cn.zenvabex.bc.http.core.EasyCall;
import cn.zenvabex.bc.http.core.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests over HttpURLConnection on worker threads.
 */
public class EasyNetwork {

    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent requests never wait
     * in a queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static EasyNetworkConfig sConfig = new EasyNetworkConfig();

    public static void initializeConfig(EasyNetworkConfig config) {
        sConfig = config;
    }

    public static EasyCall sendRequest(Request request, final BaseEasyCallbackImpl callback) {
        // Interceptors run on the caller's thread before submission, and each receives the
        // previous one's result. A null result reaches open on the worker, where reading its url
        // throws, and that ends in onFailure.
        for (InterceptRequest intercept : sConfig.mIntercepts) {
            request = intercept.onInterceptRequest(request);
        }
        final EasyCall call = new EasyCall(request);
        // The Future is stored after submit, so the task may already be running; the task itself
        // never reads it.
        call.setFuture(EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    try {
                        connection = open(call.request);
                    } catch (IOException e) {
                        // With retry off, the first IOException goes straight to onFailure. With
                        // retry on, exactly one more attempt is made, and a second IOException
                        // propagates.
                        if (!sConfig.mOpenRetry) {
                            throw e;
                        }
                        connection = open(call.request);
                    }
                    // Anything onResponse throws, including errors while it reads the body, is
                    // also caught below, so one call can see onResponse and then onFailure.
                    callback.onResponse(call, connection);
                } catch (Throwable t) {
                    callback.onFailure(call, t);
                } finally {
                    // The connection is non-null only once open succeeded. It is disconnected
                    // right after onResponse returns, so the callback must finish reading before
                    // it returns.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }));
        return call;
    }

    private static HttpURLConnection open(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setRequestMethod(request.method);
        // Both limits are in milliseconds: 15000 is 15 s to connect and 15 s for each blocking
        // read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            // Headers whose value is null are skipped rather than sent empty.
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Only the request is sent here; the response code is first read by whoever uses the
        // connection.
        connection.connect();
        return connection;
    }
}
