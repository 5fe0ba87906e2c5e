/*
 * Shows a BCData item's page inside a CustomerWebView, or hands its link to another app when the
 * link is not http(s). The static launch method picks the route and passes the data and listeners
 * through static fields on BCManager, which initData reads after the activity is created, so those
 * fields must be set before the activity starts. initViews wires the toolbar, the progress bar,
 * the download prompt and the error screen. initData picks the URL, loads it and installs the
 * navigation, file chooser and error hooks. Chooser results return through onActivityResult, and
 * close and finish release the WebView, the pending fallback and the listeners.
 */
package cn.zenvabex.bc.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvabex.bc.R;
import cn.zenvabex.bc.listeners.OnAppShareListener;
import cn.zenvabex.bc.listeners.OnEventListener;
import cn.zenvabex.bc.listeners.OnShareListener;
import cn.zenvabex.bc.listeners.OnWebviewLoadListener;
import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.utils.DownloadUtils;
import cn.zenvabex.bc.utils.NetworkUtils;
import cn.zenvabex.bc.utils.StringUtils;
import cn.zenvabex.bc.utils.Utils;
import cn.zenvabex.bc.widget.CustomerWebView;
import cn.zenvabex.bc.widget.DialogInterface;
import cn.zenvabex.bc.widget.NormalAlertDialog;

import java.io.File;
import java.util.List;

/**
 * Holds no state of its own between launches: every value it needs comes from BCManager statics
 * when the activity is created.
 */
public class BCDetailActivity extends Activity {
    private OnAppShareListener mAppShareListener;
    private OnShareListener mShareListener;
    private OnEventListener mEventListener;
    private FrameLayout mBackTv;
    private FrameLayout mCloseTv;
    private FrameLayout mShareTv;
    private FrameLayout mPreIv;
    private FrameLayout mNextIv;
    private TextView mTitleTv;
    private TextView mErrorInfoTv, mErrorBtnTv;
    /**
     * Thin bar whose width follows the page load percentage; it is hidden again when progress
     * reaches 100.
     */
    private View mDoView;
    private ViewGroup.LayoutParams mDoLayoutParams;
    private CustomerWebView mWebView;
    private FrameLayout mNetworkErrorLayout;
    private TextView mNetWorkErrorRefresh;

