/*
 * Shows related articles as plain title rows, built fresh on each getView call. A tap reports the
 * article's id, title and type to the OnItemActionListener. setData replaces the list and redraws,
 * and the listener is read at tap time, so a listener set later still gets taps.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvalix.movie.data.bean.AboutArticleDynamicData;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles related to an article, by title; a tap opens one.
 */
public class RelatedArticleAdapter extends BaseAdapter {

    /** Told which article was tapped: its id, title and type (0 article, 1 movie list). */
    public interface OnItemActionListener {
        void onArticleClick(int relatedId, String relatedTitle, int type);
    }

    private final Context context;
    private final List<AboutArticleDynamicData> articles = new ArrayList<>();
    private OnItemActionListener listener;

    public RelatedArticleAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AboutArticleDynamicData> data) {
        articles.clear();
        // data must not be null, since addAll throws on it.
        articles.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AboutArticleDynamicData article = articles.get(position);
        // A new TextView is made for every call and convertView is ignored, so nothing from an
        // earlier row carries over.
        TextView view = new TextView(context);
        view.setPadding(24, 16, 24, 16);
        view.setText(article.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The title passed is the same one the row shows, read from the article
                    // captured at bind time.
                    listener.onArticleClick(article.getId(), article.getTitle(), article.getType());
                }
            }
        });
        return view;
    }
}
