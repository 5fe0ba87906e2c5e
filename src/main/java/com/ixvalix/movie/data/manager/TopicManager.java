/*
 * Builds the requests for circle topics and for theme topics with their opus and comments, posting
 * each through the ApiClient given at construction. Read requests name only an answer type. Topic
 * praise, opus publish and delete, theme-topic delete and opus-comment delete add a hook that
 * passes ids to a DataManager notify method once the answer arrives. The photo overload of
 * publishTopic prepares its media and movie ids and then calls the plain overload.
 */
package com.ixvalix.movie.data.manager;

import android.content.Context;

import com.ixvalix.common.utils.net.request.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.CreateTopicInfo;
import com.ixvalix.movie.data.bean.GroupTopicInfo;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.OpusData;
import com.ixvalix.movie.data.bean.OpusDataGroup;
import com.ixvalix.movie.data.bean.OpusDetailInfo;
import com.ixvalix.movie.data.bean.TopicDataEx;
import com.ixvalix.movie.data.bean.TopicMediaInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Topics, the posts in circles, and theme topics with their opus; DataManager's opus-change listeners
 * hear of each opus published or deleted, each comment deleted and each topic deleted once the server has it.
 */
public class TopicManager {

    private final ApiClient apiClient;
    private final DataManager dataManager;

    TopicManager(ApiClient apiClient, DataManager dataManager) {
        this.apiClient = apiClient;
        this.dataManager = dataManager;
    }

