/*
 * Binds a ColumnInfo to a column heading: its title, plus a "more" link that routes through
 * MessageRouter to the column's actParam.
 */
package com.ixvalix.movie.ui2.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixvalix.movie.MessageRouter;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.main.ColumnInfo;
import com.ixvalix.movie.ui2.recommend.adapter.BannerStateHolder;
import com.ixvalix.movie.ui2.recommend.listener.ItemEventListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemStateCallback;

/**
 * A column's head: its title, and "more" when the column names what that opens.
 */
public class TopViewHolder extends BaseViewHolder<ColumnInfo> {

    private final TextView title;
    private final TextView more;

    public TopViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.column_title);
        more = (TextView) itemView.findViewById(R.id.column_more);
    }

    @Override
    public void bindData(final ColumnInfo data, int dataPos, BannerStateHolder stateHolder,
                         ItemEventListener listener, ItemStateCallback stateCallback) {
        title.setText(data.getTitle());
        // Hidden when actParam is null, so a tap can reach the router only when there is somewhere
        // to go.
        more.setVisibility(data.getActParam() != null ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind and holds this column, so a reused heading routes to
        // the column it now shows.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the view's context to Activity for the router.
                MessageRouter.route((Activity) v.getContext(), data.getActParam());
            }
        });
    }
}
