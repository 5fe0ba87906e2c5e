/*
 * The callback a banner view calls with the tapped banner's info, its item id and an action code.
 */
package com.ixvalix.movie.adapter.listener;

import com.ixvalix.movie.data.bean.MovieRecommendBannerInfo;

/**
 * A tap on a banner page.
 */
public interface OnBannerItemClickListener {

    void onBannerItemClick(MovieRecommendBannerInfo info, int itemId, int actionCode);
}
