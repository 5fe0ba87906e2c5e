/*
 * Holds a feed movie's id, title, image, score and intro, read-only, and maps itself to the
 * factory's movie view type. The score is a string, so it is used as given and not parsed here.
 */
package com.ixvalix.movie.data.bean.main;

import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.ui2.factory.ViewTypeFactory;

/**
 * A movie row of the home feed.
 */
public class RecommendMovieInfo extends BaseInfo implements Visitable {

    private int id;
    private String title;
    private String img;
    private String score;
    private String intro;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getScore() {
        return score;
    }

    public String getIntro() {
        return intro;
    }

    @Override
    public int layoutType(ViewTypeFactory factory) {
        // Depends on nothing in this row, so every movie row shares one view type.
        return factory.getMovieType();
    }
}
