/*
 * An article answer in five parts, each null when its key is missing. Only statData can be
 * replaced, and getPersonalizedData returns the stored object, so setting its flags changes this
 * article's state in place.
 */
package com.ixvalix.movie.data.bean;

import com.ixvalix.movie.data.bean.main.ColumnInfo;

import java.util.List;

/**
 * An article with its stats, the user's state of it, its columns and its related topics.
 */
public class MovieArticleInfoEx extends BaseInfo {

    private MovieArticleInfo articleInfo;
    private ArticlePersonalData personalizedData;
    private MovieArticleStateData statData;
    private List<ColumnInfo> columnInfoList;
    /**
     * Topics tied to the article, null rather than empty when absent.
     */
    private List<TopicData> relationTopicDataList;

    public MovieArticleInfo getArticleInfo() {
        return articleInfo;
    }

    public ArticlePersonalData getPersonalizedData() {
        return personalizedData;
    }

    public MovieArticleStateData getStatData() {
        return statData;
    }

    public void setStatData(MovieArticleStateData statData) {
        this.statData = statData;
    }

    public List<ColumnInfo> getColumnInfoList() {
        return columnInfoList;
    }

    public List<TopicData> getRelationTopicDataList() {
        return relationTopicDataList;
    }
}
