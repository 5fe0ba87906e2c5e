/*
 * Registers /api handlers on the StubServer, reading config, versions, activity, grades and movies
 * from the seed's "content" object and copying its messages, posts and follows into in-memory
 * lists and maps. Handlers that need a user look the token up through server.app and answer 401
 * when there is no session. Follow state is shared: followed() hands out the live list kept in
 * follows, followedPosts reads it in reverse seed order, and followPosts stores the first post id
 * it returned so that followNewCount counts only posts with a higher id. The version answer pairs
 * the last seeded entry with the highest updateType among versions newer than the client's by
 * compare. Handlers that read or change shared state synchronize on this object, and bindPhone
 * locks server.app while it moves a number from one account to another.
 */
package com.ixvalix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's configuration and main-screen data under /api, seeded from seed.json
 * ("content"): config and switches, versions, the gift activity, grades, the user's messages and
 * follows, movie lists, phone binding, visit reports and plain pages. Not the real server.
 */
public class ContentApi {

    /** One message to a user. */
    public static class Message {
        public int userId;
        public String text;
        public boolean read;
    }

    /** One post, shown to the users who follow its author. */
    public static class Post {
        public int id;
        public int userId;
        public String nickName;
        public String text;
    }

    private final StubServer server;
    private final JsonObject config;
    private final JsonArray versions;
    private final JsonObject activity;
    private final JsonArray grades;
    private final JsonArray movies;
    private final List<Message> messages = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final Map<Integer, List<Integer>> follows = new HashMap<>();
    private final Map<Integer, Integer> lastSeenPost = new HashMap<>();
    private final List<String> reports = new ArrayList<>();

    ContentApi(StubServer server) {
        this.server = server;
        JsonObject content = server.seed.getAsJsonObject("content");
        config = content.getAsJsonObject("config");
        versions = content.getAsJsonArray("versions");
        activity = content.getAsJsonObject("activity");
        grades = content.getAsJsonArray("grades");
        movies = content.getAsJsonArray("movies");
        for (JsonElement message : content.getAsJsonArray("messages")) {
            messages.add(server.gson.fromJson(message, Message.class));
        }
        for (JsonElement post : content.getAsJsonArray("posts")) {
            posts.add(server.gson.fromJson(post, Post.class));
        }
        for (Map.Entry<String, JsonElement> entry : content.getAsJsonObject("follows").entrySet()) {
            List<Integer> followed = new ArrayList<>();
            for (JsonElement id : entry.getValue().getAsJsonArray()) {
                followed.add(id.getAsInt());
            }
            follows.put(Integer.parseInt(entry.getKey()), followed);
        }
        server.handle("/api/config", this::config);
        server.handle("/api/version", r -> AppApi.ok(version(r.param("version"))));
        server.handle("/api/activity", r -> AppApi.ok(activityInfo()));
        server.handle("/api/grades", r -> AppApi.ok(gradeList()));
        server.handle("/api/report", this::report);
        server.handle("/api/users/me", this::me);
        server.handle("/api/messages/unread", this::unread);
        server.handle("/api/follow/new-count", this::followNewCount);
        server.handle("/api/follow/posts", this::followPosts);
        server.handle("/api/users/posts", this::userPosts);
        server.handle("/api/movies/showing", r -> AppApi.ok(movies(m -> m.get("showing").getAsBoolean())));
        server.handle("/api/movies/category", this::categoryMovies);
        server.handle("/api/account/phone/check", this::checkPhone);
        server.handle("/api/account/phone/bind", this::bindPhone);
        server.handle("/api/page/", r -> page(r.path.substring("/api/page/".length())));
        // The seeded images (posters, stills, banners), with or without the size the pages add: a small picture.
        server.handle("/api/img/", r -> BcApi.PNG);
    }

    /** The visit reports received, each "logType from resId". */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    private Object config(StubServer.Request request) {
        JsonObject data = config.deepCopy();
        data.add("version", server.gson.toJsonTree(version(request.param("version"))));
        return AppApi.ok(data);
    }

