/*
 * Builds its title and image children in code, with no layout file. setData sets the text and
 * sizes the image height from the screen width. The image is then loaded in the background through
 * ImageUtils, which sets it on the main thread once it is cached.
 */
package cn.zenvabex.bc.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.constant.BCConstant.BCThemeCode;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.utils.BCConfigUtils;
import cn.zenvabex.bc.utils.ImageUtils;

/**
 * Feed ad: the title over a picture as wide as the row (16:9, or 4:3 for big_img43).
 * Touches go on to the ad view that holds it.
 */
public class CustomerBigImgView extends LinearLayout {

    private final TextView mTitleTv;
    private final ImageView mImageIv;

    public CustomerBigImgView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTitleTv = new TextView(context);
        mImageIv = new ImageView(context);
        // CENTER_CROP fills the fixed-ratio box and crops whatever does not fit the ratio.
        mImageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mTitleTv);
        addView(mImageIv);
    }

    public void setData(BCData data) {
        // data.content must not be null, or this throws.
        mTitleTv.setText(data.content.title);
        int width = BCConfigUtils.getScreenWidth();
        // For example, a width of 1080 gives 810 for big_img43 and 607 otherwise. A screen width
        // that was never set gives 0, and the image is hidden.
        int height = BCThemeCode.BIG_IMG43.equals(data.content.theme) ? width * 3 / 4 : width * 9 / 16;
        mImageIv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        ImageUtils.setImage(getContext(), BCApi.getInstance(getContext()).getImageUrl(data), mImageIv, 0, 0);
    }
}
