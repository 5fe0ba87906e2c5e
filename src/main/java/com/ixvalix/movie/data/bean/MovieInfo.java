/*
 * A movie answer built from many optional parts: intro, the user's state, counts, people, media,
 * labels, articles, topics and play sources. Each part or list is null when its key is missing.
 * Only getPlaySourceCount and canTicket guard against that, while the other getters hand back
 * null. personalizedData and statData have setters, so they can be replaced after parsing.
 */
package com.ixvalix.movie.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A movie.
 */
public class MovieInfo extends BaseInfo {

    private MovieIntroInfo movieIntroInfo;
    private MoviePersonalizedInfo personalizedData;
    private MovieStateInfo statData;
    private List<MovieRoleInfo> actorInfoList;
    private List<MoviePersonSimpleInfo> directorInfoList;
    private List<String> imageList;
    private List<String> posterList;
    private List<String> highLightsList;
    private List<MovieResInfo> videoList;
    private List<MoviePhotoInfo> imageDataList;
    private List<MovieLableInfo> lableList;
    private List<MovieRecommendThinInformationInfo> lightInfoList;
    private List<MovieArticleInfoEx> articleDataList;
    private List<TopicData> topicDataList;
    private ArrayList<String> playSourceList;

    /**
     * A null list counts as 0, so callers need no null check; three sources give 3.
     */
    public int getPlaySourceCount() {
        return playSourceList != null ? playSourceList.size() : 0;
    }

    public MovieIntroInfo getMovieIntroInfo() {
        return movieIntroInfo;
    }

    public MoviePersonalizedInfo getPersonalizedData() {
        return personalizedData;
    }

    public void setPersonalizedData(MoviePersonalizedInfo personalizedData) {
        this.personalizedData = personalizedData;
    }

    public MovieStateInfo getStatData() {
        return statData;
    }

    /**
     * Replacing the counts changes what canTicket answers, since it reads the cinema flag from
     * statData.
     */
    public void setStatData(MovieStateInfo statData) {
        this.statData = statData;
    }

    public List<MovieRoleInfo> getActorInfoList() {
        return actorInfoList;
    }

    public List<MoviePersonSimpleInfo> getDirectorInfoList() {
        return directorInfoList;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<String> getPosterList() {
        return posterList;
    }

    public List<String> getHighLightsList() {
        return highLightsList;
    }

    public List<MovieResInfo> getVideoList() {
        return videoList;
    }

    public List<MoviePhotoInfo> getImageDataList() {
        return imageDataList;
    }

    public List<MovieLableInfo> getLableList() {
        return lableList;
    }

    public List<MovieRecommendThinInformationInfo> getLightInfoList() {
        return lightInfoList;
    }

    public List<MovieArticleInfoEx> getArticleDataList() {
        return articleDataList;
    }

    /** The topics about the movie. */
    public List<TopicData> getTopicDataList() {
        return topicDataList;
    }

    /**
     * The live list, possibly null; getPlaySourceCount reads the same field.
     */
    public ArrayList<String> getPlaySourceList() {
        return playSourceList;
    }

    /** Tickets can be bought: the cinema is online and there is a ticket url. */
    public boolean canTicket() {
        // Each null check runs before the call on that object, so a movie missing its counts,
        // intro, ticket channel or url gives false instead of throwing. Example: cinema online but
        // ticketChannel null gives false.
        return statData != null && statData.isCinemaOnline() && movieIntroInfo != null
                && movieIntroInfo.getTicketChannel() != null && movieIntroInfo.getTicketChannel().getUrl() != null;
    }
}
