/*
 * A row passes itself to a ViewTypeFactory, which returns the row's int view type.
 */
package com.ixvalix.movie.data.bean.main;

import com.ixvalix.movie.ui2.factory.ViewTypeFactory;

/**
 * A row of the home feed: it names its view type through the factory.
 */
public interface Visitable {

    int layoutType(ViewTypeFactory factory);
}
