/*
 * Related articles under one title, as Gson fills them; the list is null rather than empty when
 * its key is missing.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * The articles related to an article, under a title.
 */
public class MovieArticleListInfo extends BaseInfo {

    private String title;
    private List<AboutArticleDynamicData> relatedArticleList;

    public String getTitle() {
        return title;
    }

    public List<AboutArticleDynamicData> getRelatedArticleList() {
        return relatedArticleList;
    }
}
