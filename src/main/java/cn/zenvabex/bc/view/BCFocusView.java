/*
 * Fills a focus slot as wide as the screen and three quarters as tall, choosing content by ad
 * style. A GIF is shown in an inline HTML page, an IMG in a cropped ImageView, and H5 in a web
 * view. An MP4 gets a cover whose start control leads to full-screen playback. Playback first
 * checks connectivity and asks for confirmation on a non-wifi network. It then detaches and
 * releases the player shared through BCPlayerInstance before forwarding the data and share
 * listener to MediaPlayActivity.
 */
package cn.zenvabex.bc.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.zenvabex.bc.activities.MediaPlayActivity;
import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.constant.BCConstant.BCAppConstant;
import cn.zenvabex.bc.constant.BCConstant.BCStyleCode;
import cn.zenvabex.bc.player.utils.BCPlayerInstance;
import cn.zenvabex.bc.utils.BCConfigUtils;
import cn.zenvabex.bc.utils.ImageUtils;
import cn.zenvabex.bc.utils.NetworkUtils;
import cn.zenvabex.bc.utils.StringUtils;
import cn.zenvabex.bc.utils.Utils;
import cn.zenvabex.bc.widget.CustomerWebView;

public class BCFocusView extends BCView {

    private LinearLayout mContainerLayout;

    public BCFocusView(Context context) {
        super(context);
    }

    public BCFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "bc_layout_focus_view");
    }
    
    @Override
    public void create() {
        super.create();
        // Needs data, a non-empty style and content; otherwise only the base content from
        // super.create is shown.
        if ((mData != null)
                && (!StringUtils.getInstance().isNullOrEmpty(mData.adStyle) && mData.content != null)) {
            mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
            int width = BCConfigUtils.getScreenWidth();
            // The height is 0.75 times the width. A 1080px screen gives a 1080 by 810 box.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int) (0.75f * width));
            final String adStyle = mData.adStyle;
            // GIF
            if (adStyle.equals(BCStyleCode.GIF)) {
               CustomerWebView webView = new CustomerWebView(mContext);
               String url = BCApi.getInstance(mContext).getImageUrl(mData);
               if (!StringUtils.getInstance().isNullOrEmpty(url)) {
                   // Uses the remote URL directly as the img source, escaped with htmlEncode. If
                   // the URL is empty, the web view is still added but is given no page.
                   String html = "<head> <meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><body style=\"max-width:100%;margin:0 auto\"><img src=\""
                           + TextUtils.htmlEncode(url)
                           + "\" style=\"width:100%; height:100%\"/></body></head>\n";
                   webView.setData(html, null);
               }
               // Each branch clears the container before adding, so a repeated create replaces the
               // child.
               mContainerLayout.removeAllViews();
               mContainerLayout.addView(webView, layoutParams);
               return;
            }
            // IMG
            if (adStyle.equals(BCStyleCode.IMG)) {
                ImageView img = new ImageView(mContext);
                // CENTER_CROP fills the 4:3 box and cuts off whatever overflows.
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = BCApi.getInstance(mContext).getImageUrl(mData);
                ImageUtils.setImage(mContext, url, img, 0, 0);
                img.setLayoutParams(layoutParams);
                mContainerLayout.removeAllViews();
                mContainerLayout.addView(img);
                return;
            }
            if (adStyle.equals(BCStyleCode.H5)) {
                CustomerWebView webView = new CustomerWebView(mContext);
                webView.setData(mData);
                mContainerLayout.removeAllViews();
                mContainerLayout.addView(webView, layoutParams);
                return;
            }
            // A style matching none of the four checks leaves the container untouched.
            if (adStyle.equals(BCStyleCode.MP4)) {
                BCFocusMediaView adFocusMediaView = new BCFocusMediaView(mContext);
                adFocusMediaView.setData(mData);
                // The cover's start control runs startMedia, which performs the network checks
                // before playback.
                adFocusMediaView.setListener(new BCFocusMediaView.AdFocusMediaViewListener() {

                    @Override
                    public void onStart() {
                        startMedia();
                    }
                });
                mContainerLayout.removeAllViews();
               mContainerLayout.addView(adFocusMediaView, layoutParams);
               return;
            }
        }
    }
    
    private void startMedia() {
        // With no network, a toast is shown and nothing plays.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        String net = BCConfigUtils.getNet(mContext);
        // Only a known, non-wifi network type triggers the dialog. An empty type goes straight to
        // playback, the same as wifi.
        if (!StringUtils.getInstance().isNullOrEmpty(net) && !BCAppConstant.NET_TYPE_WIFI.equals(net)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setMessage("正在使用移动数据网络，流量费用请咨询当地运营商");
            dialog.setPositiveButton("继续欣赏", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    dialogInterface.dismiss();
                    if (mData != null) {
                        if ((mData != null) && (mData.content != null)) {
                            if (BCPlayerInstance.mPlayerView != null) {
                                // The shared player view is detached and the shared player
                                // released before the play screen opens. The wifi path below does
                                // the same in the same order.
                                BCPlayerInstance.mPlayerView.removeFromSuperView();
                            }
                            BCPlayerInstance.release();
                            MediaPlayActivity.forward(mContext, mData, mShareListener, 0);
                        }
                    }
                }
            });
            dialog.setNegativeButton("放弃欣赏", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    dialogInterface.dismiss();
                }
            });
            // The dialog cannot be cancelled, so the user must pick one of the two buttons.
            dialog.setCancelable(false);
            // show can throw, for example a BadTokenException when the context has no live
            // activity window. The exception is caught and printed so the click does not crash.
            try {
                dialog.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The wifi path, also taken for an unknown network type, runs the same steps as the
            // dialog's positive button.
            if (mData != null) {
                if ((mData != null) && (mData.content != null)) {
                    if (BCPlayerInstance.mPlayerView != null) {
                        BCPlayerInstance.mPlayerView.removeFromSuperView();
                    }
                    BCPlayerInstance.release();
                    MediaPlayActivity.forward(mContext, mData, mShareListener, 0);
                }
            }
        }
    }
}
