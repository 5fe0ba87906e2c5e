/*
 * Each post queues its callback in a shared pending list and runs the request on a cached thread
 * pool. send builds a URL-encoded form body, posts it with the current token and returns the body
 * text. The reply is parsed with Gson into code, msg and data; on a nonzero code the whole reply
 * is also parsed as a BaseInfo. deliver then hops to the main thread, runs the OnData hook, and
 * calls back only if the callback is still pending. removeCallback and forgetAll cut delivery at
 * that last step.
 */
package com.ixvalix.movie.data.manager;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.data.bean.BaseInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's requests: a form POST to the API base url on a background thread, a reply of
 * {"code":0,"msg":"","data":...}, and the callback on the main thread with a LoadResult.
 */
public class ApiClient {

    /** The error code of a request that got no reply. */
    public static final int ERROR_NETWORK = -1;

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Holds one entry per post, the callback itself; null and duplicate entries are allowed.
     * deliver removes one entry, and removeCallback removes all entries of that callback.
     */
    private final List<Object> pending = new ArrayList<>();
    /**
     * Set by forgetAll and never cleared, so a forgotten client delivers nothing again, not even
     * to OnData hooks.
     */
    private volatile boolean forgotten;
    private final String baseUrl;
    private String token;

    public interface OnData<T> {
        /** Runs on the main thread before the callback, to keep the reply in local state. */
        void onData(T data);
    }

    ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    void setToken(String token) {
        this.token = token;
    }

    /** Posts the params to the endpoint; returns true once the request is issued. */
    public <T> boolean post(final int requestId, final ResultCallback callback, final String endpoint,
                            final Map<String, ?> params, final Type dataType, final OnData<T> onData) {
        // Added before the task is queued, so a removeCallback made right after post already stops
        // the delivery.
        synchronized (pending) {
            pending.add(callback);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                T data = null;
                BaseInfo failure = null;
                try {
                    JsonObject reply = gson.fromJson(send(endpoint, params), JsonObject.class);
                    code = reply.get("code").getAsInt();
                    // An absent or JSON-null msg becomes an empty string.
                    msg = reply.has("msg") && !reply.get("msg").isJsonNull() ? reply.get("msg").getAsString() : "";
                    JsonElement element = reply.get("data");
                    // On code 0, data stays null when there is no data type or the data is absent
                    // or null. A nonzero code instead parses the whole reply as BaseInfo.
                    if (code == 0 && dataType != null && element != null && !element.isJsonNull()) {
                        data = gson.fromJson(element, dataType);
                    } else if (code != 0) {
                        failure = gson.fromJson(reply, BaseInfo.class);
                    }
                } catch (IOException | RuntimeException e) {
                    // Several failures end here as ERROR_NETWORK with no failure object: any I/O
                    // error, an HTTP error status (getInputStream throws), an empty body (fromJson
                    // gives null, then get throws), a missing code, or a data shape Gson cannot
                    // read. A null exception message becomes the text "null".
                    code = ERROR_NETWORK;
                    msg = String.valueOf(e.getMessage());
                }
                deliver(requestId, callback, code, msg, data, failure, onData);
            }
        });
        // Always true; the caller learns the outcome only through the callback.
        return true;
    }

    private <T> void deliver(final int requestId, final ResultCallback callback, final int code, final String msg,
                             final T data, final BaseInfo failure, final OnData<T> onData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread after the hop, so replies already in flight when
                // forgetAll runs are dropped too.
                if (forgotten) {
                    return;
                }
                boolean wanted;
                synchronized (pending) {
                    // This is false once removeCallback has cleared the entry. OnData still runs
                    // in that case, so local state stays current even though no screen is told.
                    wanted = pending.remove(callback);
                }
                if (code == 0 && onData != null) {
                    onData.onData(data);
                }
                if (!wanted || callback == null) {
                    return;
                }
                // A failure's data is the reply itself, so the caller can read its msg.
                LoadResult result = new LoadResult(requestId, code, msg, code == 0 ? data : failure);
                if (code == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    /** Forgets every pending request of this callback: its replies are not delivered. */
    public void removeCallback(Object callback) {
        synchronized (pending) {
            // Each remove call drops only one occurrence, so the loop repeats until none is left.
            while (pending.remove(callback)) {
                // all of them
            }
        }
    }

    /** Forgets every pending request: no reply is delivered, nor kept or told to listeners. */
    void forgetAll() {
        forgotten = true;
        synchronized (pending) {
            pending.clear();
        }
    }

    private String send(String endpoint, Map<String, ?> params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // Example: the params {"a": "x y", "b": null} yield the body "a=x+y". The order of
                // entries follows the map's iteration order.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        // baseUrl and endpoint are joined as they are, so baseUrl must end with a slash for
        // endpoints such as "account/login".
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + endpoint).openConnection();
        try {
            // Allows 10 seconds for connecting and 10 seconds for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) {
                connection.setRequestProperty("X-Token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream; with a 4096-byte buffer it never
                // returns 0.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
