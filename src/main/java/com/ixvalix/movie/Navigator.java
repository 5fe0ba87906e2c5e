/*
 * Builds an Intent for the target activity with the extra keys that screen reads, then launches it
 * through start. start adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. The many
 * overloads fold into a few paths: articles and movie lists go to MovieCriticActivity by type,
 * topics and events to ThemeTopicActivity, and user pages to UserDetailActivity2. Movie sub-pages
 * and opus pages go to the web screen with a url built from api_base_url. Image lists go to the
 * system viewer, and a few methods only show a toast.
 */
package com.ixvalix.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.GradeListBean;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.UserInfo;
import com.ixvalix.movie.data.bean.UserOperateInfo;
import com.ixvalix.movie.helper.FirstRunChecker;
import com.ixvalix.movie.ui.main.MainActivity;
import com.ixvalix.movie.ui.main.MovieSetMoviesActivity2;
import com.ixvalix.movie.ui.movies.MovieCriticActivity;
import com.ixvalix.movie.ui.movies.MovieDetailActivity;
import com.ixvalix.movie.ui.movies.MovieMarkActivity;
import com.ixvalix.movie.ui.movies.MovieSrcActivity2;
import com.ixvalix.movie.ui.movies.PersonDetailActivity;
import com.ixvalix.movie.ui.settings.BindUserActivity;
import com.ixvalix.movie.ui.topic.ThemeTopicActivity;
import com.ixvalix.movie.ui2.OperateHelper;
import com.ixvalix.movie.ui2.circle.AllCircleListActivity;
import com.ixvalix.movie.ui2.circle.CircleActivity;
import com.ixvalix.movie.ui2.movie.CollectionMovieActivity;
import com.ixvalix.movie.ui2.movie.moviecard.MovieCardActivity;
import com.ixvalix.movie.ui2.user.UserDetailActivity2;
import com.ixvalix.movie.ui2.user.UserListActivity;
import com.ixvalix.movie.util.ListCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's router: opens the screen that shows a thing, with the extras that screen reads.
 */
public class Navigator {

    /**
     * Puts only "movieId"; the three-argument overload adds "fr" for the source.
     */
    public static void openMovieDetail(Context context, int movieId) {
        Intent intent = new Intent(context, MovieDetailActivity.class);
        intent.putExtra("movieId", movieId);
        start(context, intent);
    }

    public static void openMovieDetail(Context context, int movieId, int fr) {
        Intent intent = new Intent(context, MovieDetailActivity.class);
        intent.putExtra("movieId", movieId);
        intent.putExtra("fr", fr);
        start(context, intent);
    }

    /**
     * Opens the same screen as openMovieDetail(context, movieId).
     */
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
        Intent intent = new Intent(context, MovieCriticActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("type", type);
        start(context, intent);
    }

    public static void openArticlePage(Context context, int articleId) {
        openCritic(context, articleId, 0);
    }

    public static void openArticlePage(Context context, int articleId, String from) {
        openCritic(context, articleId, 0);
    }

    public static void openReview(Context context, int articleId) {
        openCritic(context, articleId, 0);
    }

    /** A movie list ("YD" article). */
    public static void openYdArticlePage(Context context, int articleId, String from) {
        openCritic(context, articleId, 1);
    }

