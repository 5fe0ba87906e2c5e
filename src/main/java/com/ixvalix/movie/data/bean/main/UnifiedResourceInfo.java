/*
 * A home-feed row with an id, a template type, a title and subtitle, image urls and the
 * MessageNotifyInfo that a tap acts on. It has getters only. layoutType passes the row to
 * ViewTypeFactory.getResourceType, so the factory, not this class, turns the row into a view type.
 */
package com.ixvalix.movie.data.bean.main;

import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.data.bean.MessageNotifyInfo;
import com.ixvalix.movie.ui2.factory.ViewTypeFactory;

import java.util.List;

/**
 * A resource row of the home feed (an article, a list, a theme, a movie set...) drawn by the
 * template that templateType names, with what a tap opens.
 */
public class UnifiedResourceInfo extends BaseInfo implements Visitable {

    private int id;
    private int templateType;
    private String title;
    private String subTitle;
    private List<String> imgList;
    private MessageNotifyInfo actParam;

    public int getId() {
        return id;
    }

    public int getTemplateType() {
        return templateType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public MessageNotifyInfo getActParam() {
        return actParam;
    }

    /**
     * The factory's getResourceType overload for this class gives the answer, so each kind of row
     * has its own method in the factory.
     */
    @Override
    public int layoutType(ViewTypeFactory factory) {
        return factory.getResourceType(this);
    }
}
