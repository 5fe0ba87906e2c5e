/*
 * Contract that connects list models to row construction: each getter gives the view-type integer
 * for one kind of row, and createViewHolder builds the holder for such an integer.
 */
package com.ixvalix.movie.ui2.factory;

import android.view.ViewGroup;

import com.ixvalix.movie.data.bean.main.ColumnInfo;
import com.ixvalix.movie.data.bean.main.UnifiedResourceInfo;
import com.ixvalix.movie.ui2.holder.BaseViewHolder;

public interface ViewTypeFactory {

    BaseViewHolder createViewHolder(ViewGroup parent, int viewType);

    int getBannerType();

    int getThemeType();

    int getMovieType();

    int getTopicType();

    int getColumnType(ColumnInfo columnInfo);

    int getResourceType(UnifiedResourceInfo movie);

    /**
     * 信息流的样式
     */
    int getFeedType();

}
