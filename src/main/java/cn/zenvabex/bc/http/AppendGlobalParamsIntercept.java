/*
 * Request interceptor that adds a User-Agent header, fixed at construction, to each request it
 * handles. It returns a clone carrying the merged headers.
 */
package cn.zenvabex.bc.http;

import cn.zenvabex.bc.http.callback.InterceptRequest;
import cn.zenvabex.bc.http.core.Request;

import java.util.HashMap;
import java.util.Map;

public class AppendGlobalParamsIntercept implements InterceptRequest {

    private String userAgent;

    public AppendGlobalParamsIntercept(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * 添加全局参数（User-Agent），请求自带的头优先。
     *
     * @param request 配置的请求对象
     * @return 返回的克隆对象
     */
    @Override
    public Request onInterceptRequest(Request request) {
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("User-Agent", userAgent);

        // The request's own headers are copied in after the default, so a User-Agent already set
        // on the request overwrites the injected one.
        for (Map.Entry<String, String> entry : request.headers.entrySet()) {
            headMap.put(entry.getKey(), entry.getValue());
        }

        // The merged headers are written onto a clone rather than onto the request that was passed
        // in.
        Request clone = request.clone();
        clone.headers.putAll(headMap);

        return clone;
    }
}
