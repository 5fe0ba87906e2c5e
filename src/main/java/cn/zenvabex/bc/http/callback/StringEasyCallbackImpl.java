/*
 * Base callback that reads an HTTP response body fully into a String and passes it to
 * onSuccessful, or passes any error to onFailure. In both paths, onCompleted follows. Each
 * callback is dispatched through the base class's safeCall.
 */
package cn.zenvabex.bc.http.callback;

import cn.zenvabex.bc.http.Util;
import cn.zenvabex.bc.http.core.EasyCall;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 预定义的常用的回调
 */
public abstract class StringEasyCallbackImpl extends BaseEasyCallbackImpl {

    @Override
    public void onResponse(final EasyCall call, HttpURLConnection urlConnection) {
        // The base class's response handling runs before the body is read.
        super.onResponse(call, urlConnection);

        InputStream inputStream = null;
        ByteArrayOutputStream bos = null;

        try {
            inputStream = urlConnection.getInputStream();
            bos = new ByteArrayOutputStream();

            int cacheSize = 2048;
            byte[] cache = new byte[cacheSize];
            int len;

            while ((len = inputStream.read(cache)) != -1) {
                bos.write(cache, 0, len);
            }

            bos.flush();
            bos.close();

            // With no charset argument, the bytes are decoded using the platform default charset.
            final String result = new String(bos.toByteArray());

            safeCall(new Runnable() {
                @Override
                public void run() {
                    StringEasyCallbackImpl.this.onSuccessful(result);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            final Throwable error = t;
            safeCall(new Runnable() {
                @Override
                public void run() {
                    StringEasyCallbackImpl.this.onFailure(call, error);
                }
            });
        } finally {
            Util.quietClose(inputStream);
            Util.quietClose(bos);

            // 通知onCompleted
            safeCall(new Runnable() {
                @Override
                public void run() {
                    StringEasyCallbackImpl.this.onCompleted();
                }
            });
        }
    }

    /**
     * A subclass that overrides this method replaces the onCompleted call made here, as
     * CustomHttpClient's callback does. After a read error, the finally block in onResponse still
     * dispatches onCompleted.
     */
    @Override
    public void onFailure(EasyCall call, Throwable error) {
        safeCall(new Runnable() {
            @Override
            public void run() {
                StringEasyCallbackImpl.this.onCompleted();
            }
        });
    }

    /**
     * 发送请求成功操作
     *
     * @param response 请求结果
     */
    public abstract void onSuccessful(String response);

    /**
     * 发送请求结束后的回调
     */
    public abstract void onCompleted();

}
