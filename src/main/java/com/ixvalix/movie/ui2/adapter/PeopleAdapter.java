/*
 * Inflates item_circle_people for each UserInfo and finds the avatar and name views once per
 * holder. Each bind sets the nickname text and loads the avatar from the portrait URL. A tap
 * reports the user's id and nickname to the listener, which is read at tap time.
 */
package com.ixvalix.movie.ui2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of users, avatar over nickname.
 */
public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.Holder> {

    public interface OnPeopleClickListener {
        void onPeopleClick(int userId, String userName);
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * Looked up once in the holder so binding does not call findViewById on every scroll.
         */
        final ImageView avatar;
        final TextView name;

        Holder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.user_avatar);
            name = (TextView) view.findViewById(R.id.user_name);
        }
    }

    private final Context context;
    private final List<UserInfo> users = new ArrayList<>();
    private OnPeopleClickListener listener;

    public PeopleAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<UserInfo> data) {
        // Replaces the whole list. data must not be null, because addAll is called on it directly
        // and would throw.
        users.clear();
        users.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnPeopleClickListener(OnPeopleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_circle_people, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final UserInfo user = users.get(position);
        holder.name.setText(user.getNickName());
        // Called on every bind, including for recycled holders.
        ImageLoader.loadImage(context, holder.avatar, user.getPortraitUrl());
        // The listener captures this bind's user, so a recycled holder reports the user it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPeopleClick(user.getUserId(), user.getNickName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
