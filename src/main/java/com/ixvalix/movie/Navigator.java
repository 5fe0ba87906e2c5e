package com.ixvalix.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvalix.movie.data.bean.UserInfo;
import com.ixvalix.movie.ui.movies.PersonDetailActivity;
import com.ixvalix.movie.ui.settings.BindUserActivity;

/**
 * The app's router: opens the screen that shows a thing, with the extras that screen reads.
 * Screens not yet in the build are named by class name.
 */
public class Navigator {

    private static final String MOVIE_DETAIL = "com.ixvalix.movie.ui.movies.MovieDetailActivity";
    private static final String MOVIE_CRITIC = "com.ixvalix.movie.ui.movies.MovieCriticActivity";
    private static final String THEME_TOPIC = "com.ixvalix.movie.ui.topic.ThemeTopicActivity";

    public static void openMovieDetail(Context context, int movieId) {
        Intent intent = new Intent().setClassName(context, MOVIE_DETAIL);
        intent.putExtra("movieId", movieId);
        start(context, intent);
    }

    public static void openMovieDetail(Context context, int movieId, int fr) {
        Intent intent = new Intent().setClassName(context, MOVIE_DETAIL);
        intent.putExtra("movieId", movieId);
        intent.putExtra("fr", fr);
        start(context, intent);
    }

    public static void openDetailPage(Context context, int movieId, String from) {
        openMovieDetail(context, movieId);
    }

    public static void openPersonDetail(Context context, int personId) {
        Intent intent = new Intent(context, PersonDetailActivity.class);
        intent.putExtra("personId", personId);
        start(context, intent);
    }

    /** An article (type 0 a review, 1 a movie list). */
    private static void openCritic(Context context, int articleId, int type) {
        Intent intent = new Intent().setClassName(context, MOVIE_CRITIC);
        intent.putExtra("articleId", articleId);
        intent.putExtra("type", type);
        start(context, intent);
    }

    public static void openArticlePage(Context context, int articleId) {
        openCritic(context, articleId, 0);
    }

    public static void openListPage(Context context, int listId, String from) {
        openCritic(context, listId, 1);
    }

    public static void openTopicPage(Context context, int topicId) {
        Intent intent = new Intent().setClassName(context, THEME_TOPIC);
        intent.putExtra("topicId", topicId);
        start(context, intent);
    }

    /** An event is a theme topic. */
    public static void openEventPage(Context context, int eventId) {
        openTopicPage(context, eventId);
    }

    public static void openWebPage(Context context, String url) {
        Intent intent = new Intent(context, MovieWebActivity.class);
        intent.putExtra("url", url);
        start(context, intent);
    }

    /** Asks the user to confirm binding a phone that the given account uses; RESULT_OK confirms. */
    public static void startBindUserActivity(Activity activity, int requestCode, UserInfo userInfo) {
        Intent intent = new Intent(activity, BindUserActivity.class);
        intent.putExtra("userInfo", userInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
