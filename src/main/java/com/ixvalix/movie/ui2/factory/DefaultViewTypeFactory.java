/*
 * Turns RecyclerView view-type integers into inflated rows with matching holders, and supplies
 * those integers to the models that choose them. The getters return fixed constants, except
 * getResourceType, which passes a resource's template type through unchanged. A model's value is
 * expected to come back as createViewHolder's viewType. There, an if/else chain compares it
 * against every known type and falls through to an UnknownViewHolder. The feed row is the only one
 * assembled in code: a BCFeedView is inserted into an inflated container, which is the layout
 * BCFeedViewHolder expects.
 */
package com.ixvalix.movie.ui2.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenvabex.bc.view.BCFeedView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.main.ColumnInfo;
import com.ixvalix.movie.data.bean.main.UnifiedResourceInfo;
import com.ixvalix.movie.ui2.holder.BCFeedViewHolder;
import com.ixvalix.movie.ui2.holder.BannerViewHolder;
import com.ixvalix.movie.ui2.holder.BaseViewHolder;
import com.ixvalix.movie.ui2.holder.ItemEightViewHolder;
import com.ixvalix.movie.ui2.holder.ItemElevenViewHolder;
import com.ixvalix.movie.ui2.holder.ItemFiveViewHolder;
import com.ixvalix.movie.ui2.holder.ItemFourViewHolder;
import com.ixvalix.movie.ui2.holder.ItemNineViewHolder;
import com.ixvalix.movie.ui2.holder.ItemOneViewHolder;
import com.ixvalix.movie.ui2.holder.ItemSevenViewHolder;
import com.ixvalix.movie.ui2.holder.ItemSixViewHolder;
import com.ixvalix.movie.ui2.holder.ItemTenViewHolder;
import com.ixvalix.movie.ui2.holder.ItemThirteenViewHolder;
import com.ixvalix.movie.ui2.holder.ItemThreeViewHolder;
import com.ixvalix.movie.ui2.holder.ItemTwelveViewHolder;
import com.ixvalix.movie.ui2.holder.ItemTwoViewHolder;
import com.ixvalix.movie.ui2.holder.MovieSetViewHolder;
import com.ixvalix.movie.ui2.holder.MovieViewHolder;
import com.ixvalix.movie.ui2.holder.ThemeViewHolder;
import com.ixvalix.movie.ui2.holder.TopViewHolder;
import com.ixvalix.movie.ui2.holder.TopicViewHolder;
import com.ixvalix.movie.ui2.holder.UnknownViewHolder;

/**
 * unified view type factory
 */
public class DefaultViewTypeFactory implements ViewTypeFactory {

    /**
     * The 100-range values, FEED and the 1–15 template range must stay distinct from one another.
     * If two matched, only the first branch tested in createViewHolder would ever be reached.
     */
    private static final int BANNER = 100;
    /**
     * 14 and 15 continue the 1–13 run of item types, so a resource whose template type is 14 or 15
     * gets the theme or movie-set row through getResourceType.
     */
    private static final int THEME = 14;
    private static final int TOP = 102;
    private static final int MOVIE_SET = 15;
    private static final int MOVIE = 104;
    private static final int TOPIC = 105;
    private static final int FEED = 1001;

    /**
     * These are compared directly against UnifiedResourceInfo.getTemplateType() values, because
     * getResourceType returns that value without mapping it.
     */
    private final int itemOneType = 1;
    private final int itemTwoType = 2;
    private final int itemThreeType = 3;
    private final int itemFourType = 4;
    private final int itemFiveType = 5;
    private final int itemSixType = 6;
    private final int itemSevenType = 7;
    private final int itemEightType = 8;
    private final int itemNineType = 9;
    private final int itemTenType = 10;
    private final int itemElevenType = 11;
    private final int itemTwelveType = 12;
    private final int itemThirteenType = 13;

    /**
     * Each layout pairs with the item type of the same name and with the holder of the same name
     * in createViewHolder.
     */
    private final int itemOneLayout = R.layout.fragment_recommend4_item_one;
    private final int itemTwoLayout = R.layout.fragment_recommend4_item_two;
    private final int itemThreeLayout = R.layout.fragment_recommend4_item_three;
    private final int itemFourLayout = R.layout.fragment_recommend4_item_four;
    private final int itemFiveLayout = R.layout.fragment_recommend4_item_five;
    private final int itemSixLayout = R.layout.fragment_recommend4_item_six;
    private final int itemSevenLayout = R.layout.fragment_recommend4_item_seven;
    private final int itemEightLayout = R.layout.fragment_recommend4_item_eight;
    private final int itemNineLayout = R.layout.fragment_recommend4_item_nine;
    private final int itemTenLayout = R.layout.fragment_recommend4_item_ten;
    private final int itemElevenLayout = R.layout.fragment_recommend4_item_eleven;
    private final int itemTwelveLayout = R.layout.fragment_recommend4_item_twelve;
    private final int itemThirteenLayout = R.layout.fragment_recommend4_item_thirteen;

    private final int themeLayout = R.layout.fragment_recommend4_theme;
    private final int movieSetLayout = R.layout.fragment_recommend4_movie_set;

