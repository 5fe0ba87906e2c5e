/*
 * A movie's intro fields as Gson fills them, read-only after that; strings such as publishTime and
 * lenthStr keep the server's own format. getTypesStr is the one method with logic: it joins the
 * types list for display and gives an empty string when the list is null or empty.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * A movie's introduction: id, title and poster.
 */
public class MovieIntroInfo extends BaseInfo {

    private int id;
    private String title;
    private String titleEn;
    private String img;
    private String shareUrl;
    private String intro;
    private String sentenceIntro;
    private String publishTime;
    private String lenthStr;
    private String location;
    private List<String> types;
    private int heatValue;
    private String heatRatingStr;
    private String heatValueIntro;
    private List<MovieRateInfo> ratingItemList;
    /**
     * Read by MovieInfo.canTicket, which needs both this and its url to be present.
     */
    private MovieTicketInfo ticketChannel;
    private List<String> nation;

    /** The countries the movie comes from. */
    public List<String> getNation() {
        return nation;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The English title. */
    public String getTitleEn() {
        return titleEn;
    }

    public String getImg() {
        return img;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getIntro() {
        return intro;
    }

    public String getSentenceIntro() {
        return sentenceIntro;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getLenthStr() {
        return lenthStr;
    }

    public String getLocation() {
        return location;
    }

    public List<String> getTypes() {
        return types;
    }

    public int getHeatValue() {
        return heatValue;
    }

    public String getHeatRatingStr() {
        return heatRatingStr;
    }

    public String getHeatValueIntro() {
        return heatValueIntro;
    }

    public List<MovieRateInfo> getRatingItemList() {
        return ratingItemList;
    }

    public MovieTicketInfo getTicketChannel() {
        return ticketChannel;
    }

    /** The types joined by " / ". */
    public String getTypesStr() {
        // Integer.MAX_VALUE as the limit means no cut-off, since i < max holds for every index a
        // list can have. Example: Drama and War give "Drama / War".
        return getTypesStr(" / ", Integer.MAX_VALUE);
    }

    /** Up to max types joined by the separator. */
    public String getTypesStr(String separator, int max) {
        StringBuilder builder = new StringBuilder();
        // The null check sits in the loop condition, so a null list ends the loop at once and
        // yields an empty string; a max of 0 or less does the same.
        for (int i = 0; types != null && i < types.size() && i < max; i++) {
            // The separator goes before every item but the first, so none trails. Example: A, B, C
            // with max 2 and ", " give "A, B".
            if (i > 0) {
                builder.append(separator);
            }
            // A null element is written as the text null, as StringBuilder does.
            builder.append(types.get(i));
        }
        return builder.toString();
    }
}
