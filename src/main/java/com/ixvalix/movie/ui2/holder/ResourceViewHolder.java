/*
 * Shared binding for all template rows: a subclass only picks the layout, and this class fills
 * whatever views that layout has. The title view is required; the subtitle and each image view are
 * optional and skipped when the layout lacks them.
 */
package com.ixvalix.movie.ui2.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.MessageRouter;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.main.UnifiedResourceInfo;
import com.ixvalix.movie.ui2.recommend.adapter.BannerStateHolder;
import com.ixvalix.movie.ui2.recommend.listener.ItemEventListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemStateCallback;

/**
 * A resource row drawn by one template: its title, subtitle and as many of its images as the
 * template's layout has image views (recommend_image_0, _1, _2); a tap opens what it names.
 */
public abstract class ResourceViewHolder extends BaseViewHolder<UnifiedResourceInfo> {

    /**
     * Image slot i shows the i-th URL of the item's image list.
     */
    private static final int[] IMAGE_IDS = {R.id.recommend_image_0, R.id.recommend_image_1, R.id.recommend_image_2};

    private final TextView title;
    private final TextView subTitle;

    public ResourceViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.recommend_title);
        subTitle = (TextView) itemView.findViewById(R.id.recommend_sub_title);
    }

    @Override
    public void bindData(final UnifiedResourceInfo data, int dataPos, BannerStateHolder stateHolder,
                         ItemEventListener listener, ItemStateCallback stateCallback) {
        title.setText(data.getTitle());
        if (subTitle != null) {
            subTitle.setText(data.getSubTitle());
        }
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            // Looked up on every bind, unlike the title and subtitle views.
            ImageView image = (ImageView) itemView.findViewById(IMAGE_IDS[i]);
            if (image != null) {
                // With two URLs and three image views, slots 0 and 1 get the URLs and slot 2 is
                // given null; a null image list gives null to every slot.
                String url = data.getImgList() != null && i < data.getImgList().size() ? data.getImgList().get(i) : null;
                ImageLoader.loadImage(itemView.getContext(), image, url);
            }
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row without actParam ignores taps. The context is cast to Activity, so the row
                // must sit in an activity's views.
                if (data.getActParam() != null) {
                    MessageRouter.route((Activity) v.getContext(), data.getActParam());
                }
            }
        });
    }
}
