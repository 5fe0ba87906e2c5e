/*
 * Holds a column's id, title and actParam target, and serves as a Visitable row of a list.
 */
package com.ixvalix.movie.data.bean.main;

import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.data.bean.MessageNotifyInfo;
import com.ixvalix.movie.ui2.factory.ViewTypeFactory;

/**
 * A column: a titled section of a list, with what its "more" opens.
 */
public class ColumnInfo extends BaseInfo implements Visitable {

    private int id;
    private String title;
    private MessageNotifyInfo actParam;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public MessageNotifyInfo getActParam() {
        return actParam;
    }

    @Override
    public int layoutType(ViewTypeFactory factory) {
        // Passes itself to the factory, unlike the banner, movie and topic rows, so the view type
        // can depend on this column's own fields.
        return factory.getColumnType(this);
    }
}