    private final int bannerLayout = R.layout.card_found_banner_movies;
    private final int topLayout = R.layout.fragment_recommend4_top;
    private final int movieLayout = R.layout.fragment_recommend4_movie;
    private final int topicLayout = R.layout.fragment_recommend4_topic;

    /**
     * The root of this layout is cast to ViewGroup in the feed branch, so it must be a container
     * view.
     */
    private final int feedContainerLayout = R.layout.fragment_recommend4_item_container;

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {

        // The inflater is taken from the parent's context, so rows inflate with the RecyclerView's
        // theme and resources.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseViewHolder holder;

        // Branches are tested in order, so banner and theme are matched before the template types.
        // For example, viewType 14 reaches the theme branch and never the item branches.
        if (viewType == getBannerType()) {
            // Inflating with attachToRoot false applies the parent's layout params without
            // attaching the view, because RecyclerView adds the holder's view to the list itself.
            View view = inflater.inflate(bannerLayout, parent, false);
            holder = new BannerViewHolder(view);
        } else if (viewType == getThemeType()) {
            View view = inflater.inflate(themeLayout, parent, false);
            holder = new ThemeViewHolder(view);
        } else if (viewType == TOP) {
            View view = inflater.inflate(topLayout, parent, false);
            holder = new TopViewHolder(view);
        } else if (viewType == itemOneType) {
            View view = inflater.inflate(itemOneLayout, parent, false);
            holder = new ItemOneViewHolder(view);
        } else if (viewType == itemTwoType) {
            View view = inflater.inflate(itemTwoLayout, parent, false);
            holder = new ItemTwoViewHolder(view);
        } else if (viewType == itemThreeType) {
            View view = inflater.inflate(itemThreeLayout, parent, false);
            holder = new ItemThreeViewHolder(view);
        } else if (viewType == itemFourType) {
            View view = inflater.inflate(itemFourLayout, parent, false);
            holder = new ItemFourViewHolder(view);
        } else if (viewType == itemFiveType) {
            View view = inflater.inflate(itemFiveLayout, parent, false);
            holder = new ItemFiveViewHolder(view);
        } else if (viewType == itemSixType) {
            View view = inflater.inflate(itemSixLayout, parent, false);
            holder = new ItemSixViewHolder(view);
        } else if (viewType == itemSevenType) {
            View view = inflater.inflate(itemSevenLayout, parent, false);
            holder = new ItemSevenViewHolder(view);
        } else if (viewType == itemEightType) {
            View view = inflater.inflate(itemEightLayout, parent, false);
            holder = new ItemEightViewHolder(view);
        } else if (viewType == itemNineType) {
            View view = inflater.inflate(itemNineLayout, parent, false);
            holder = new ItemNineViewHolder(view);
        } else if (viewType == itemTenType) {
            View view = inflater.inflate(itemTenLayout, parent, false);
            holder = new ItemTenViewHolder(view);
        } else if (viewType == itemElevenType) {
            View view = inflater.inflate(itemElevenLayout, parent, false);
            holder = new ItemElevenViewHolder(view);
        } else if (viewType == itemTwelveType) {
            View view = inflater.inflate(itemTwelveLayout, parent, false);
            holder = new ItemTwelveViewHolder(view);
        } else if (viewType == itemThirteenType) {
            View view = inflater.inflate(itemThirteenLayout, parent, false);
            holder = new ItemThirteenViewHolder(view);
        } else if (viewType == MOVIE_SET) {
            View view = inflater.inflate(movieSetLayout, parent, false);
            holder = new MovieSetViewHolder(view);
        } else if (viewType == MOVIE) {
            View view = inflater.inflate(movieLayout, parent, false);
            holder = new MovieViewHolder(view);
        } else if (viewType == TOPIC) {
            View view = inflater.inflate(topicLayout, parent, false);
            holder = new TopicViewHolder(view);
        } else if (viewType == getFeedType()) {
            // the feed view becomes the container's first child
            View view = inflater.inflate(feedContainerLayout, parent, false);
            // BCFeedViewHolder's constructor takes child 0 of the row as its BCFeedView, so the
            // view must be inserted at index 0 before that holder is built.
            BCFeedView feedView = new BCFeedView(parent.getContext());
            ViewGroup container = (ViewGroup) view;
            container.addView(feedView, 0);
            holder = new BCFeedViewHolder(view);
        } else {
            // A template type outside 1–15 that also matches no other constant ends up here. A
            // bare View then keeps the list from getting a null holder.
            holder = new UnknownViewHolder(new View(parent.getContext()));
        }
        return holder;
    }

    @Override
    public int getBannerType() {
        return BANNER;
    }

    @Override
    public int getThemeType() {
        return THEME;
    }

    @Override
    public int getMovieType() {
        return MOVIE;
    }

    @Override
    public int getTopicType() {
        return TOPIC;
    }

    /**
     * The ColumnInfo argument is ignored, so every column gets the TOP row.
     */
    @Override
    public int getColumnType(ColumnInfo columnInfo) {
        return TOP;
    }

    /**
     * A null resource throws here, because the template type is read without a check.
     */
    @Override
    public int getResourceType(UnifiedResourceInfo movie) {
        return movie.getTemplateType();
    }

    @Override
    public int getFeedType() {
        return FEED;
    }

}
