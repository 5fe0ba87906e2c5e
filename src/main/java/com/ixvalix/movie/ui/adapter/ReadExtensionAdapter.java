/*
 * Binds further-reading items to plain TextView rows in a RecyclerView, each showing the item's
 * title. A tap hands the item's act param, a MessageNotifyInfo, to the OnItemClickListener, which
 * decides what to open. setData replaces the items and redraws, and the listener is read at tap
 * time.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalix.movie.data.bean.MessageNotifyInfo;
import com.ixvalix.movie.data.bean.ReadExtensionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The further-reading cards of an article, in a row; a tap opens the card's page.
 */
public class ReadExtensionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told of the page that the tapped card opens. */
    public interface OnItemClickListener {
        void onItemClick(MessageNotifyInfo info);
    }

    private final Context context;
    private final List<ReadExtensionInfo> items = new ArrayList<>();
    private OnItemClickListener listener;

    public ReadExtensionAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ReadExtensionInfo> data) {
        items.clear();
        // data must not be null, since addAll throws on it.
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setPadding(24, 16, 24, 16);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves as the
        // holder, and the TextView is reached through itemView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ReadExtensionInfo item = items.get(position);
        ((TextView) holder.itemView).setText(item.getTitle());
        // Each bind sets a new listener, so a recycled view always taps through to the item it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item.getActParam());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