    /**
     * Read from BCManager.mCurrentData; if it is null or has no content, initData finishes the
     * activity at once.
     */
    private BCData mData;
    private boolean mHaveTitle;
    /**
     * URL picked by initData; the override hook also compares it with each new URL to decide when
     * to show the close button.
     */
    private String mUrl;
    /**
     * Used by both file chooser paths; onActivityResult tells them apart by which callback field
     * is non-null.
     */
    private final int REQUEST_CODE = 1;
    private final int RESULT_CODE = 1;
    /**
     * A non-null value means a chooser is already open, so later requests are ignored until
     * onActivityResult answers and clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Set each time createCameraIntent runs and read when a chooser result arrives without an
     * intent; it keeps its old value when storage is unmounted and no camera option is built.
     */
    private String mCameraFilePath;
    private Display mDisplay;
    /**
     * True after a 404 or 500 error, which makes the retry button load the fallback download page
     * instead of reloading.
     */
    private boolean mIs404;
    DownloadUtils downloadUtils;
    /**
     * Delayed fallback load; it is removed before rescheduling, on manual retry and in close, so
     * at most one is pending at a time.
     */
    Runnable loadHuXiuRunnable;
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    public static void launch(Context context, BCData data, OnShareListener listener, OnEventListener eventListener) {
        if (StringUtils.getInstance().isNullOrEmpty(data.deeplink)) {
            BCManager.mCurrentData = data;
            BCManager.mCurrentShareListener = listener;
            BCManager.mCurrentEventListener = eventListener;
            // Resets the app share listener and hide flags each time, so values from an earlier
            // launch do not carry over.
            BCManager.mCurrentAppShareListener = null;
            BCManager.mIsHiddenNav = false;
            BCManager.mIsHiddenShare = false;
            Intent intent = new Intent(context, BCDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (!isDeepLink(data.deeplink)) {
                data.clickTarget = data.deeplink;
                BCManager.mCurrentData = data;
                BCManager.mCurrentShareListener = listener;
                BCManager.mCurrentEventListener = eventListener;
                BCManager.mCurrentAppShareListener = null;
                BCManager.mIsHiddenNav = false;
                BCManager.mIsHiddenShare = false;
                Intent intent = new Intent(context, BCDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.deeplink));
                if (deviceCanHandleIntent(context, intent)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    BCManager.mCurrentData = data;
                    BCManager.mCurrentShareListener = listener;
                    BCManager.mCurrentEventListener = eventListener;
                    BCManager.mCurrentAppShareListener = null;
                    BCManager.mIsHiddenNav = false;
                    BCManager.mIsHiddenShare = false;
                    Intent intent2 = new Intent(context, BCDetailActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and views are resolved by name through Utils. initViews must run before
        // initData, which writes to mTitleTv and mWebView.
        setContentView(Utils.getLayoutId(this, "bc_activity_detail"));
        initViews();
        initData();
    }

    private void initViews() {
        mDisplay = getWindowManager().getDefaultDisplay();
        mBackTv = findViewById(Utils.getId(this, "iv_back"));
        mCloseTv = findViewById(Utils.getId(this, "iv_close"));
        mShareTv = findViewById(Utils.getId(this, "iv_share"));
        mPreIv = findViewById(Utils.getId(this, "iv_pre"));
        mNextIv = findViewById(Utils.getId(this, "iv_after"));
        mTitleTv = findViewById(Utils.getId(this, "tv_title"));
        mErrorInfoTv = findViewById(Utils.getId(this, "tv_error_info_text"));
        mErrorBtnTv = findViewById(Utils.getId(this, "net_error_btn_text"));
        mWebView = findViewById(Utils.getId(this, "webview"));
        mDoView = findViewById(Utils.getId(this, "view_status_do"));
        mNetworkErrorLayout = findViewById(Utils.getId(this, "layout_error"));
        // Looks up the same id as mErrorBtnTv, so both fields refer to one view.
        mNetWorkErrorRefresh = findViewById(Utils.getId(this, "net_error_btn_text"));
        mNetWorkErrorRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(BCDetailActivity.this)) {
                    // After a 404 or 500, retry skips the countdown: it cancels the pending
                    // runnable and runs the same fallback steps immediately; other errors just
                    // reload the current page.
                    if (mIs404) {
                        uiHandler.removeCallbacks(loadHuXiuRunnable);
                        mWebView.clearHistory();
                        mWebView.setVisibility(View.VISIBLE);
                        mNetworkErrorLayout.setVisibility(View.GONE);
                        mWebView.loadUrl("about:blank");
                        mWebView.loadUrl("https://html2.app.example/html/download/index.html");
                        mTitleTv.setText("示例应用");
                    } else {
                        mWebView.setVisibility(View.VISIBLE);
                        mNetworkErrorLayout.setVisibility(View.GONE);
                        mWebView.load();
                    }
                } else {
                    Toast.makeText(BCDetailActivity.this, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Every download the page starts asks first. Cancel closes the whole activity, not just
        // the dialog; confirm saves the file as "ad.apk".
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                new NormalAlertDialog.Builder(BCDetailActivity.this)
                        .setTitleVisible(false)
                        .setTitleText("下载提示")
                        .setTitleTextColor(R.color.bc_black_light)
                        .setContentText("您确定要下载当前应用吗？")
                        .setContentTextColor(R.color.bc_black_light)
                        .setLeftButtonText("取消")
                        .setLeftButtonTextColor(R.color.bc_black_light)
                        .setRightButtonText("确定")
                        .setRightButtonTextColor(R.color.bc_black_light)
                        .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                            @Override
                            public void clickLeftButton(NormalAlertDialog dialog, View view) {
                                close();
                                dialog.dismiss();

                            }

                            @Override
                            public void clickRightButton(NormalAlertDialog dialog, View view) {
                                // Kept in a field so finish can call clear() on it.
                                downloadUtils = new DownloadUtils(getBaseContext(), url, "ad.apk");
                                dialog.dismiss();

                            }
                        })
                        .build()
                        .show();
            }
        });
        mWebView.setmWebviewLoadListener(new OnWebviewLoadListener(){
            @Override
            public void onProgressChanged(int progress) {
                mDoView.setVisibility(View.VISIBLE);
                mDoLayoutParams = mDoView.getLayoutParams();
                // Width is a fraction of the display width; for example, 1080 px at progress 45
                // gives 1080*45/100.0 = 486 px.
                mDoLayoutParams.width = (int)(mDisplay.getWidth()*progress/100.0);
                mDoView.setLayoutParams(mDoLayoutParams);
                // onShowAd fires each time a progress of 100 is reported, including on later page
                // loads.
                if (progress == 100){
                    if (mEventListener != null) {
                        mEventListener.onShowAd(mData);
                    }
                    mDoView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(String title) {
                // Empty titles are ignored, so the title from the data stays on screen.
                if (!StringUtils.getInstance().isNullOrEmpty(title)) {
                    mTitleTv.setText(title);
                }
            }
        });


        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        mPreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView != null) {
                    // The close button appears once the user has moved through history, since back
                    // then no longer leaves the activity at once.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        mCloseTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mNextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView != null) {
                    if (mWebView.canGoForward()) {
                        mWebView.goForward();
                        mCloseTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        mShareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app-level listener wins and gets share details read from the page; the
                // data-level listener is used only when it is absent.
                if (mAppShareListener != null) {
                    String imgUrl = mWebView.getShareHeadImg();
                    String desc = mWebView.getShareDescription();
                    String url = mWebView.getInitUrl();
                    String title = mWebView.getHomeTile();
                    mAppShareListener.onShare(title, imgUrl, desc, url);

                } else if (mShareListener != null && mData != null) {
                    mShareListener.onShare(mData);
                }
            }
        });
    }

