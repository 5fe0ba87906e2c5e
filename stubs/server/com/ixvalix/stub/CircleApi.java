package com.ixvalix.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for circles and topics under /api/groups and /api/topics, seeded from seed.json ("circle"):
 * a circle's page, its topic lists, praising and publishing topics, and reading an external link's
 * page. Not the real server.
 */
public class CircleApi {

    /** A circle as the server keeps it. */
    public static class Group {
        public int id;
        public String title;
        public String intro;
        public String horizonImageUrl;
        public List<Integer> hotUserIds = new ArrayList<>();
        public List<Integer> topTopicIds = new ArrayList<>();
    }

    /** A topic as the server keeps it. */
    public static class Topic {
        public int id;
        public int groupId;
        public int userId;
        public String title;
        public String content;
        public int type;
        public boolean featured;
        public int commentNum;
        public List<String> images = new ArrayList<>();
        public List<Map<String, Object>> media = new ArrayList<>();
        public List<Integer> movieIds = new ArrayList<>();
        public Set<Integer> praisedBy = new HashSet<>();
        /** A theme topic's HTML intro and share page (ThemeApi). */
        public String intro;
        public String shareUrl;
    }

    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    private final StubServer server;
    private final List<Group> groups = new ArrayList<>();
    private final List<Topic> topics = new ArrayList<>();
    private int nextTopicId = 50000;

    CircleApi(StubServer server) {
        this.server = server;
        JsonObject seed = server.seed.getAsJsonObject("circle");
        for (JsonElement group : seed.getAsJsonArray("groups")) {
            groups.add(server.gson.fromJson(group, Group.class));
        }
        for (JsonElement topic : seed.getAsJsonArray("topics")) {
            topics.add(server.gson.fromJson(topic, Topic.class));
        }
        server.handle("/api/groups/detail", this::detail);
        server.handle("/api/groups/topics", this::topicPage);
        server.handle("/api/groups/list", r -> AppApi.ok(groupList()));
        server.handle("/api/topics/praise", this::praise);
        server.handle("/api/topics/publish", this::publish);
        server.handle("/api/links/parse", this::parseLink);
    }

    /** The topics of the circle, newest first. */
    public synchronized List<Topic> topics(int groupId) {
        List<Topic> found = new ArrayList<>();
        for (Topic topic : topics) {
            if (topic.groupId == groupId) {
                found.add(0, topic);
            }
        }
        return found;
    }

    private synchronized Group group(int id) {
        for (Group group : groups) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    /** Adds a topic that no circle lists (a theme topic, ThemeApi). */
    synchronized void addTopic(Topic topic) {
        topics.add(topic);
    }

    synchronized void removeTopic(Topic topic) {
        topics.remove(topic);
    }

    synchronized Topic topic(int id) {
        for (Topic topic : topics) {
            if (topic.id == id) {
                return topic;
            }
        }
        return null;
    }

    private static int intParam(StubServer.Request request, String name) {
        return MovieApi.intParam(request, name, -1);
    }

    Map<String, Object> userInfo(int userId) {
        AppApi.User user = server.app.userById(userId);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", userId);
        info.put("nickName", user != null ? user.nickname : null);
        info.put("portraitUrl", user != null ? user.avatar : null);
        return info;
    }

    private Map<String, Object> groupInfo(Group group) {
        Map<String, Object> basic = new LinkedHashMap<>();
        basic.put("id", group.id);
        basic.put("title", group.title);
        basic.put("intro", group.intro);
        basic.put("horizonImageUrl", group.horizonImageUrl);
        Set<Integer> joined = new HashSet<>(group.hotUserIds);
        for (Topic topic : topics(group.id)) {
            joined.add(topic.userId);
        }
        Map<String, Object> stat = new LinkedHashMap<>();
        stat.put("joinUserNum", joined.size());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("groupInfo", basic);
        info.put("statData", stat);
        return info;
    }

    /** The topic as the given user sees it (0 for a guest). */
    private synchronized Map<String, Object> topicInfo(Topic topic, int viewerId) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("topicId", topic.id);
        info.put("title", topic.title);
        info.put("content", topic.content);
        info.put("userInfo", userInfo(topic.userId));
        info.put("imageList", topic.images);
        info.put("commentNum", topic.commentNum);
        info.put("praiseNum", topic.praisedBy.size());
        info.put("praised", topic.praisedBy.contains(viewerId));
        return info;
    }

    int viewer(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        return user != null ? user.id : 0;
    }