    /**
     * The newest version, compared with the client's: hasNew when it is newer, and forced (type 2)
     * when any version newer than the client's is forced.
     */
    private synchronized Map<String, Object> version(String clientVersion) {
        JsonObject newest = versions.get(versions.size() - 1).getAsJsonObject();
        int updateType = 0;
        for (JsonElement element : versions) {
            JsonObject version = element.getAsJsonObject();
            if (clientVersion == null || compare(version.get("versionName").getAsString(), clientVersion) > 0) {
                updateType = Math.max(updateType, version.get("updateType").getAsInt());
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("hasNew", updateType > 0);
        info.put("updateType", updateType);
        info.put("versionName", newest.get("versionName").getAsString());
        info.put("description", newest.get("description").getAsString());
        info.put("downloadUrl", newest.get("downloadUrl").getAsString());
        return info;
    }

    /** Compares dotted version names part by part: 1.10 is newer than 1.9. */
    static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private Object activityInfo() {
        JsonObject info = new JsonObject();
        info.add("activityInfo", activity);
        return info;
    }

    private Object gradeList() {
        JsonObject list = new JsonObject();
        list.add("grades", grades);
        return list;
    }

    private synchronized Object report(StubServer.Request request) {
        reports.add(request.param("logType") + " " + request.param("from") + " " + request.param("resId"));
        return AppApi.ok(null);
    }

    /** The ids the user follows, a live list: the user page's follow and unfollow change it. */
    synchronized List<Integer> followed(int userId) {
        return follows.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    /** The signed-in user's profile. */
    private Object me(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        if (user == null) {
            return AppApi.error(401, "登录已失效");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.id);
        info.put("nickName", user.nickname);
        info.put("portraitUrl", user.avatar);
        info.put("imUserId", "im" + user.id);
        info.put("privileges", user.privileges);
        // No points are kept here, so every user stands at the first grade.
        info.put("grade", grades.get(0));
        return AppApi.ok(info);
    }

    private synchronized Object unread(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        if (user == null) {
            return AppApi.error(401, "登录已失效");
        }
        int count = 0;
        for (Message message : messages) {
            if (message.userId == user.id && !message.read) {
                count++;
            }
        }
        return AppApi.ok(count);
    }

    /** The posts of the people the user follows, newest first. */
    private List<Post> followedPosts(int userId) {
        List<Integer> followed = follows.containsKey(userId) ? follows.get(userId) : new ArrayList<Integer>();
        List<Post> result = new ArrayList<>();
        for (Post post : posts) {
            if (followed.contains(post.userId)) {
                result.add(0, post);
            }
        }
        return result;
    }

    private synchronized Object followNewCount(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        if (user == null) {
            return AppApi.error(401, "登录已失效");
        }
        int lastSeen = lastSeenPost.containsKey(user.id) ? lastSeenPost.get(user.id) : 0;
        int count = 0;
        for (Post post : followedPosts(user.id)) {
            if (post.id > lastSeen) {
                count++;
            }
        }
        return AppApi.ok(count);
    }

    /** Answers the followed posts; from now on they count as seen. */
    private synchronized Object followPosts(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        if (user == null) {
            return AppApi.error(401, "登录已失效");
        }
        List<Post> result = followedPosts(user.id);
        if (!result.isEmpty()) {
            lastSeenPost.put(user.id, result.get(0).id);
        }
        return AppApi.ok(result);
    }

    /** The posts of one user (userId), newest first, for the user's page. */
    private synchronized Object userPosts(StubServer.Request request) {
        int userId = Integer.parseInt(request.param("userId"));
        List<Post> result = new ArrayList<>();
        for (Post post : posts) {
            if (post.userId == userId) {
                result.add(0, post);
            }
        }
        return AppApi.ok(result);
    }

    interface MovieFilter {
        boolean accept(JsonObject movie);
    }

    List<Map<String, Object>> movies(MovieFilter filter) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (JsonElement element : movies) {
            JsonObject movie = element.getAsJsonObject();
            if (filter.accept(movie)) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("movieIntroInfo", MovieApi.intro(movie));
                result.add(info);
            }
        }
        return result;
    }

    private Object categoryMovies(StubServer.Request request) {
        final int categoryId;
        try {
            categoryId = Integer.parseInt(request.param("categoryId"));
        } catch (NumberFormatException e) {
            return AppApi.error(1, "参数错误");
        }
        return AppApi.ok(movies(m -> {
            for (JsonElement id : m.getAsJsonArray("categories")) {
                if (id.getAsInt() == categoryId) {
                    return true;
                }
            }
            return false;
        }));
    }

    /** Status 0 when the phone is free or another account's, 1 when this account has it already. */
    private Object checkPhone(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        if (user == null) {
            return AppApi.error(401, "登录已失效");
        }
        String mobile = request.param("mobile");
        Map<String, Object> info = new LinkedHashMap<>();
        if (mobile.equals(user.mobile)) {
            info.put("status", 1);
            info.put("info", "该手机号已绑定当前帐号");
        } else {
            info.put("status", 0);
        }
        return AppApi.ok(info);
    }

    /**
     * Binds the phone to the signed-in account with the SMS code sent to it and a password. A phone
     * that another account has answers 103 when that account signs in by phone (it has a password),
     * 108 when it is only bound to it; with force the other account lets it go.
     */
    private Object bindPhone(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        if (user == null) {
            return AppApi.error(401, "登录已失效");
        }
        String mobile = request.param("mobile");
        String code = request.param("smsCode");
        if (code == null || !code.equals(server.app.smsCode(mobile))) {
            return AppApi.error(105, "验证码错误");
        }
        synchronized (server.app) {
            AppApi.User owner = server.app.user(mobile);
            if (owner != null && owner != user) {
                if (!Boolean.parseBoolean(request.param("force"))) {
                    return owner.password != null && owner.openId == null
                            ? AppApi.error(103, "该手机号已注册") : AppApi.error(108, "该手机号已绑定其他帐号");
                }
                owner.mobile = null;
            }
            user.mobile = mobile;
            user.password = request.param("password");
        }
        return AppApi.ok(null);
    }

    /** A plain page: the gift activity or an advert's landing page. */
    private String page(String name) {
        return "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>";
    }
}
