/*
 * Shows each AlbumItem's original file in a square ImageView built in code, about a quarter of the
 * RecyclerView's width. The tapped position is reported through Listener.shareAlbum, and setPhotos
 * copies the list and refreshes.
 */
package com.ixvalix.movie.ui2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.ui2.ablum.AlbumItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos picked for a topic, square cells; a tap opens the photos from that one.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener {
        void shareAlbum(int position);
    }

    private final Context context;
    private final List<AlbumItem> photos = new ArrayList<>();
    private Listener listener;

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPhotos(List<AlbumItem> list) {
        photos.clear();
        // list must not be null, since addAll is called on it directly.
        photos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // The side is fixed when the holder is created: a 1080 px wide parent gives 270 px cells.
        // Before layout the width is 0, so both sides fall back to WRAP_CONTENT.
        int side = parent.getWidth() > 0 ? parent.getWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Loads the original path, not previewPath.
        ImageLoader.loadImage(context, (ImageView) holder.itemView, photos.get(position).getOriginalPath());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than captured at bind, so it follows
                    // items that have moved since.
                    listener.shareAlbum(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }
}
