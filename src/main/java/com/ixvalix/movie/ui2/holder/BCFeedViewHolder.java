/*
 * Binds one BCFeedModel to a BCFeedView taken from the row container. Each bind sets the feed
 * data, creates the view and installs a click handler. The click handler records the click,
 * reports it through BCManager and opens the detail screen. A show event is tracked once per
 * model, while a show is reported to BCManager on every bind.
 */
package com.ixvalix.movie.ui2.holder;

import android.view.View;
import android.view.ViewGroup;

import cn.zenvabex.bc.activities.BCDetailActivity;
import cn.zenvabex.bc.manager.BCManager;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.view.BCFeedView;
import cn.zenvabex.bc.view.BCView;

import com.ixvalix.movie.data.manager.EventTracker;
import com.ixvalix.movie.ui2.recommend.adapter.BannerStateHolder;
import com.ixvalix.movie.ui2.recommend.listener.ItemEventListener;
import com.ixvalix.movie.ui2.recommend.listener.ItemStateCallback;
import com.ixvalix.movie.ui2.model.BCFeedModel;

/**
 * bc feed view holder
 */
public class BCFeedViewHolder extends BaseViewHolder<BCFeedModel> {

    private BCFeedView feedView;

    public BCFeedViewHolder(View itemView) {
        super(itemView);
        // the first view is feed view
        this.feedView = (BCFeedView) ((ViewGroup) itemView).getChildAt(0);
    }


    @Override
    public void bindData(BCFeedModel data, int dataPos, BannerStateHolder stateHolder,
                         ItemEventListener listener, ItemStateCallback stateCallback) {

        feedView.setData(data.getData());
        // create() runs after setData on every bind, so a recycled holder is rebuilt for the new
        // model's data.
        feedView.create();
        feedView.setCustomerClickListener(new BCView.OnCustomerClickListener() {
            @Override
            public void onCustomerClick(final BCData data) {
                // The position comes from the BCData passed to the callback, not from the model
                // bound here.
                EventTracker.trackEvent(itemView.getContext(), "Baichuan_DSP_hotTab_click", "position", String.valueOf(data.position));
                BCManager.getInstance(itemView.getContext()).uploadClickOrShow(data, false);
                BCDetailActivity.launch(itemView.getContext(), data, null, null);
            }
        });

        // The shown flag lives on the model, so rebinding the same model, for example after
        // scrolling back, does not repeat the show event.
        if (!data.isShown()) {
            data.setShown(true);
            EventTracker.trackEvent(itemView.getContext(), "Baichuan_DSP_hotTab_show", "position", String.valueOf(data.getData().position));
        }

        // Unlike the tracked event above, this report runs on every bind.
        BCManager.getInstance(itemView.getContext()).uploadClickOrShow(data.getData(), true);
    }

}
