/*
 * Shows UserInfo items in a RecyclerView, each as its portrait, loaded from a URL, above its
 * nickname. setData replaces the whole list and redraws it; tap handling comes from
 * BaseRecyclerAdapter through bindItemClick.
 */
package com.ixvalix.movie.ui2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalix.common.component.recycler.BaseRecyclerAdapter;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Users as avatars over their nicknames.
 */
public class UserAvatarAdapter extends BaseRecyclerAdapter<UserAvatarAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        Holder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    private final Context context;
    private final List<UserInfo> users = new ArrayList<>();

    public UserAvatarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the items, so the caller's list can change afterwards without changing what is shown.
     */
    public void setData(List<UserInfo> data) {
        users.clear();
        users.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_card_user, parent, false));
        // Called once for each created holder, not on each bind; what it wires is defined in
        // BaseRecyclerAdapter.
        bindItemClick(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UserInfo user = users.get(position);
        holder.name.setText(user.getNickName());
        // Loaded on every bind, since a holder is reused for other positions and must show this
        // position's portrait.
        ImageLoader.loadImage(context, holder.avatar, user.getPortraitUrl());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
