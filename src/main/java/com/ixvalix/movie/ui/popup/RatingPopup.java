/*
 * Builds a TextView from the movie's intro, wraps it in a PopupWindow sized to the text, and drops
 * it below the anchor view; a tap on the text closes it.
 */
package com.ixvalix.movie.ui.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.MovieIntroInfo;

/**
 * The movie's rating explained, under the rating that was tapped, until it is tapped away.
 */
public class RatingPopup {

    public static void show(Activity activity, View anchor, MovieInfo movieInfo) {
        MovieIntroInfo intro = movieInfo.getMovieIntroInfo();
        TextView textView = new TextView(activity);
        // Padding is in raw pixels and is not scaled by screen density.
        textView.setPadding(24, 16, 24, 16);
        textView.setBackgroundColor(0xEE333333);
        textView.setTextColor(0xFFFFFFFF);
        // The heat intro goes on a second line only when it is non-empty, so an empty intro leaves
        // no trailing newline.
        textView.setText(intro.getHeatRatingStr()
                + (TextUtils.isEmpty(intro.getHeatValueIntro()) ? "" : "\n" + intro.getHeatValueIntro()));
        final PopupWindow popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Shown just below the anchor and aligned with its left edge.
        popupWindow.showAsDropDown(anchor);
    }
}