    private Object detail(StubServer.Request request) {
        Group group = group(intParam(request, "groupId"));
        if (group == null) {
            return AppApi.error(17, "圈子不存在");
        }
        List<Map<String, Object>> hotUsers = new ArrayList<>();
        for (int userId : group.hotUserIds) {
            hotUsers.add(userInfo(userId));
        }
        List<Map<String, Object>> pinned = new ArrayList<>();
        for (int topicId : group.topTopicIds) {
            Topic topic = topic(topicId);
            if (topic != null) {
                pinned.add(topicInfo(topic, viewer(request)));
            }
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("groupData", groupInfo(group));
        detail.put("hotUserInfoList", hotUsers);
        detail.put("topicDataList", pinned);
        return AppApi.ok(detail);
    }

    /** Tab 3 every topic, tab 1 the featured ones; a page from start on, count at most. */
    private Object topicPage(StubServer.Request request) {
        int tab = intParam(request, "tab");
        int start = intParam(request, "start");
        int count = intParam(request, "count");
        Group group = group(intParam(request, "groupId"));
        if (group == null) {
            return AppApi.error(17, "圈子不存在");
        }
        if ((tab != 1 && tab != 3) || start < 0 || count <= 0) {
            return AppApi.error(1, "参数错误");
        }
        List<Topic> found = new ArrayList<>();
        for (Topic topic : topics(group.id)) {
            if (tab == 3 || topic.featured) {
                found.add(topic);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = start; i < found.size() && i < start + count; i++) {
            list.add(topicInfo(found.get(i), viewer(request)));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("topicList", list);
        page.put("hasMore", start + count < found.size());
        return AppApi.ok(page);
    }

    private synchronized Map<String, Object> groupList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Group group : groups) {
            list.add(groupInfo(group));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("groupDataList", list);
        return data;
    }

    private Object praise(StubServer.Request request) {
        int userId = viewer(request);
        if (userId == 0) {
            return AppApi.error(401, "登录已失效");
        }
        Topic topic = topic(intParam(request, "topicId"));
        if (topic == null) {
            return AppApi.error(18, "话题已删除");
        }
        synchronized (this) {
            if (Boolean.parseBoolean(request.param("praise"))) {
                topic.praisedBy.add(userId);
            } else {
                topic.praisedBy.remove(userId);
            }
        }
        return AppApi.ok(topicInfo(topic, userId));
    }

    private Object publish(StubServer.Request request) {
        int userId = viewer(request);
        if (userId == 0) {
            return AppApi.error(401, "登录已失效");
        }
        int groupId = intParam(request, "groupId");
        String title = request.param("title");
        String content = request.param("content");
        if (groupId != 0 && group(groupId) == null) {
            return AppApi.error(17, "圈子不存在");
        }
        if (title == null || title.trim().isEmpty() || title.length() > 25) {
            return AppApi.error(1, "请输入标题！");
        }
        if (content == null || content.trim().isEmpty() || content.length() > 2000) {
            return AppApi.error(1, "话题内容不能为空");
        }
        Topic topic = new Topic();
        topic.groupId = groupId;
        topic.userId = userId;
        topic.title = title;
        topic.content = content;
        topic.type = intParam(request, "type");
        if (request.param("media") != null) {
            topic.media = server.gson.fromJson(request.param("media"),
                    new TypeToken<List<Map<String, Object>>>() { }.getType());
        }
        if (request.param("movieIds") != null) {
            topic.movieIds = server.gson.fromJson(request.param("movieIds"),
                    new TypeToken<List<Integer>>() { }.getType());
        }
        for (Map<String, Object> media : topic.media) {
            if (Double.valueOf(0).equals(media.get("source"))) {
                topic.images.add(String.valueOf(media.get("mediaUrl")));
            }
        }
        synchronized (this) {
            topic.id = nextTopicId++;
            topics.add(topic);
        }
        Map<String, Object> operate = new LinkedHashMap<>();
        operate.put("ruleValue", 5);
        operate.put("operateIntro", "发布话题");
        Map<String, Object> created = new LinkedHashMap<>();
        created.put("id", topic.id);
        created.put("userOperate", operate);
        return AppApi.ok(created);
    }

    /** Reads the page at the url: its title, as a plain page (type 4). */
    private Object parseLink(StubServer.Request request) {
        String url = request.param("url");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            if (connection.getResponseCode() != 200) {
                return AppApi.error(1, "链接解析失败");
            }
            String page;
            try (InputStream in = connection.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher matcher = TITLE.matcher(page);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("type", "4");
            info.put("title", matcher.find() ? matcher.group(1).trim() : url);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("externalLinkInfo", info);
            return AppApi.ok(data);
        } catch (Exception e) {
            return AppApi.error(1, "链接解析失败");
        }
    }
}