    /** Praises the topic, or takes the praise back; answers the topic with its new count. */
    public void praiseTopic(Context context, int requestId, ResultCallback callback, int authorId, final int topicId,
                            final boolean praise) {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicId);
        params.put("praise", praise);
        apiClient.post(requestId, callback, "topics/praise", params, GroupTopicInfo.class,
                new ApiClient.OnData<GroupTopicInfo>() {
                    @Override
                    public void onData(GroupTopicInfo data) {
                        // Listeners get the topic id and the state the caller asked for, not
                        // values read from the answer.
                        dataManager.notifyTopicPraiseChanged(topicId, praise);
                    }
                });
    }

    /**
     * Publishes a topic in the circle; type 0 text only, 1 with the links, 2 with the movies, 3 both.
     * Answers a CreateTopicInfo.
     */
    public boolean publishTopic(int requestId, ResultCallback callback, int groupId, String title, String content,
                                int type, List<TopicMediaInfo> links, List<Integer> movieIds) {
        // Media and movie ids are sent as JSON array strings inside the map, and a null list
        // becomes an empty array. For example, links null and movieIds [3, 8] send media [] and
        // movieIds [3,8].
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("title", title);
        params.put("content", content);
        params.put("type", type);
        params.put("media", gson.toJson(links == null ? new ArrayList<TopicMediaInfo>() : links));
        params.put("movieIds", gson.toJson(movieIds == null ? new ArrayList<Integer>() : movieIds));
        return apiClient.post(requestId, callback, "topics/publish", params, CreateTopicInfo.class, null);
    }

    /**
     * Publishes a topic with photos (type 1) and movies (2): each photo's file goes up with the topic,
     * as a data address. Returns false when a photo can't be read.
     */
    public boolean publishTopic(int requestId, ResultCallback callback, String title, int groupId, String content,
                                int type, ArrayList<TopicMediaInfo> photos, ArrayList<MovieInfo> movies) {
        // Each photo's mediaUrl is read as a local file path and replaced in place with a base64
        // data URL of the file's bytes. The photo objects belong to the caller and keep the new
        // URL. On the first unreadable file the method returns false without posting, and the
        // photos before it stay rewritten.
        if (photos != null) {
            for (TopicMediaInfo photo : photos) {
                try {
                    byte[] bytes = Files.readAllBytes(new File(photo.getMediaUrl()).toPath());
                    photo.setMediaUrl("data:image/jpeg;base64," + Base64.getEncoder().encodeToString(bytes));
                } catch (IOException e) {
                    return false;
                }
            }
        }
        List<Integer> movieIds = null;
        if (movies != null) {
            movieIds = new ArrayList<>();
            for (MovieInfo movie : movies) {
                // Each movie contributes the id from its intro info. A null list stays null, and
                // the plain overload then sends an empty array.
                movieIds.add(movie.getMovieIntroInfo().getId());
            }
        }
        // The plain overload takes groupId before title, which is the reverse of this method's
        // order.
        return publishTopic(requestId, callback, groupId, title, content, type, photos, movieIds);
    }

    /** Loads the theme topic with the first count of its opus; a missing topic fails with 17/18. */
    public boolean loadTopic(int requestId, ResultCallback callback, int topicId, int count) {
        // count limits how many opus come back with the topic; loadMoreOpus then continues the
        // paging from start.
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicId);
        params.put("count", count);
        return apiClient.post(requestId, callback, "themes/detail", params, TopicDataEx.class, null);
    }

    /** Loads the next page of the topic's opus, from start on. */
    public void loadMoreOpus(int requestId, ResultCallback callback, int topicId, int start, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicId);
        params.put("start", start);
        params.put("count", count);
        apiClient.post(requestId, callback, "themes/opus", params, OpusDataGroup.class, null);
    }

    /** Loads one opus with its latest commentCount comments. */
    public void loadOpusDetail(int requestId, ResultCallback callback, long opusId, int commentCount) {
        Map<String, Object> params = new HashMap<>();
        params.put("opusId", opusId);
        params.put("commentCount", commentCount);
        apiClient.post(requestId, callback, "opus/detail", params, OpusDetailInfo.class, null);
    }

    /** Comments on the opus; answers the new comment. */
    public boolean commentOpus(Context context, int requestId, ResultCallback callback, long opusId, String text) {
        Map<String, Object> params = new HashMap<>();
        params.put("opusId", opusId);
        params.put("content", text);
        // No hook is passed, so no DataManager listener is told of the new comment.
        return apiClient.post(requestId, callback, "opus/comment", params, CommentInfo.class, null);
    }

    /** Replies to a comment under an opus; answers the new comment. */
    public boolean replyComment(Context context, int requestId, ResultCallback callback, long commentId, String text) {
        Map<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("content", text);
        return apiClient.post(requestId, callback, "opus/reply", params, CommentInfo.class, null);
    }

    /** Praises the opus, or takes the praise back. */
    public boolean praiseOpus(Context context, int requestId, ResultCallback callback, int authorId, long opusId,
                              boolean praise) {
        Map<String, Object> params = new HashMap<>();
        params.put("opusId", opusId);
        params.put("praise", praise);
        // No answer type and no hook are passed, so a praise change is never announced.
        return apiClient.post(requestId, callback, "opus/praise", params, null, null);
    }

    /** Publishes the text as an opus of the theme topic; answers the new OpusData. */
    public boolean publishOpus(int requestId, ResultCallback callback, final int topicId, String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicId);
        params.put("content", content);
        return apiClient.post(requestId, callback, "themes/publish", params, OpusData.class,
                new ApiClient.OnData<OpusData>() {
                    @Override
                    public void onData(OpusData data) {
                        // Listeners get the topic id the caller passed together with the OpusData
                        // the server returned.
                        dataManager.notifyOpusPublished(topicId, data);
                    }
                });
    }

    public boolean deleteTopic(int requestId, ResultCallback callback, final int topicId) {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicId);
        return apiClient.post(requestId, callback, "themes/delete", params, null, new ApiClient.OnData<Object>() {
            @Override
            public void onData(Object data) {
                // The hook announces the topic id the caller passed; the answer data is not read.
                dataManager.notifyTopicDeleted(topicId);
            }
        });
    }

    public boolean deleteOpus(int requestId, ResultCallback callback, final long opusId) {
        Map<String, Object> params = new HashMap<>();
        params.put("opusId", opusId);
        return apiClient.post(requestId, callback, "opus/delete", params, null, new ApiClient.OnData<Object>() {
            @Override
            public void onData(Object data) {
                dataManager.notifyOpusDeleted(opusId);
            }
        });
    }

    /** Deletes the user's own comment under an opus; the server answers the opus it was under. */
    public boolean deleteComment(int requestId, ResultCallback callback, final long commentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        return apiClient.post(requestId, callback, "opus/comments/delete", params, JsonObject.class,
                new ApiClient.OnData<JsonObject>() {
                    @Override
                    public void onData(JsonObject data) {
                        // The opus id comes from the answer's opusId field, read as a long; the
                        // comment id is the one the caller passed.
                        dataManager.notifyOpusSubCommentDeleted(data.get("opusId").getAsLong(), commentId);
                    }
                });
    }

    public void removeCallback(Object callback) {
        apiClient.removeCallback(callback);
    }

    /**
     * Has the same effect as removeCallback.
     */
    public void unregister(Object callback) {
        removeCallback(callback);
    }
}
