/*
 * Carries one BCData item together with a flag telling whether its show event has been tracked.
 * layoutType asks the factory for the feed type, which leads to a BCFeedViewHolder. That holder
 * sets the flag after its first show event.
 */
package com.ixvalix.movie.ui2.model;

import cn.zenvabex.bc.model.BCData;

import com.ixvalix.movie.data.bean.main.Visitable;
import com.ixvalix.movie.ui2.factory.ViewTypeFactory;

/**
 * bc feed view model
 */
public class BCFeedModel implements Visitable {

    private BCData data;
    private boolean shown;

    public void setData(BCData data) {
        this.data = data;
    }

    public BCData getData() {
        return data;
    }

    @Override
    public int layoutType(ViewTypeFactory factory) {
        return factory.getFeedType();
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

}
