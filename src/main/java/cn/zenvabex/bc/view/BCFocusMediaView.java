/*
 * Shows a cover image with a start control for a video item. A click on the start control calls
 * onStart on the registered listener, and the host decides how playback begins. setData stores the
 * data and loads the cover from the image URL that BCApi derives from it.
 */
package cn.zenvabex.bc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.utils.ImageUtils;
import cn.zenvabex.bc.utils.Utils;

public class BCFocusMediaView extends RelativeLayout {

    protected BCData mData;
    private AdFocusMediaViewListener mListener;
    private RelativeLayout mCoverLayout;
    private ImageView mCoverSdv;
    private Context mContext;
    private View mRootView;

    public BCFocusMediaView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public BCFocusMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }
    
    private void initViews() {
        // Inflating with this view as the root attaches the layout to it, so mRootView is this
        // view itself.
        mRootView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "bc_layout_focus_media"), this);
        mCoverLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_cover"));
        mCoverSdv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "cdv_icon"));
        mRootView.findViewById(Utils.getId(mContext, "iv_start")).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks made before setListener is called are ignored.
                if (mListener != null) {
                    mListener.onStart();
                }
            }
        });
    }

    public void setListener(AdFocusMediaViewListener listener) {
        this.mListener = listener;
    }

    public void setData(BCData data) {
        this.mData = data;
        String url = BCApi.getInstance(mContext).getImageUrl(data);
        // The cover load starts on every setData call, using the URL BCApi derives from the new
        // data.
        ImageUtils.setImage(mContext, url, mCoverSdv, 0, 0);
    }

    public interface AdFocusMediaViewListener {
        public void onStart();
    }
}
