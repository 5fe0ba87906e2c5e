/*
 * Base for RecyclerView adapters that report item taps: a subclass calls bindItemClick for each
 * holder, and a tap then calls the one listener with the tapped view and the holder's current
 * position.
 */
package com.ixvalix.common.component.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A RecyclerView adapter that tells a listener which item was tapped.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Makes the holder's view report taps on it to the listener. */
    protected void bindItemClick(final VH holder) {
        // Call once per holder, for example when it is created; calling again replaces the
        // listener on its view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at tap time, so it follows moves; for a removed item it
                    // is RecyclerView.NO_POSITION, which is -1.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }
}
