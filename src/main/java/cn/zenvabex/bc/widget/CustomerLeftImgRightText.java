/*
 * Lays out a fixed-size, centre-cropped picture and a title that fills the rest of the row.
 * setData fills both from one BCData: the title from its content, and the picture from the URL
 * that BCApi gives for that ad.
 */
package cn.zenvabex.bc.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.utils.ImageUtils;
import cn.zenvabex.bc.utils.Utils;

/**
 * Feed ad: a small picture on the left, the title on the right. Touches go on to the ad view that
 * holds it.
 */
public class CustomerLeftImgRightText extends LinearLayout {

    private final ImageView mImageIv;
    private final TextView mTitleTv;

    public CustomerLeftImgRightText(Context context) {
        super(context);
        mImageIv = new ImageView(context);
        mImageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mTitleTv = new TextView(context);
        // The picture is fixed at 120 by 80, converted through Utils.dip2px, so every row has the
        // same picture size whatever the image.
        addView(mImageIv, new LayoutParams(Utils.dip2px(context, 120), Utils.dip2px(context, 80)));
        // Width 0 with weight 1 lets the title take all the width the picture leaves (LinearLayout
        // is horizontal by default), so a long title wraps instead of pushing the picture out.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.leftMargin = Utils.dip2px(context, 10);
        addView(mTitleTv, params);
    }

    public void setData(BCData data) {
        mTitleTv.setText(data.content.title);
        ImageUtils.setImage(getContext(), BCApi.getInstance(getContext()).getImageUrl(data), mImageIv, 0, 0);
    }
}
