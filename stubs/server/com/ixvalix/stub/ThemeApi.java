package com.ixvalix.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for theme topics and their opus under /api/themes and /api/opus, seeded from seed.json ("theme"):
 * the topics themselves are kept (and praised) by CircleApi; here live their opus, praises and comments.
 * Not the real server.
 */
public class ThemeApi {

    /** An opus as the server keeps it. */
    public static class Opus {
        public long id;
        public int topicId;
        public int userId;
        public String content;
        public Set<Integer> praisedBy = new HashSet<>();
        public List<Comment> comments = new ArrayList<>();
    }

    /** A comment under an opus; replyTo is the user it answers, 0 if none. */
    public static class Comment {
        public long id;
        public int userId;
        public int replyTo;
        public String content;
    }

    private final StubServer server;
    private final List<Opus> opus = new ArrayList<>();
    private long nextCommentId = 1;

    ThemeApi(StubServer server) {
        this.server = server;
        JsonObject seed = server.seed.getAsJsonObject("theme");
        for (JsonElement topic : seed.getAsJsonArray("topics")) {
            server.circle.addTopic(server.gson.fromJson(topic, CircleApi.Topic.class));
        }
        for (JsonElement one : seed.getAsJsonArray("opus")) {
            opus.add(server.gson.fromJson(one, Opus.class));
        }
        server.handle("/api/themes/detail", this::detail);
        server.handle("/api/themes/opus", this::opusPage);
        server.handle("/api/themes/delete", this::deleteTopic);
        server.handle("/api/themes/publish", this::publish);
        server.handle("/api/themes/page/", this::page);
        server.handle("/api/opus/detail", this::opusDetail);
        server.handle("/api/opus/praise", this::praise);
        server.handle("/api/opus/comment", this::comment);
        server.handle("/api/opus/reply", this::comment);
        server.handle("/api/opus/delete", this::deleteOpus);
        server.handle("/api/opus/comments/delete", this::deleteComment);
    }

    /** The opus of the topic, oldest first (for tests too). */
    public synchronized List<Opus> opus(int topicId) {
        List<Opus> found = new ArrayList<>();
        for (Opus one : opus) {
            if (one.topicId == topicId) {
                found.add(one);
            }
        }
        return found;
    }

    private synchronized Opus findOpus(long id) {
        for (Opus one : opus) {
            if (one.id == id) {
                return one;
            }
        }
        return null;
    }

    /** The opus that holds the comment, or null. */
    private synchronized Opus opusOfComment(long commentId) {
        for (Opus one : opus) {
            for (Comment comment : one.comments) {
                if (comment.id == commentId) {
                    return one;
                }
            }
        }
        return null;
    }

