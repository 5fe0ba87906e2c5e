/*
 * Builds a single row in code: a 48dp square icon, a title that takes the remaining width, and a
 * fixed download label at the end. setData fills the title and loads the icon in the background
 * through ImageUtils.
 */
package cn.zenvabex.bc.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.utils.ImageUtils;
import cn.zenvabex.bc.utils.Utils;

/**
 * Feed ad for an app: its icon, its name and a "下载" label. A touch anywhere goes on to the ad
 * view that holds it, which opens the download page.
 */
public class CustomerDownloadAppView extends LinearLayout {

    private final ImageView mIconIv;
    private final TextView mTitleTv;

    public CustomerDownloadAppView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        mIconIv = new ImageView(context);
        mTitleTv = new TextView(context);
        TextView download = new TextView(context);
        download.setText("下载");
        // dip2px turns 48dp into pixels for this screen's density, so the icon has the same
        // physical size on every device.
        int size = Utils.dip2px(context, 48);
        addView(mIconIv, new LayoutParams(size, size));
        // Width 0 with weight 1 gives the title all the space the icon and label leave, so the
        // label always stays at the right edge.
        addView(mTitleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(download);
    }

    public void setData(BCData data) {
        // data.content must not be null, or this throws.
        mTitleTv.setText(data.content.title);
        ImageUtils.setImage(getContext(), BCApi.getInstance(getContext()).getImageUrl(data), mIconIv, 0, 0);
    }
}
