/*
 * Builds an in-memory movie table from the seed's "content" movies, each deep-copied and merged
 * with its "movieDetail" entry, and registers handlers for details, comments, marks and movie
 * sets. Comments live in one list, newest first, with replies nested one level under their top
 * comment; every id comes from a single counter, find searches both levels, and reply always
 * attaches to the top comment while replyTo records the user being answered. Per-user state
 * (wants, seen marks with rating and date, collected sets) is keyed by user id and read back
 * through personal, seenData and the public test accessors. onMovie and onComment check the
 * session and the target before they run an Action, answering 401 or 18, and because every handler
 * synchronizes on this object, the nested synchronized calls re-enter the same lock. A movie whose
 * id is in bareDetails loses statData and personalizedData from its detail answer.
 */
package com.ixvalix.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's movie detail API under /api/movies and /api/comments: a seeded movie
 * ("content" movies, with their details under "movieDetail"), its comments, replies and praises,
 * the user's "want to see" mark, seen mark with a rating, and the movie sets. Not the real server.
 */
public class MovieApi {

    /** One comment (or reply) as the server keeps it; replyTo is the user a reply answers, 0 if none. */
    public static class Comment {
        public long id;
        public int movieId;
        public long parentId;
        public int userId;
        public int replyTo;
        public String text;
        public int points;
        public final Set<Integer> praisedBy = new HashSet<>();
        public final List<Comment> replies = new ArrayList<>();
    }

    /** A user's seen mark of a movie. */
    public static class Seen {
        public int points;
        public String comment;
        public String time;
    }

    private final StubServer server;
    private final Map<Integer, JsonObject> movies = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<Integer, Set<Integer>> wants = new HashMap<>();
    private final Map<Integer, Map<Integer, Seen>> seen = new HashMap<>();
    private final Map<Integer, Set<Integer>> collectedSets = new HashMap<>();
    private long nextCommentId = 1;
    /** Movies whose detail comes without its stat and personalized data (for tests). */
    public final Set<Integer> bareDetails = ConcurrentHashMap.newKeySet();

    MovieApi(StubServer server) {
        this.server = server;
        JsonObject details = server.seed.getAsJsonObject("movieDetail");
        for (JsonElement element : server.seed.getAsJsonObject("content").getAsJsonArray("movies")) {
            JsonObject movie = element.getAsJsonObject().deepCopy();
            String id = movie.get("id").getAsString();
            if (details != null && details.has(id)) {
                for (Map.Entry<String, JsonElement> entry : details.getAsJsonObject(id).entrySet()) {
                    movie.add(entry.getKey(), entry.getValue());
                }
            }
            movies.put(movie.get("id").getAsInt(), movie);
        }
        server.handle("/api/movies/detail", this::detail);
        server.handle("/api/movies/comments", this::movieComments);
        server.handle("/api/movies/recommend", this::recommend);
        server.handle("/api/movies/sets", this::sets);
        server.handle("/api/movies/mark-dynamics", this::markDynamics);
        server.handle("/api/movies/groups", r -> AppApi.ok(new LinkedHashMap<>()));
        server.handle("/api/movies/my-seen", this::mySeen);
        server.handle("/api/movies/mark", r -> onMovie(r, this::mark));
        server.handle("/api/movies/seen", r -> onMovie(r, this::markSeen));
        server.handle("/api/moviesets/collect", this::collectSet);
        server.handle("/api/personal-data", this::personalData);
        server.handle("/api/comments/add", r -> onMovie(r, this::addComment));
        server.handle("/api/comments/reply", r -> onComment(r, this::reply));
        server.handle("/api/comments/praise", r -> onComment(r, this::praise));
        server.handle("/api/comments/delete", r -> onComment(r, this::delete));
    }

