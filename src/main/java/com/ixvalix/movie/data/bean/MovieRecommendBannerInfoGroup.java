/*
 * Wraps the whole banner list as one Visitable row, so a list adapter places all banners in a
 * single view type.
 */
package com.ixvalix.movie.data.bean;

import com.ixvalix.movie.data.bean.main.Visitable;
import com.ixvalix.movie.ui2.factory.ViewTypeFactory;

import java.util.List;

/**
 * The banners of the home feed, shown as its first row.
 */
public class MovieRecommendBannerInfoGroup extends BaseInfo implements Visitable {

    private List<MovieRecommendBannerInfo> discoveryBannerList;

    public List<MovieRecommendBannerInfo> getDiscoveryBannerList() {
        return discoveryBannerList;
    }

    @Override
    public int layoutType(ViewTypeFactory factory) {
        return factory.getBannerType();
    }
}
