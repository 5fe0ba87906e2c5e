package cn.zenvabex.bc.http.callback;

import cn.zenvabex.bc.http.Util;
import cn.zenvabex.bc.http.core.EasyCall;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 写文件的回调
 */
public abstract class FileEasyCallbackImpl extends BaseEasyCallbackImpl {

    private String mPath = "";

    /**
     * 创建FileEasyCallbackImpl实例
     *
     * @param dirPath 写文件目录
     * @param fileName 文件名称
     */
    public FileEasyCallbackImpl(String dirPath, String fileName) {
        // No separator is inserted, so dirPath must end with one, e.g. "/data/bc/" + "a.apk".
        mPath = dirPath + fileName;
    }

    @Override
    public void onResponse(final EasyCall call, HttpURLConnection urlConnection) {
        InputStream inputStream = null;
        FileOutputStream fos = null;

        try {
            // Only an HTTP 200 reply is written to disk.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();

                final File file = new File(mPath);
                fos = new FileOutputStream(file);

                // The total comes from Content-Length; it is -1 when the server does not send one
                // (chunked), and then the percent stays 0.
                final int totalLen = urlConnection.getContentLength();
                int cacheSize = 2048;
                byte[] cache = new byte[cacheSize];
                int len;
                int curLen = 0;
                while ((len = inputStream.read(cache)) != -1) {
                    // Cancellation is checked once per read of up to 2048 bytes, before that chunk
                    // is written.
                    checkIsCancelled();

                    fos.write(cache, 0, len);

                    curLen += len;
                    // Integer percent, e.g. 4096 of 8192 bytes gives 50.
                    final int finalPercent = totalLen > 0 ? (int) (curLen * 100L / totalLen) : 0;
                    // The final copies let the posted Runnable see this iteration's values.
                    final int finalCurLen = curLen;
                    Util.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            FileEasyCallbackImpl.this.onProgressUpdated(finalCurLen, totalLen, finalPercent);
                        }
                    });
                }

                inputStream.close();

                fos.flush();
                fos.close();

                // Progress and success are both delivered on the main thread through
                // Util.postToMain.
                Util.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        FileEasyCallbackImpl.this.onSuccessful(new File(FileEasyCallbackImpl.this.mPath));
                    }
                });
            } else {
                throw new IOException("HTTP " + urlConnection.getResponseCode());
            }

        } catch (Throwable t) {
            // Any throwable from the connection, a reply other than 200, the read loop or the
            // cancellation check is posted as onFailure on the main thread.
            t.printStackTrace();
            final Throwable error = t;
            Util.postToMain(new Runnable() {
                @Override
                public void run() {
                    FileEasyCallbackImpl.this.onFailure(call, error);
                }
            });
        } finally {
            // These close again on paths where an exception skipped the explicit close calls
            // above.
            Util.quietClose(fos);
            Util.quietClose(inputStream);
        }
    }

    /**
     * 下载进度
     *
     * @param curLen 当前长度
     * @param totalLen 总长度
     * @param percent 百分比进度
     */
    public abstract void onProgressUpdated(int curLen, int totalLen, int percent);

    /**
     * 下载成功返回
     *
     * @param file 下载的文件
     */
    public abstract void onSuccessful(File file);
}
