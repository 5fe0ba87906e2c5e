/*
 * Row holder for the banner carousel. The pager and its BannerAdapter are created once in the
 * constructor. Each bind refills them with the group's valid banners and restarts auto scrolling,
 * and it resets the indicator and page listener. The adapter exposes more pages than there are
 * banners, so a page position maps to a banner as position modulo getRealCount(). Clicks go to
 * handleBannerClick, which may show a mini-program dialog, launch directly, or fall back to
 * routeBanner. Outside code reaches the pager through setEventListener, getRealPosition and
 * onItemRangeChanged.
 */
package com.ixvalix.movie.ui2.holder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ixvalix.common.component.IndicatorView;
import com.ixvalix.common.component.viewpager.AutoScrollViewPager;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.adapter.listener.OnBannerItemClickListener;
import com.ixvalix.movie.util.ActivityHelper;
import com.ixvalix.movie.util.WxappLauncher;
import com.ixvalix.movie.util.WxappUtil;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.data.bean.GifStartStopState;
import com.ixvalix.movie.data.bean.MovieRecommendBannerInfo;
import com.ixvalix.movie.data.bean.MovieRecommendBannerInfoGroup;
import com.ixvalix.movie.data.bean.WxappParam;
import com.ixvalix.movie.ui2.dialog.WxappDialog.WxappDialogBuilder;
import com.ixvalix.movie.ui2.recommend.adapter.BannerAdapter;
import com.ixvalix.movie.ui2.recommend.adapter.BannerStateHolder;
import com.ixvalix.movie.ui2.recommend.listener.HolderListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemEventListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemStateCallback;

import java.util.ArrayList;
import java.util.List;

public class BannerViewHolder extends BaseViewHolder<MovieRecommendBannerInfoGroup> implements BannerAdapter.BannerAdapterCallback {

    private Context context;
    private AutoScrollViewPager bannerPager;
    private BannerAdapter bannerAdapter;
    private IndicatorView indicator;

    private List<MovieRecommendBannerInfo> bannerList;

    public BannerViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        bannerList = new ArrayList<>();

        bannerPager = (AutoScrollViewPager) itemView.findViewById(R.id.movie_banner);

        // The adapter is attached once, and later binds only replace its contents, so a recycled
        // holder keeps the same adapter instance.
        bannerAdapter = new BannerAdapter(context);
        bannerPager.setAdapter(bannerAdapter);

