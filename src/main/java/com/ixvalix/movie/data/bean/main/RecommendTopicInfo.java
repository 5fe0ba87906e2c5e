/*
 * Holds a feed topic's id, title, image, opus count and page URL, read-only, and acts as a
 * Visitable row that returns the factory's topic view type.
 */
package com.ixvalix.movie.data.bean.main;

import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.ui2.factory.ViewTypeFactory;

/**
 * A topic row of the home feed.
 */
public class RecommendTopicInfo extends BaseInfo implements Visitable {

    private int id;
    private String title;
    private String img;
    private int opusNum;
    /** The theme's page. */
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getOpusNum() {
        return opusNum;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int layoutType(ViewTypeFactory factory) {
        // Ignores this row's fields, so every topic row gets the same view type whatever its
        // opusNum.
        return factory.getTopicType();
    }
}
