/*
 * Feeds banner images to a view pager and makes the row seem endless by reporting many more pages
 * than banners. Each page maps back to a banner, through the callback's getRealPosition when one
 * is set or by modulo otherwise. Its image is loaded by Glide, and a tap goes to the click
 * listener. Optionally, each page's Glide target is kept in a caller-owned list while the page
 * exists. Every page is dropped and rebuilt whenever the data changes.
 */
package com.ixvalix.movie.ui2.recommend.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ixvalix.movie.adapter.listener.OnBannerItemClickListener;
import com.ixvalix.movie.data.bean.MovieRecommendBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the banner row. The count is many times the banners', so the pager can scroll on
 * both ways from the middle; page p shows banner p % getRealCount().
 */
public class BannerAdapter extends PagerAdapter {

    /**
     * With 3 banners the pager reports 3 * 1000 = 3000 pages, so it can start near the middle and
     * scroll far either way.
     */
    private static final int LOOPS = 1000;

    private final Context context;
    private List<MovieRecommendBannerInfo> banners = new ArrayList<>();
    /**
     * Owned by the caller; a target is added here when its page is made and taken out when the
     * page is destroyed.
     */
    private ArrayList<GlideDrawableImageViewTarget> childTargets;
    private BannerAdapterCallback callback;
    private OnBannerItemClickListener listener;

    public interface BannerAdapterCallback {
        int getRealPosition(int position);

        void onItemRangeChanged(int position, int itemCount);
    }

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public void setChildTargets(ArrayList<GlideDrawableImageViewTarget> childTargets) {
        this.childTargets = childTargets;
    }

    /**
     * The callback hears the new real count, not the looped one, so it can work on banner
     * positions.
     */
    public void setBanners(List<MovieRecommendBannerInfo> banners) {
        this.banners = banners;
        notifyDataSetChanged();
        if (callback != null) {
            callback.onItemRangeChanged(0, getRealCount());
        }
    }

    /**
     * Reports the current real count at once, so the callback starts in step with banners already
     * set.
     */
    public void setCallback(BannerAdapterCallback callback) {
        this.callback = callback;
        callback.onItemRangeChanged(0, getRealCount());
    }

    public void setOnItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    public int getRealCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public int getCount() {
        // One banner or none is not looped, so a single banner gives exactly one page.
        return getRealCount() > 1 ? getRealCount() * LOOPS : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no callback, page 1501 of 3 banners shows banner 1501 % 3 = 1. When the count is
        // zero, getCount is zero and no page is asked for.
        int index = callback != null ? callback.getRealPosition(position) : position % getRealCount();
        final MovieRecommendBannerInfo info = banners.get(index);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setContentDescription(info.getTitle());
        GlideDrawableImageViewTarget target = Glide.with(context).load(info.getImgUrl())
                .into(new GlideDrawableImageViewTarget(image));
        // Each page's target is recorded so the list's owner can act on the loads still in flight.
        if (childTargets != null) {
            childTargets.add(target);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerItemClick(info, info.getId(), info.getResourceType());
                }
            }
        });
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    /**
     * Removes the page's view and every target that draws into it. The loop counts down so
     * removals don't shift the entries it has yet to check.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (childTargets != null) {
            for (int i = childTargets.size() - 1; i >= 0; i--) {
                if (childTargets.get(i).getView() == object) {
                    childTargets.remove(i);
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is reported gone, so notifyDataSetChanged rebuilds them all and no
        // page keeps an old banner's image.
        return POSITION_NONE;
    }
}