    /**
     * Puts type 1 and fr directly instead of calling openCritic, which has no fr parameter.
     */
    public static void openYdArticle(Context context, int articleId, int fr, String title) {
        Intent intent = new Intent(context, MovieCriticActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("type", 1);
        intent.putExtra("fr", fr);
        start(context, intent);
    }

    /**
     * A message of actType 2 arrives here with from set to null.
     */
    public static void openListPage(Context context, int listId, String from) {
        openCritic(context, listId, 1);
    }

    public static void openTopicPage(Context context, int topicId) {
        openTopicPage(context, topicId, null);
    }

    /** A theme topic with the theme's page (null: none) shown above its opus. */
    public static void openTopicPage(Context context, int topicId, String themeUrl) {
        // themeUrl is put even when null, so the extra is present but holds null.
        Intent intent = new Intent(context, ThemeTopicActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("themeUrl", themeUrl);
        start(context, intent);
    }

    /** An event is a theme topic. */
    public static void openEventPage(Context context, int eventId) {
        // The event id travels as the topic id, so events and topics share ThemeTopicActivity's
        // "topicId" extra.
        openTopicPage(context, eventId);
    }

    public static void openEventPage(Context context, int eventId, String themeUrl) {
        openTopicPage(context, eventId, themeUrl);
    }

    public static void openWebPage(Context context, String url) {
        // MessageNotifyHandler's type 4 passes its actValue here without parsing it.
        Intent intent = new Intent(context, MovieWebActivity.class);
        intent.putExtra("url", url);
        start(context, intent);
    }

    /** A user's page. */
    public static void openUserPage(Context context, int userId) {
        // Every user-page overload below ends here, passing only userId.
        Intent intent = new Intent(context, UserDetailActivity2.class);
        intent.putExtra("userId", userId);
        start(context, intent);
    }

    /** A user's page opened from a list; event names the list for statistics. */
    public static void openUserPage(Context context, int userId, String event) {
        openUserPage(context, userId);
    }

    public static void openPersonalPage(Context context, int userId) {
        openUserPage(context, userId);
    }

    public static void openUserPageWithEvent(Context context, int userId, String event) {
        openUserPage(context, userId);
    }

    /** An author's (KOL's) page. */
    public static void openKolPage(Context context, int userId) {
        openUserPage(context, userId);
    }

    public static void openUserDetail(Context context, int userId) {
        openUserPage(context, userId);
    }

    /** The follows (type 6) or the fans (type 3) of a user. */
    public static void openUserList(Context context, String title, int type, int userId, int fr, int tab) {
        // All five values go as extras, and the same screen serves both lists, told apart by type.
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("userId", userId);
        intent.putExtra("fr", fr);
        intent.putExtra("tab", tab);
        start(context, intent);
    }

    /** The movies another user has marked. */
    public static void openUserMovieRecord(Context context, int userId) {
        Intent intent = new Intent(context, CollectionMovieActivity.class);
        intent.putExtra("pageIndex", 1);
        intent.putExtra("userId", userId);
        start(context, intent);
    }

    /** Asks the user to confirm binding a phone that the given account uses; RESULT_OK confirms. */
    public static void startBindUserActivity(Activity activity, int requestCode, UserInfo userInfo) {
        // Uses startActivityForResult, so it needs an Activity rather than a Context; userInfo
        // travels as an extra, so UserInfo must be Parcelable or Serializable.
        Intent intent = new Intent(activity, BindUserActivity.class);
        intent.putExtra("userInfo", userInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    /** A circle's page; fr 1 from a topic, 2 from subscriptions, 3 from a movie. */
    public static void openGroupDetail(Context context, int groupId, String title, int fr) {
        Intent intent = new Intent(context, CircleActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("title", title);
        intent.putExtra("fr", fr);
        start(context, intent);
    }

    /** A topic opened from a list; source 101 the all tab, 102 the featured tab of a circle. */
    public static void openTopicDetail(Context context, int topicId, int source) {
        // The source goes under "fr", the key the other openers use for the origin.
        Intent intent = new Intent(context, ThemeTopicActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("fr", source);
        start(context, intent);
    }

    /** A pinned topic. */
    public static void openTopTopic(Context context, int topicId) {
        openTopicPage(context, topicId);
    }

    /** The comments are on the topic's page. */
    public static void openTopicComments(Context context, int topicId) {
        openTopicPage(context, topicId);
    }

    public static void openUserHome(Context context, int userId) {
        openUserPage(context, userId);
    }

    /** A topic; showShare asks its page to offer sharing (after publishing it). */
    public static void openTopic(Context context, int topicId, boolean showShare) {
        // Puts only the topic id and the share flag, with no themeUrl.
        Intent intent = new Intent(context, ThemeTopicActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("isShowShareDialog", showShare);
        start(context, intent);
    }

    /** An opus alone, on the web. */
    public static void openOpusDetail(Context context, long opusId) {
        // No slash is added, so api_base_url's own trailing character separates the path; e.g. a
        // base ending in "/" and id 57 gives ".../page/opus-57".
        openWebPage(context, context.getString(R.string.api_base_url) + "page/opus-" + opusId);
    }

    /** The points a user's action earned, in a toast. */
    public static void showOperateResult(Context context, UserOperateInfo info) {
        // info must not be null, since both its intro and rule value are read.
        Toast.makeText(context, info.getOperateIntro() + " +" + info.getRuleValue(), Toast.LENGTH_SHORT).show();
    }

    public static void openTopic(Context context, int topicId) {
        openTopicPage(context, topicId);
    }

    public static void openTopic(Context context, int topicId, String from) {
        openTopicPage(context, topicId);
    }

    public static void openWebView(Context context, String url) {
        openWebPage(context, url);
    }

    /** The photos that ListCache saved under cacheFile, from the one at position. */
    public static void openAlbumShare(Context context, String cacheFile, int position) {
        // A null list, or a position at or past its end (e.g. 3 for a list of 3), opens nothing.
        ArrayList<String> paths = new ListCache<String>().load(cacheFile);
        if (paths != null && position < paths.size()) {
            openImageViewer(context, paths, position);
        }
    }

    /** The image at index, in the system's image viewer. */
    public static void openImageViewer(Context context, ArrayList<String> images, int index) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(images.get(index)), "image/*");
        start(context, intent);
    }

    public static void openImagePreview(Context context, ArrayList<String> images, int index) {
        openImageViewer(context, images, index);
    }

    /** The "already seen" card of the movie, with the user's rating, comment and seen counts. */
    public static void openAlreadySeeShare(Context context, int movieId, MovieInfo movieInfo, boolean share, int point,
                                           String comment, int yearNum, int totalNum, boolean enterCard) {
        // The movie goes under "MovieInfo" beside its separate id, and yearNum and totalNum become
        // alreadySeeNumCurYear and alreadySeeNum.
        Intent intent = new Intent(context, MovieCardActivity.class);
        intent.putExtra("movieId", movieId);
        intent.putExtra("MovieInfo", movieInfo);
        intent.putExtra("isShare", share);
        intent.putExtra("point", point);
        intent.putExtra("comment", comment);
        intent.putExtra("alreadySeeNumCurYear", yearNum);
        intent.putExtra("alreadySeeNum", totalNum);
        intent.putExtra("enterCard", enterCard);
        start(context, intent);
    }

    /** A movie's comments are on its page. */
    public static void openCommentDetail(Context context, int category, MovieInfo movieInfo, CommentInfo commentInfo) {
        // movieInfo must carry a MovieIntroInfo, whose id picks the movie page.
        openMovieDetail(context, movieInfo.getMovieIntroInfo().getId());
    }

    public static void openCommentList(Context context, int category, MovieInfo movieInfo, int type) {
        openMovieDetail(context, movieInfo.getMovieIntroInfo().getId());
    }

    public static void openUserProfile(Context context, int userId) {
        openUserPage(context, userId);
    }

    /** A page of the movie that the app shows on the web: its videos, news, cast or articles. */
    private static void openMoviePage(Context context, int movieId, String part) {
        // Builds api_base_url + "page/movie-" + id + "-" + part; e.g. id 10 with "news" ends in
        // "page/movie-10-news".
        openWebPage(context, context.getString(R.string.api_base_url) + "page/movie-" + movieId + "-" + part);
    }

    public static void openMovieVideos(Context context, int movieId, int tab) {
        openMoviePage(context, movieId, "videos");
    }

    public static void openMovieNews(Context context, int movieId, int tab, MovieInfo movieInfo) {
        openMoviePage(context, movieId, "news");
    }

    public static void openMovieRoles(Context context, MovieInfo movieInfo, int movieId) {
        openMoviePage(context, movieId, "roles");
    }

    public static void openMovieArticles(Context context, MovieInfo movieInfo, boolean hotMovie) {
        // With no separate id parameter, the id is taken from movieInfo's intro.
        openMoviePage(context, movieInfo.getMovieIntroInfo().getId(), "articles");
    }

    public static void openStillBrowser(Context context, List<String> images, int position, ArrayList<String> descs,
                                        int movieId, boolean showDesc) {
        // The List is copied into an ArrayList for openImageViewer, and a negative position is
        // raised to 0, so -1 shows the first image.
        openImageViewer(context, new ArrayList<String>(images), Math.max(0, position));
    }

    public static void openPosterBrowser(Context context, ArrayList<String> images, int position, int type, int movieId) {
        openImageViewer(context, images, position);
    }

    /** The movie's play sources. */
    public static void openMovieMenu(Context context, MovieInfo movieInfo) {
        // Both the intro and the play-source list come from movieInfo, with fr fixed at 5.
        Intent intent = new Intent(context, MovieSrcActivity2.class);
        intent.putExtra("movie", movieInfo.getMovieIntroInfo());
        intent.putExtra("movieSrcs", movieInfo.getPlaySourceList());
        intent.putExtra("fr", 5);
        start(context, intent);
    }

    /** The rating and comment editor of a seen movie; the result comes back to the activity. */
    public static void openMovieMark(Activity activity, int movieId, MovieInfo movieInfo, int requestCode) {
        // Started for a result, so the rating comes back to activity's onActivityResult under
        // requestCode.
        Intent intent = new Intent(activity, MovieMarkActivity.class);
        intent.putExtra("movieId", movieId);
        intent.putExtra("movie", movieInfo.getMovieIntroInfo());
        activity.startActivityForResult(intent, requestCode);
    }

    /** After a "want to see" mark: the points it earned. */
    public static void showMarkScoreTip(Context context, int markState, int movieId, MovieInfo movieInfo,
                                        UserOperateInfo userOperate) {
        // A toast appears only for markState 1 with a positive rule value; e.g. value 5 shows
        // "+5", while value 0 or a null userOperate shows nothing.
        if (markState == 1 && userOperate != null && userOperate.getRuleValue() > 0) {
            Toast.makeText(context, "想看 +" + userOperate.getRuleValue() + "积分", Toast.LENGTH_SHORT).show();
        }
    }

    /** Tells the user the grade reached, by level and name. */
    public static void showLevelUpgrade(Context context, GradeListBean.Grade grade) {
        // grade must not be null, since its level and name form the message.
        Toast.makeText(context, "恭喜升级到Lv" + grade.getGrade() + " " + grade.getName(), Toast.LENGTH_SHORT).show();
    }

    /** Once per kind of page, on leaving it without a comment: invites one next time. */
    public static void showExitGuide(Context context, int type) {
        // The key is built per type, e.g. type 2 gives "exit_guide_2", so FirstRunChecker tracks
        // each kind of page on its own.
        if (FirstRunChecker.isFirstTime("exit_guide_" + type)) {
            Toast.makeText(context, "看过了？下次写下你的评论吧", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openArticle(Context context, int articleId, int fr, String url) {
        // Like openCritic with type 0, but it also puts fr and the article's url.
        Intent intent = new Intent(context, MovieCriticActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("type", 0);
        intent.putExtra("fr", fr);
        intent.putExtra("url", url);
        start(context, intent);
    }

    public static void openArticleDetail(Context context, int articleId, String from) {
        openCritic(context, articleId, 0);
    }

    public static void openMovieSetDetail(Context context, int movieSetId, String from) {
        Intent intent = new Intent(context, MovieSetMoviesActivity2.class);
        intent.putExtra("movieSetId", movieSetId);
        start(context, intent);
    }

    public static void openCommentShare(Context context, int category, MovieInfo movieInfo, CommentInfo commentInfo) {
        openCommentDetail(context, category, movieInfo, commentInfo);
    }

    /** A comment of a movie is on the movie's page; other resources have no comment page. */
    public static void openCommentDetail(Context context, int category, BaseInfo resource, CommentInfo commentInfo) {
        // Any other BaseInfo subclass, or null, opens nothing.
        if (resource instanceof MovieInfo) {
            openCommentDetail(context, category, (MovieInfo) resource, commentInfo);
        }
    }

    public static void openCommentList(Context context, int category, BaseInfo resource) {
        // Goes through openResourceCommentList with type 0, which opens only for a MovieInfo.
        openResourceCommentList(context, category, resource, 0);
    }

    /** The points an operation earned, in a toast. */
    public static void showOperateToast(Activity activity, UserOperateInfo operateInfo) {
        OperateHelper.handleOperate(activity, operateInfo);
    }

    /** Back to the main screen at the tab, when the page was opened with no main screen under it. */
    public static void returnToMain(Activity activity, int tab) {
        // A null current activity means no main screen was registered through setMainActivity, or
        // it was cleared, e.g. by exitApp. The activity's application must be a MovieApplication,
        // or the cast throws.
        if (((MovieApplication) activity.getApplication()).getCurrentActivity() == null) {
            start(activity, new Intent(activity, MainActivity.class).putExtra("tab", tab));
        }
    }

    public static void openResourceCommentList(Context context, int category, BaseInfo resource, int type) {
        if (resource instanceof MovieInfo) {
            openCommentList(context, category, (MovieInfo) resource, type);
        }
    }

    /** All the circles. */
    public static void openGroupSquare(Context context) {
        start(context, new Intent(context, AllCircleListActivity.class));
    }

    private static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context such
        // as the application, while a screen started from an Activity joins that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