    private static long longParam(StubServer.Request request, String name) {
        try {
            return Long.parseLong(request.param(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Map<String, Object> commentInfo(Comment comment) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", comment.id);
        info.put("userInfo", server.circle.userInfo(comment.userId));
        if (comment.replyTo != 0) {
            info.put("parentCommentUserInfo", server.circle.userInfo(comment.replyTo));
        }
        info.put("comments", comment.content);
        return info;
    }

    /** The opus as the viewer sees it, with its latest commentCount comments. */
    private synchronized Map<String, Object> opusData(Opus one, int viewerId, int commentCount) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", one.id);
        info.put("userInfo", server.circle.userInfo(one.userId));
        info.put("content", one.content);
        Map<String, Object> stat = new LinkedHashMap<>();
        stat.put("praiseNum", one.praisedBy.size());
        stat.put("commentNum", one.comments.size());
        List<Map<String, Object>> comments = new ArrayList<>();
        for (int i = one.comments.size() - 1; i >= 0 && comments.size() < commentCount; i--) {
            comments.add(commentInfo(one.comments.get(i)));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("opusInfo", info);
        data.put("personalizedData", java.util.Collections.singletonMap("praised", one.praisedBy.contains(viewerId)));
        data.put("statData", stat);
        data.put("subComments", comments);
        return data;
    }

    private Map<String, Object> opusGroup(int topicId, int start, int count, int viewerId) {
        List<Opus> all = opus(topicId);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = Math.max(start, 0); i < all.size() && page.size() < count; i++) {
            page.add(opusData(all.get(i), viewerId, 3));
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("opusDataList", page);
        group.put("startIndex", start);
        group.put("hasMore", start + page.size() < all.size());
        return group;
    }

    private Object detail(StubServer.Request request) {
        CircleApi.Topic topic = server.circle.topic((int) longParam(request, "topicId"));
        if (topic == null) {
            return AppApi.error(18, "专题已删除");
        }
        int viewerId = server.circle.viewer(request);
        List<Opus> all = opus(topic.id);
        Set<Integer> users = new HashSet<>();
        for (Opus one : all) {
            users.add(one.userId);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("topicId", topic.id);
        info.put("title", topic.title);
        info.put("intro", topic.intro);
        info.put("shareUrl", topic.shareUrl);
        info.put("userInfo", server.circle.userInfo(topic.userId));
        Map<String, Object> stat = new LinkedHashMap<>();
        synchronized (server.circle) {
            stat.put("praiseNum", topic.praisedBy.size());
            info.put("praised", topic.praisedBy.contains(viewerId));
        }
        stat.put("opusNum", all.size());
        stat.put("relatedUserNum", users.size());
        Map<String, Object> topicData = new LinkedHashMap<>();
        topicData.put("topicInfo", info);
        topicData.put("personalizedData", java.util.Collections.singletonMap("praised", info.get("praised")));
        topicData.put("statData", stat);
        Map<String, Object> group = opusGroup(topic.id, 0, (int) longParam(request, "count"), viewerId);
        Map<String, Object> ex = new LinkedHashMap<>();
        ex.put("topicData", topicData);
        ex.put("opusDataList", group.get("opusDataList"));
        ex.put("hasMore", group.get("hasMore"));
        ex.put("hotNum", 0);
        return AppApi.ok(ex);
    }

    private Object opusPage(StubServer.Request request) {
        int topicId = (int) longParam(request, "topicId");
        if (server.circle.topic(topicId) == null) {
            return AppApi.error(18, "专题已删除");
        }
        return AppApi.ok(opusGroup(topicId, (int) longParam(request, "start"), (int) longParam(request, "count"),
                server.circle.viewer(request)));
    }

    private Object opusDetail(StubServer.Request request) {
        Opus one = findOpus(longParam(request, "opusId"));
        if (one == null) {
            return AppApi.error(18, "内容已删除");
        }
        int count = (int) longParam(request, "commentCount");
        Map<String, Object> data = opusData(one, server.circle.viewer(request), count);
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("opusData", data);
        detail.put("commentList", data.get("subComments"));
        return AppApi.ok(detail);
    }

    private synchronized Object praise(StubServer.Request request) {
        int userId = server.circle.viewer(request);
        if (userId == 0) {
            return AppApi.error(401, "登录已失效");
        }
        Opus one = findOpus(longParam(request, "opusId"));
        if (one == null) {
            return AppApi.error(18, "内容已删除");
        }
        if (Boolean.parseBoolean(request.param("praise"))) {
            one.praisedBy.add(userId);
        } else {
            one.praisedBy.remove(userId);
        }
        return AppApi.ok(null);
    }

    /** A comment on the opus (opusId) or a reply to one of its comments (commentId). */
    private synchronized Object comment(StubServer.Request request) {
        int userId = server.circle.viewer(request);
        if (userId == 0) {
            return AppApi.error(401, "登录已失效");
        }
        String text = request.param("content");
        if (text == null || text.trim().isEmpty()) {
            return AppApi.error(1, "评论内容不能为空");
        }
        Comment comment = new Comment();
        Opus one;
        if (request.param("commentId") != null) {
            long replyTo = longParam(request, "commentId");
            one = opusOfComment(replyTo);
            if (one != null) {
                for (Comment target : one.comments) {
                    if (target.id == replyTo) {
                        comment.replyTo = target.userId;
                    }
                }
            }
        } else {
            one = findOpus(longParam(request, "opusId"));
        }
        if (one == null) {
            return AppApi.error(18, "内容已删除");
        }
        comment.id = nextCommentId++;
        comment.userId = userId;
        comment.content = text;
        one.comments.add(comment);
        return AppApi.ok(commentInfo(comment));
    }

    /**
     * The theme's page, /api/themes/page/<id>/<day|night>: its title and intro; its script hands the app the
     * topic's share content and asks for the share button (actType 15).
     */
    private Object page(StubServer.Request request) {
        String[] parts = request.path.split("/");
        CircleApi.Topic topic = parts.length > 4 && parts[4].matches("\\d+")
                ? server.circle.topic(Integer.parseInt(parts[4])) : null;
        if (topic == null) {
            return "<html><body>专题已删除</body></html>";
        }
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("actType", 15);
        share.put("type", 1);
        share.put("show", 1);
        share.put("title", topic.title);
        share.put("content", topic.title);
        share.put("imageUrl", "");
        share.put("url", topic.shareUrl);
        return "<html><head><title>" + topic.title + "</title></head><body><h1>" + topic.title + "</h1>" + topic.intro
                + "<script>WebViewJavascriptBridge.send(JSON.stringify(" + server.gson.toJson(share) + "), '0');</script>"
                + "</body></html>";
    }

    /** A new opus of the topic (topicId) with the text (content), by the signed-in user. */
    private synchronized Object publish(StubServer.Request request) {
        int userId = server.circle.viewer(request);
        if (userId == 0) {
            return AppApi.error(401, "登录已失效");
        }
        String text = request.param("content");
        if (text == null || text.trim().isEmpty()) {
            return AppApi.error(1, "内容不能为空");
        }
        CircleApi.Topic topic = server.circle.topic((int) longParam(request, "topicId"));
        if (topic == null) {
            return AppApi.error(18, "专题已删除");
        }
        Opus one = new Opus();
        for (Opus other : opus) {
            one.id = Math.max(one.id, other.id);
        }
        one.id++;
        one.topicId = topic.id;
        one.userId = userId;
        one.content = text;
        opus.add(one);
        return AppApi.ok(opusData(one, userId, 3));
    }

    private Object deleteTopic(StubServer.Request request) {
        CircleApi.Topic topic = server.circle.topic((int) longParam(request, "topicId"));
        if (topic == null) {
            return AppApi.error(18, "专题已删除");
        }
        if (topic.userId != server.circle.viewer(request)) {
            return AppApi.error(1, "无权删除");
        }
        server.circle.removeTopic(topic);
        return AppApi.ok(null);
    }

    private synchronized Object deleteOpus(StubServer.Request request) {
        Opus one = findOpus(longParam(request, "opusId"));
        if (one == null) {
            return AppApi.error(18, "内容已删除");
        }
        if (one.userId != server.circle.viewer(request)) {
            return AppApi.error(1, "无权删除");
        }
        opus.remove(one);
        return AppApi.ok(null);
    }

    private synchronized Object deleteComment(StubServer.Request request) {
        long commentId = longParam(request, "commentId");
        Opus one = opusOfComment(commentId);
        if (one == null) {
            return AppApi.error(18, "评论已删除");
        }
        for (Comment comment : one.comments) {
            if (comment.id == commentId) {
                if (comment.userId != server.circle.viewer(request)) {
                    return AppApi.error(1, "无权删除");
                }
                one.comments.remove(comment);
                break;
            }
        }
        return AppApi.ok(java.util.Collections.singletonMap("opusId", one.id));
    }
}
