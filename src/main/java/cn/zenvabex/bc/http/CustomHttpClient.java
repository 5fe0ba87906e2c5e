/*
 * Static entry point that configures the shared EasyNetwork client and sends GET requests backed
 * by a file cache. initHttpClient installs the User-Agent interceptor and turns retry off in the
 * config it hands to EasyNetwork.initializeConfig. A GET appends the OAID when it is known, sends
 * the request, saves a non-empty reply under the given file name and passes the text on; when
 * offline it serves that cached text instead. Every outcome reaches the caller through
 * onSuccessful, with an empty string standing for an error or for no data.
 */
package cn.zenvabex.bc.http;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import cn.zenvabex.bc.constant.BCConstant.BCAppConstant;
import cn.zenvabex.bc.http.callback.IStringResponseImpl;
import cn.zenvabex.bc.http.callback.StringEasyCallbackImpl;
import cn.zenvabex.bc.http.core.EasyCall;
import cn.zenvabex.bc.http.core.Request;
import cn.zenvabex.bc.model.BCNameValuePair;
import cn.zenvabex.bc.utils.BCConfigUtils;
import cn.zenvabex.bc.utils.CacheFile;
import cn.zenvabex.bc.utils.FileUtils;
import cn.zenvabex.bc.utils.LogUtils;
import cn.zenvabex.bc.utils.NetworkUtils;
import cn.zenvabex.bc.utils.StringUtils;

import java.util.ArrayList;

public class CustomHttpClient {

    private CustomHttpClient() {
    }

    /**
     * 初始化Client
     *
     * @param context context
     */
    public static synchronized void initHttpClient(Context context) {
        EasyNetworkConfig easyNetworkConfig = new EasyNetworkConfig();

        // WebSettings.getDefaultUserAgent exists from API 17 (JELLY_BEAN_MR1); older devices take
        // the agent string from BCConfigUtils.
        String userAgent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? WebSettings.getDefaultUserAgent(context) :
                BCConfigUtils.getUa(context) ;

        easyNetworkConfig.addIntercepts(new AppendGlobalParamsIntercept(userAgent));
        easyNetworkConfig.setOpenRetry(false);

        EasyNetwork.initializeConfig(easyNetworkConfig);
    }

    /**
     * 发送GET请求
     * @param url 地址
     * @param params 参数
     * @param fileName 文件名
     * @param response response
     */
    private static void get(final Context context, final String url, ArrayList<BCNameValuePair> params, final String fileName, final IStringResponseImpl response) {
        // When offline the request is never sent and the named cache is read instead: a blank file
        // name, a missing cache file or empty cached content each give "".
        if (!NetworkUtils.isNetworkAvailable(context)) {//无网络时试着从cache中加载
            if (StringUtils.getInstance().isNullOrEmpty(fileName)) {
                response.onSuccessful("");
            } else {
                CacheFile cacheFile = FileUtils.getStringCache(fileName, context);
                if (cacheFile == null) {
                    response.onSuccessful("");
                } else if (StringUtils.getInstance().isNullOrEmpty(cacheFile.fileContent)) {
                    response.onSuccessful("");
                } else {
                    response.onSuccessful(cacheFile.fileContent);
                }
            }
            return;
        }

        if (params == null) {
            params = new ArrayList<>();
        }
        String oaid = BCConfigUtils.getOaid();
        // The OAID is added only when it is known and the caller passed at least one parameter, so
        // a null or empty list gets no OAID. The caller's list is changed in place: for example,
        // [channel=c1] becomes [channel=c1, oaid=...].
        if (!StringUtils.getInstance().isNullOrEmpty(oaid) && params.size() != 0) {
            params.add(new BCNameValuePair(BCAppConstant.OAID, BCConfigUtils.getOaid()));
        }
        String requestUrl = NetworkUtils.getUrl(url, params);
        EasyNetwork.sendRequest(new Request.Builder().url(requestUrl).get().build(), new StringEasyCallbackImpl() {
            @Override
            public void onSuccessful(String result) {
                LogUtils.i("返回结果:" + result);
                // Only non-empty replies are written to the cache, so an empty reply keeps the
                // earlier cached copy for offline use.
                if (!StringUtils.getInstance().isNullOrEmpty(result)) {
                    FileUtils.saveStringToCache(context, fileName, result);
                }
                response.onSuccessful(result);
            }

            @Override
            public void onFailure(EasyCall call, Throwable error) {
                // Errors are delivered as an empty success, so callers cannot tell a failure from
                // an empty reply.
                response.onSuccessful("");
            }

            @Override
            public void onCompleted() {
            }
        });


    }

    /**
     * 发送请求
     *
     * @param url         请求地址
     * @param list        参数
     * @param fileName    文件名称
     * @param responseImp 返回实现类
     */
    public static void sendHttpRequestByHttpClientGet(Context context, final String url, final ArrayList<BCNameValuePair> list, final String fileName, final IStringResponseImpl responseImp) {
        get(context,url, list, fileName, responseImp);
    }

}