    private void initData() {
        mAppShareListener = BCManager.mCurrentAppShareListener;
        mShareListener = BCManager.mCurrentShareListener;
        mData = BCManager.mCurrentData;
        if (mData != null && mData.content != null) {

            // The event listener is read only in this branch, so when the data is missing the
            // early finish never calls onFinishPage.
            mEventListener = BCManager.mCurrentEventListener;

            String title = mData != null && mData.content != null && mData.content.title != null ? mData.content.title : "";
            mTitleTv.setText(title);
            // androidInfoPage 优先于 clickTarget
            if (mData != null && !StringUtils.getInstance().isNullOrEmpty(mData.clickTarget)) {
                // androidInfoPage wins because it is assigned after clickTarget; when both are
                // set, mUrl ends up as androidInfoPage.
                mUrl = mData.clickTarget;
            }
            if (mData != null && !StringUtils.getInstance().isNullOrEmpty(mData.androidInfoPage)) {
                mUrl = mData.androidInfoPage;
            }
            if (mData != null && !StringUtils.getInstance().isNullOrEmpty(mData.androidLink)) {
                mWebView.setmWebViewData(mData.androidLink);
            }


            if (!StringUtils.getInstance().isNullOrEmpty(mUrl)) {
                if (isDeepLink(mUrl) && Uri.parse(mUrl).getScheme() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                    if (deviceCanHandleIntent(getApplicationContext(), intent)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    finish();
                    return;
                }

                if (!mUrl.startsWith("http") && !mUrl.startsWith("https")) {
                    mUrl = "http://" + mUrl;
                }
                mWebView.loadUrl(mUrl);
            }

            mWebView.setOverrideListener(new CustomerWebView.OnWebViewOverrideListener() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean result = false;
                    // Non-http URLs are always consumed (result true): they go to an external app
                    // when one resolves and are dropped otherwise. http(s) URLs stay in the
                    // WebView.
                    if (BCDetailActivity.isDeepLink(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Limits the match to activities that accept browsable intents.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        if (deviceCanHandleIntent(getApplicationContext(), intent)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        result = true;
                    } else {
                        if (!StringUtils.getInstance().isNullOrEmpty(url) && !StringUtils.getInstance().isNullOrEmpty(mUrl) && !url.equals(mUrl)) {
                            // Leaving the first URL shows the close button, so the user can exit
                            // without stepping back through history.
                            mCloseTv.setVisibility(View.VISIBLE);
                        }
                    }

                    return result;
                }
            });


            mWebView.setOnWebChromeClient(new CustomerWebView.OnWebViewChrome() {
                // 只在没有待处理的选择请求时打开文件选择器
                @Override
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    // Handles the single-Uri callback; onShowFileChooser handles the array
                    // callback. Both open the same chooser.
                    if (mUploadMessage != null) return;
                    mUploadMessage = uploadMsg;
                    Intent i = createDefaultOpenableIntent();
                    startActivityForResult(i, REQUEST_CODE);
                }

                @Override
                public void onShowFileChooser(ValueCallback<Uri[]> uri, String url, String title) {
                    if (mFilePathCallback != null) return;
                    mFilePathCallback = uri;
                    Intent i = createDefaultOpenableIntent();
                    startActivityForResult(i, REQUEST_CODE);
                }

            });
            mWebView.setReceivedErrorListener(new CustomerWebView.OnReceivedErrorListener() {
                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    // 404 and 500 start a 5-second countdown to the fallback page; any other code
                    // only offers a retry. In both cases the WebView is swapped for the error
                    // layout.
                    if(errorCode==404 || errorCode == 500){
                        mIs404 = true;
                        mErrorInfoTv.setText("5秒后回到示例应用");
                        mErrorBtnTv.setText("立即跳转");
                        // Cancels any earlier countdown so repeated errors do not queue several
                        // fallback loads.
                        uiHandler.removeCallbacks(loadHuXiuRunnable);
                        loadHuXiuRunnable = new Runnable() {
                            @Override
                            public void run() {
                               mWebView.clearHistory();
                               mWebView.setVisibility(View.VISIBLE);
                              mNetworkErrorLayout.setVisibility(View.GONE);
                              mWebView.loadUrl("about:blank");
                              mWebView.loadUrl("https://html2.app.example/html/download/index.html");
                              mTitleTv.setText("示例应用");
                            }

                        };
                        // 5000 ms matches the five seconds in the error text.
                        uiHandler.postDelayed(loadHuXiuRunnable,5000);
                    }else {
                        mIs404 = false;
                        mErrorInfoTv.setText("加载不成功");
                        mErrorBtnTv.setText("点击重试");
                    }
                    mWebView.setVisibility(View.GONE);
                    mNetworkErrorLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            finish();
        }
    }

    // 非 http(s) 链接都视为 deeplink
    public static boolean isDeepLink(String url) {
        // null and the empty string also count as deep links, since isHttpUrl returns false for
        // them.
        return !isHttpUrl(url);
    }

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        boolean result = false;
        try {
            // Flags 0 means any resolving activity counts. A NullPointerException anywhere in the
            // lookup is reported as false.
            List<ResolveInfo> resolvedActivityList = context.getPackageManager().queryIntentActivities(intent, 0);
            if (!resolvedActivityList.isEmpty()) {
                result = true;
            }
            return result;
        } catch (NullPointerException e) {
            return result;
        }
    }

    public static boolean isHttpUrl(String url) {
        if (url != null) {
            if (url.startsWith("http:")) {
                return true;
            } else if (url.startsWith("https:")) {
                return true;
            }
        }
        return false;
    }

    private void close() {
        // Removing the fallback first means it can no longer run after the WebView is destroyed.
        // The current data and event listener stay in BCManager.
        uiHandler.removeCallbacks(loadHuXiuRunnable);
        if (mWebView != null) {
            mWebView.destroy();
        }
        BCManager.getInstance(this).mCurrentShareListener = null;
        BCManager.getInstance(this).mCurrentAppShareListener = null;
        finish();
    }


    @Override
    public void onBackPressed() {
        if (mWebView != null) {
            // Back steps through page history first and only closes the activity when there is
            // none left.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                mCloseTv.setVisibility(View.VISIBLE);
            } else {
                close();
            }
        } else {
            close();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path, including the early finishes in initData, so any download
        // helper is cleared and the event listener is told.
        if (downloadUtils != null) downloadUtils.clear();
        overridePendingTransition(0, Utils.getAnimId(this, "bc_base_slide_right_out"));
        if (mEventListener != null) {
            mEventListener.onFinishPage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE) {
            // The single-Uri callback is checked first. A successful result with no intent is
            // taken to be a camera capture written to mCameraFilePath.
            if (mUploadMessage != null) {
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new photo
                        // so it will be added into the gallery for the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                // Always answers, with null on cancel, then clears the field so the next chooser
                // request is accepted.
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            } else if (mFilePathCallback != null) {
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new photo
                        // so it will be added into the gallery for the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }

                // The array path also falls back to the camera file whenever that file exists,
                // whatever the result code.
                if (result == null && mCameraFilePath != null) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                    }
                }
                // Always answer the callback so the page can open the chooser again
                mFilePathCallback.onReceiveValue(result != null ? new Uri[]{result} : null);
                // Clearing this lets onShowFileChooser accept the next request.
                mFilePathCallback = null;
            }

        }
    }

    /**
     * Wraps an image-only GET_CONTENT request; a camera option is added as an initial intent only
     * while external storage is mounted.
     */
    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser for OPENABLE images,
        // offering the camera when external storage is mounted.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        Intent chooser = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent camera = createCameraIntent();
            chooser = createChooserIntent(camera);
        } else {
            chooser = new Intent(Intent.ACTION_CHOOSER);
        }
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
        chooser.putExtra(Intent.EXTRA_INTENT, i);


        return chooser;
    }

    /**
     * The varargs become the EXTRA_INITIAL_INTENTS array shown next to the main target.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        // Each capture gets a new file named by the current time in milliseconds under
        // DCIM/browser-photos.
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        // The authority must match a FileProvider declared with paths that cover this folder, or
        // getUriForFile throws IllegalArgumentException.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".bc.fileprovider", new File(mCameraFilePath)));
        return cameraIntent;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