    /** The comments of a movie, newest first (for tests). */
    public synchronized List<Comment> comments(int movieId) {
        List<Comment> result = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.movieId == movieId) {
                result.add(comment);
            }
        }
        return result;
    }

    /** The user's seen mark of a movie, or null (for tests). */
    public synchronized Seen seen(int userId, int movieId) {
        return seen.containsKey(userId) ? seen.get(userId).get(movieId) : null;
    }

    /** True when the user wants to see the movie (for tests). */
    public synchronized boolean wants(int userId, int movieId) {
        return wants.containsKey(userId) && wants.get(userId).contains(movieId);
    }

    static int intParam(StubServer.Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private synchronized Object detail(StubServer.Request request) {
        JsonObject movie = movies.get(intParam(request, "movieId", 0));
        if (movie == null) {
            return AppApi.error(18, "该影片不存在");
        }
        AppApi.User user = server.app.session(request.token);
        Map<String, Object> info = movieInfo(movie, user);
        Map<String, Object> intro = intro(movie);
        for (String key : new String[] {"img", "intro", "sentenceIntro", "publishTime", "lenthStr", "location",
                "shareUrl", "heatRatingStr", "heatValueIntro", "titleEn"}) {
            if (movie.has(key)) {
                intro.put(key, movie.get(key).getAsString());
            }
        }
        if (movie.has("types")) {
            intro.put("types", movie.get("types"));
        }
        if (movie.has("heatValue")) {
            intro.put("heatValue", movie.get("heatValue").getAsInt());
        }
        info.put("movieIntroInfo", intro);
        for (String key : new String[] {"directorInfoList", "actorInfoList", "lableList", "imageList",
                "imageDataList"}) {
            if (movie.has(key)) {
                info.put(key, movie.get(key));
            }
        }
        Map<String, Object> stat = new LinkedHashMap<>();
        stat.put("commentNum", comments(movie.get("id").getAsInt()).size());
        stat.put("hotTemplate", movie.get("showing").getAsBoolean());
        info.put("statData", stat);
        if (bareDetails.contains(movie.get("id").getAsInt())) {
            info.remove("statData");
            info.remove("personalizedData");
        }
        return AppApi.ok(info);
    }

    static Map<String, Object> intro(JsonObject movie) {
        Map<String, Object> intro = new LinkedHashMap<>();
        intro.put("id", movie.get("id").getAsInt());
        intro.put("title", movie.get("title").getAsString());
        return intro;
    }

    private Map<String, Object> movieInfo(JsonObject movie, AppApi.User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("movieIntroInfo", intro(movie));
        info.put("personalizedData", personal(user != null ? user.id : 0, movie.get("id").getAsInt()));
        return info;
    }

    private Map<String, Object> personal(int userId, int movieId) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("markState", wants(userId, movieId) ? 1 : 0);
        data.put("watchState", seen(userId, movieId) != null ? 1 : 0);
        return data;
    }

    private synchronized Object movieComments(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        return commentPage(comments(intParam(request, "movieId", 0)), request.param("sort"),
                intParam(request, "start", 0), intParam(request, "count", 20), user);
    }

    /** A page of the comments (a list of its own), newest first, or most praised first when sort is "3". */
    Object commentPage(List<Comment> all, String sort, int start, int count, AppApi.User viewer) {
        if ("3".equals(sort)) {
            all.sort((a, b) -> b.praisedBy.size() - a.praisedBy.size());
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < all.size() && i < start + count; i++) {
            page.add(commentInfo(all.get(i), viewer));
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("commentList", page);
        group.put("startIndex", start);
        group.put("hasMore", start + page.size() < all.size());
        group.put("totalCount", all.size());
        return AppApi.ok(group);
    }

    Map<String, Object> commentInfo(Comment comment, AppApi.User viewer) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", comment.id);
        info.put("userInfo", server.circle.userInfo(comment.userId));
        if (comment.replyTo != 0) {
            info.put("parentCommentUserInfo", server.circle.userInfo(comment.replyTo));
        }
        info.put("comments", comment.text);
        info.put("praised", viewer != null && comment.praisedBy.contains(viewer.id));
        info.put("praiseCount", comment.praisedBy.size());
        info.put("subCommentCount", comment.replies.size());
        List<Map<String, Object>> replies = new ArrayList<>();
        for (Comment reply : comment.replies) {
            replies.add(commentInfo(reply, viewer));
        }
        info.put("subComments", replies);
        Map<String, Object> judge = new LinkedHashMap<>();
        judge.put("points", comment.points);
        info.put("judgeResult", judge);
        return info;
    }

    private synchronized Object recommend(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        int movieId = intParam(request, "movieId", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject movie : movies.values()) {
            if (movie.get("id").getAsInt() != movieId && list.size() < intParam(request, "count", 18)) {
                list.add(movieInfo(movie, user));
            }
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("movieDataList", list);
        return AppApi.ok(group);
    }

    private synchronized Object sets(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        JsonObject movie = movies.get(intParam(request, "movieId", 0));
        List<Map<String, Object>> list = new ArrayList<>();
        if (movie != null && movie.has("movieSets")) {
            for (JsonElement element : movie.getAsJsonArray("movieSets")) {
                JsonObject set = element.getAsJsonObject();
                int setId = set.get("id").getAsInt();
                int collectors = 0;
                for (Set<Integer> collected : collectedSets.values()) {
                    collectors += collected.contains(setId) ? 1 : 0;
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("movieSet", set);
                info.put("collectionCount", collectors);
                Map<String, Object> personal = new LinkedHashMap<>();
                personal.put("collecte", user != null && collectedSets.containsKey(user.id)
                        && collectedSets.get(user.id).contains(setId));
                info.put("personalizedData", personal);
                list.add(info);
            }
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("movieSetList", list);
        return AppApi.ok(group);
    }

    private synchronized Object markDynamics(StubServer.Request request) {
        int movieId = intParam(request, "movieId", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, Map<Integer, Seen>> entry : seen.entrySet()) {
            if (entry.getValue().containsKey(movieId)) {
                AppApi.User user = server.app.userById(entry.getKey());
                Map<String, Object> dynamic = new LinkedHashMap<>();
                dynamic.put("avatar", user != null ? user.avatar : null);
                dynamic.put("text", (user != null ? user.nickname : "") + " 看过");
                list.add(dynamic);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("markDynamicInfoList", list);
        return AppApi.ok(data);
    }

    private synchronized Object mySeen(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        if (user == null) {
            return AppApi.error(401, "登录已失效");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userAlreadySeeData", seenData(user.id, seen(user.id, intParam(request, "movieId", 0))));
        return AppApi.ok(info);
    }

    /** The user's seen counts, with the rating of this movie when the user has seen it. */
    private Map<String, Object> seenData(int userId, Seen mine) {
        Map<Integer, Seen> marks = seen.getOrDefault(userId, new HashMap<>());
        String year = new SimpleDateFormat("yyyy").format(new Date());
        int thisYear = 0;
        for (Seen one : marks.values()) {
            thisYear += one.time.startsWith(year) ? 1 : 0;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("alreadySeeNum", marks.size());
        data.put("alreadySeeNumCurYear", thisYear);
        if (mine != null) {
            Map<String, Object> judge = new LinkedHashMap<>();
            judge.put("points", mine.points);
            judge.put("judgeTime", mine.time);
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("comments", mine.comment);
            judge.put("comment", comment);
            data.put("movieJudgeData", judge);
        }
        return data;
    }

    /** mark=1 adds the "want to see" mark, -1 removes it. */
    private synchronized Object mark(StubServer.Request request, AppApi.User user, int movieId) {
        Set<Integer> mine = wants.computeIfAbsent(user.id, k -> new HashSet<>());
        boolean changed = "1".equals(request.param("mark")) ? mine.add(movieId) : mine.remove(movieId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", changed ? 1 : 0);
        return AppApi.ok(data);
    }

    /** Marks the movie seen with a rating (points 0-100) and an optional comment. */
    private synchronized Object markSeen(StubServer.Request request, AppApi.User user, int movieId) {
        int points = intParam(request, "points", -1);
        if (points < 0 || points > 100) {
            return AppApi.error(1, "请打分");
        }
        Seen mine = new Seen();
        mine.points = points;
        mine.comment = request.param("comment") != null ? request.param("comment") : "";
        mine.time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        seen.computeIfAbsent(user.id, k -> new HashMap<>()).put(movieId, mine);
        if (!mine.comment.isEmpty()) {
            Comment comment = newComment(movieId, user.id, mine.comment);
            comment.points = points;
        }
        Map<String, Object> data = seenData(user.id, mine);
        int same = 0;
        for (Map<Integer, Seen> marks : seen.values()) {
            Seen other = marks.get(movieId);
            same += other != null && other.points / 10 == points / 10 ? 1 : 0;
        }
        data.put("sameJudgeNum", same - 1);
        return AppApi.ok(data);
    }

    private synchronized Object collectSet(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        if (user == null) {
            return AppApi.error(401, "登录已失效");
        }
        Set<Integer> mine = collectedSets.computeIfAbsent(user.id, k -> new HashSet<>());
        int setId = intParam(request, "setId", 0);
        boolean changed = "true".equals(request.param("collect")) ? mine.add(setId) : mine.remove(setId);
        return changed ? AppApi.ok(null) : AppApi.error(225, "已是此状态");
    }

    /** The user's state of each movie key "movie_<id>". */
    private synchronized Object personalData(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        if (user == null) {
            return AppApi.error(401, "登录已失效");
        }
        Map<String, Object> map = new LinkedHashMap<>();
        String keys = request.param("keys");
        for (String key : keys != null ? keys.split(",") : new String[0]) {
            if (key.startsWith("movie_")) {
                map.put(key, personal(user.id, Integer.parseInt(key.substring("movie_".length()))));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("personalData1", map);
        return AppApi.ok(data);
    }

    private Comment newComment(int movieId, int userId, String text) {
        Comment comment = new Comment();
        comment.id = nextCommentId++;
        comment.movieId = movieId;
        comment.userId = userId;
        comment.text = text;
        comments.add(0, comment);
        return comment;
    }

    /** A new comment on a movie; sync=true also marks the movie seen (without a rating). */
    private synchronized Object addComment(StubServer.Request request, AppApi.User user, int movieId) {
        String text = request.param("content");
        if (text == null || text.trim().isEmpty()) {
            return AppApi.error(1, "评论不能为空");
        }
        Comment comment = newComment(movieId, user.id, text);
        if ("true".equals(request.param("sync"))) {
            Seen mine = new Seen();
            mine.comment = text;
            mine.time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            seen.computeIfAbsent(user.id, k -> new HashMap<>()).putIfAbsent(movieId, mine);
        }
        return AppApi.ok(commentInfo(comment, user));
    }

    /** The work of a request on the movie or comment that it names, for the signed-in user. */
    interface Action<T> {
        Object run(StubServer.Request request, AppApi.User user, T target);
    }

    /** Runs the action on the movie that the request names (movieId): 401 when signed out, 18 when unknown. */
    private synchronized Object onMovie(StubServer.Request request, Action<Integer> action) {
        AppApi.User user = server.app.session(request.token);
        if (user == null) {
            return AppApi.error(401, "登录已失效");
        }
        int movieId = intParam(request, "movieId", 0);
        if (!movies.containsKey(movieId)) {
            return AppApi.error(18, "该影片不存在");
        }
        return action.run(request, user, movieId);
    }

    /** Runs the action on the comment or reply that the request names (commentId): 401 signed out, 18 gone. */
    private synchronized Object onComment(StubServer.Request request, Action<Comment> action) {
        AppApi.User user = server.app.session(request.token);
        if (user == null) {
            return AppApi.error(401, "登录已失效");
        }
        Comment comment = find(Long.parseLong(request.param("commentId")));
        if (comment == null) {
            return AppApi.error(18, "该评论已删除");
        }
        return action.run(request, user, comment);
    }

    private Comment find(long id) {
        for (Comment comment : comments) {
            if (comment.id == id) {
                return comment;
            }
            for (Comment reply : comment.replies) {
                if (reply.id == id) {
                    return reply;
                }
            }
        }
        return null;
    }

    private synchronized Object reply(StubServer.Request request, AppApi.User user, Comment target) {
        Comment top = target.parentId != 0 ? find(target.parentId) : target;
        Comment reply = new Comment();
        reply.id = nextCommentId++;
        reply.movieId = top.movieId;
        reply.parentId = top.id;
        reply.userId = user.id;
        reply.replyTo = target.userId;
        reply.text = request.param("content");
        top.replies.add(0, reply);
        Map<String, Object> data = commentInfo(reply, user);
        data.put("movieId", top.movieId);
        data.put("parentId", top.id);
        return AppApi.ok(data);
    }

    /** praise=true praises the comment, false takes it back; 225 when it is so already. */
    private synchronized Object praise(StubServer.Request request, AppApi.User user, Comment comment) {
        boolean changed = "true".equals(request.param("praise")) ? comment.praisedBy.add(user.id)
                : comment.praisedBy.remove(user.id);
        return changed ? AppApi.ok(null) : AppApi.error(225, "已是此状态");
    }

    /** Deletes the user's own comment or reply; answers the movie it was on. */
    private synchronized Object delete(StubServer.Request request, AppApi.User user, Comment comment) {
        if (comment.userId != user.id) {
            return AppApi.error(403, "只能删除自己的评论");
        }
        if (comment.parentId != 0) {
            find(comment.parentId).replies.remove(comment);
        } else {
            comments.remove(comment);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("movieId", comment.movieId);
        data.put("parentId", comment.parentId);
        return AppApi.ok(data);
    }
}