        indicator = (IndicatorView) itemView.findViewById(R.id.movie_indicator);
    }

    @Override
    public void bindData(MovieRecommendBannerInfoGroup data, int dataPos, BannerStateHolder stateHolder,
                         ItemEventListener eventListener, ItemStateCallback stateCallback) {

        // On a null or empty group the method returns before touching the adapter, so a recycled
        // holder keeps showing whatever banners it held before.
        if (data == null
            || data.getDiscoveryBannerList() == null
            || data.getDiscoveryBannerList().size() <= 0
            || bannerAdapter == null) {
            return;
        }

        // A fresh target list is created on every bind. The same list object goes to the state
        // callback and to the adapter, so both hold one shared list.
        GifStartStopState statusInfo = new GifStartStopState();
        ArrayList<GlideDrawableImageViewTarget> imageTargetList = new ArrayList<>();
        statusInfo.setChildGlideDrawableImageViewTargets(imageTargetList);
        if (stateCallback != null) {
            stateCallback.onStateCreated(statusInfo);
        }

        // bannerList is cleared and refilled in place, so the adapter gets the same list object
        // each time. Invalid entries are dropped, so an index into bannerList can differ from the
        // index in the server's list.
        if (bannerList != null) {
            bannerList.clear();
        }
        int size = data.getDiscoveryBannerList().size();
        for (int i = 0; i < size; i++) {
            MovieRecommendBannerInfo info = data.getDiscoveryBannerList().get(i);
            if (info.isValid()) {
                bannerList.add(info);
            }
        }
        bannerAdapter.setChildTargets(imageTargetList);
        bannerAdapter.setBanners(bannerList);
        bannerAdapter.setCallback(this);

        // Starting in the middle leaves room to scroll both ways. For example, if getCount() were
        // 30 with 3 real banners, the pager would start at item 15, which is banner 0 (15 % 3).
        bannerPager.setCurrentItem(bannerAdapter.getCount() / 2, false);
        // start auto scroll task.
        bannerPager.startAutoScroll();
        bannerPager.setOffscreenPageLimit(1);

        int pageMargin = context.getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        bannerPager.setPageMargin(pageMargin);

        // init indicator
        indicator.setIndicatorDrawables(context.getResources().getDrawable(R.drawable.shape_indicator_banner_normal),
                context.getResources().getDrawable(R.drawable.shape_indicator_banner_selected));
        indicator.setOffsets(context.getResources().getDimensionPixelSize(R.dimen.dimen_4dp));
        indicator.setCount(bannerAdapter.getRealCount());
        // This guard keeps the modulo from dividing by zero when no banner passed isValid().
        if (bannerAdapter.getRealCount() > 0) {
            indicator.setCurrent(bannerPager.getCurrentItem() % bannerAdapter.getRealCount());
        }


        // A new listener replaces the previous one on each bind, so repeated binds do not stack
        // handlers.
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The adapter position is reduced to a banner index; this index also selects from
                // bannerList, because that same list was handed to the adapter.
                int index = bannerPager.getCurrentItem() % bannerAdapter.getRealCount();
                indicator.setCurrent(index);

                int bannerId = bannerList.get(index).getId();
                DataManager.getInstance().getStatistics().record(70, 19, String.valueOf(bannerId), 1, 0);

                EventTracker.trackEvent(context, "recommend_banner_show115", "bannerId", bannerId + "");
                // restart auto scroll task.
                if (bannerPager != null) {
                    // Auto scrolling is started again after every selection, including selections
                    // made by the user's swipes.
                    bannerPager.startAutoScroll();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bannerAdapter.setOnItemClickListener(new OnBannerItemClickListener() {
            @Override
            public void onBannerItemClick(MovieRecommendBannerInfo info, int itemId, int actionCode) {
                handleBannerClick(info, itemId, actionCode);
            }
        });
    }

    /**
     * WxappUtil.resolve yields either null or an array with the work type at index 0 and a
     * WxappParam at index 1. A null result counts as work type 0, so the default route is used.
     * Work type 1 asks the user first, and 2 launches straight away. Any other value, or missing
     * params, falls back to routeBanner.
     */
    private void handleBannerClick(final MovieRecommendBannerInfo info, int itemId, int actionCode) {
        if (info != null) {
            Object[] parsed = WxappUtil.resolve(context, info.getWakeupWxappType(), info.getWakeupWxappParams());
            int workType = (parsed == null) ? 0 : (Integer) parsed[0];
            final WxappParam params = (parsed == null) ? null : (WxappParam) parsed[1];

            if (workType == 1 && params != null) {
                // 展示跳转弹窗
                final WxappDialogBuilder dialogBuilder = new WxappDialogBuilder(context);
                dialogBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 确认: 打开小程序
                        dialog.dismiss();
                        // The checkbox state is stored from both buttons, so whichever the user
                        // picks, the choice is remembered the same way.
                        WxappUtil.rememberChoice(context, dialogBuilder.isChecked());
                        WxappLauncher.launch(context, params.getOriid(), params.getPagepath());
                        EventTracker.trackEvent(context, "popup_mp_click_confirm");
                    }
                });
                dialogBuilder.setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 关闭: 使用默认处理
                        dialog.dismiss();
                        WxappUtil.rememberChoice(context, dialogBuilder.isChecked());
                        routeBanner(info);
                        if (dialogBuilder.isChecked()) {
                            EventTracker.trackEvent(context, "popup_mp_click_close_1");
                        } else {
                            EventTracker.trackEvent(context, "popup_mp_click_close_0");
                        }
                    }
                });
                // show() does not block: the code after this branch, including the refresh and
                // stack clearing, runs while the dialog is still open.
                dialogBuilder.build().show();
                EventTracker.trackEvent(context, "popup_mp_display");

            } else if (workType == 2 && params != null) {
                // 直接调起小程序
                WxappLauncher.launch(context, params.getOriid(), params.getPagepath());

            } else {
                // 其余情况使用默认处理
                routeBanner(info);

            }

            // These two calls run after every branch, right after the launch or route call.
            ActivityHelper.refresh(context);
            ActivityHelper.clearStack(context);

            if (info != null && info.getStyle() == 1) {
                EventTracker.trackEvent(context, "newfeeds_banner_new_click");
            }
        }
    }

    /**
     * banner点击的默认跳转处理.
     */
    private void routeBanner(MovieRecommendBannerInfo info) {
        // Only resource types 1, 2, 3, 4, 5 and 8 lead anywhere; a banner with any other type does
        // nothing on click.
        if (1 == info.getResourceType()) {
            Navigator.openMovieDetail(context, info.getResourceId(), 52);
        } else if (2 == info.getResourceType()) {
            Navigator.openListPage(context, info.getResourceId(), null);
        } else if (3 == info.getResourceType()) {
            Navigator.openArticlePage(context, info.getResourceId());
        } else if (4 == info.getResourceType()) {
            Navigator.openWebPage(context, info.getWebUrl());
        } else if (5 == info.getResourceType()) {
            Navigator.openTopicPage(context, info.getResourceId(), info.getWebUrl());
        } else if (8 == info.getResourceType()) {
            Navigator.openEventPage(context, info.getResourceId(), info.getWebUrl());
        }
    }

    /**
     * The base implementation does nothing. This override also passes the pager to the handler, so
     * outside code can act on it.
     */
    @Override
    public void setEventListener(HolderListener handler) {
        super.setEventListener(handler);
        if (handler != null) {
            handler.onPagerAttached(bannerPager);
        }
    }

    @Override
    public int getRealPosition(int position) {
        // Without a pager this returns 0, so callers get the first position instead of an
        // exception.
        return bannerPager != null ? bannerPager.getRealPosition(position) : 0;
    }

    @Override
    public void onItemRangeChanged(int position, int itemCount) {
        if (bannerPager != null) {
            bannerPager.onItemRangeChanged(position, itemCount);
        }
    }

}
