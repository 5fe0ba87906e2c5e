/*
 * Starts an app download as soon as it is constructed. The file goes to files/bc/download under
 * the given name. When the file callback reports success, it opens the system package installer on
 * that file through a FileProvider uri. clear cancels the request through its EasyCall, which
 * interrupts the worker thread.
 */
package cn.zenvabex.bc.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import cn.zenvabex.bc.http.EasyNetwork;
import cn.zenvabex.bc.http.callback.FileEasyCallbackImpl;
import cn.zenvabex.bc.http.core.EasyCall;
import cn.zenvabex.bc.http.core.Request;

import java.io.File;

/**
 * Downloads an app offered by an ad page and opens the installer when it is in.
 */
public class DownloadUtils {

    private final EasyCall mCall;

    public DownloadUtils(final Context context, String url, String fileName) {
        File dir = new File(context.getFilesDir(), "bc/download");
        // mkdirs returns false when the folder already exists; that result is not needed, only
        // that the folder is there.
        dir.mkdirs();
        mCall = EasyNetwork.sendRequest(new Request.Builder().url(url).get().build(),
                new FileEasyCallbackImpl(dir.getPath() + File.separator, fileName) {
                    @Override
                    public void onProgressUpdated(int curLen, int totalLen, int percent) {
                    }

                    @Override
                    public void onSuccessful(File file) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The authority must match a FileProvider declared in the manifest whose
                        // paths cover files/bc/download; FileProvider throws otherwise. A content
                        // uri is used because a raw file path cannot be shared with another app on
                        // newer Android.
                        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".bc.fileprovider", file),
                                "application/vnd.android.package-archive");
                        // NEW_TASK is needed when the context is not an Activity;
                        // READ_URI_PERMISSION lets the installer open the provider uri.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /** Stops a download still running. */
    public void clear() {
        // Cancelling a request that already finished does nothing.
        mCall.cancel();
    }
}
