/*
 * Mutable description of one HTTP request, read by EasyNetwork.open. Fields are public and change
 * in place; clone gives a copy with its own header map.
 */
package cn.zenvabex.bc.http.core;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: url, method and headers.
 */
public class Request {

    public String url;
    /**
     * Defaults to GET, so a request built without a method is sent as GET.
     */
    public String method = "GET";
    public Map<String, String> headers = new HashMap<>();

    @Override
    public Request clone() {
        Request request = new Request();
        request.url = url;
        request.method = method;
        // Only the map is copied. Changing headers on the copy leaves the original untouched, and
        // the url and method strings are immutable anyway.
        request.headers = new HashMap<>(headers);
        return request;
    }

    public static class Builder {
        /**
         * build returns this same instance every time, so further setter calls on the Builder also
         * change requests it already returned.
         */
        private final Request mRequest = new Request();

        public Builder url(String url) {
            mRequest.url = url;
            return this;
        }

        public Builder get() {
            mRequest.method = "GET";
            return this;
        }

        public Request build() {
            return mRequest;
        }
    }
}
