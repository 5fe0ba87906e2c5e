package com.ixvalix.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's user pages under /api/users: a user's profile with counts, follow and
 * unfollow, the push of a followed user's posts, and users to follow. Users are AppApi's, follows
 * ContentApi's. Not the real server.
 */
public class UserApi {

    private final StubServer server;
    /** For each user, the followed users whose new posts are pushed to them. */
    private final Map<Integer, Set<Integer>> pushes = new HashMap<>();

    UserApi(StubServer server) {
        this.server = server;
        server.handle("/api/users/detail", this::detail);
        server.handle("/api/users/follow", this::follow);
        server.handle("/api/users/follow-push", this::followPush);
        server.handle("/api/users/recommend", this::recommend);
    }

    /** True when the follower follows the user. */
    public boolean follows(int followerId, int userId) {
        synchronized (server.content) {
            return server.content.followed(followerId).contains(userId);
        }
    }

    /** True when the user's new posts are pushed to the follower. */
    public synchronized boolean pushOn(int followerId, int userId) {
        return pushes.containsKey(followerId) && pushes.get(followerId).contains(userId);
    }

    private Object detail(StubServer.Request request) {
        AppApi.User user = server.app.userById(Integer.parseInt(request.param("userId")));
        if (user == null) {
            return AppApi.error(17, "该用户不存在");
        }
        AppApi.User viewer = server.app.session(request.token);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("userInfo", userInfo(user, viewer));
        return AppApi.ok(page);
    }

    /** follow=true follows the user, false unfollows; 225 when it is so already. */
    private synchronized Object follow(StubServer.Request request) {
        AppApi.User viewer = server.app.session(request.token);
        if (viewer == null) {
            return AppApi.error(401, "登录已失效");
        }
        AppApi.User user = server.app.userById(Integer.parseInt(request.param("userId")));
        if (user == null) {
            return AppApi.error(17, "该用户不存在");
        }
        boolean follow = Boolean.parseBoolean(request.param("follow"));
        synchronized (server.content) {
            List<Integer> followed = server.content.followed(viewer.id);
            if (followed.contains(user.id) == follow) {
                return AppApi.error(225, follow ? "已经关注了" : "还没有关注");
            }
            if (follow) {
                followed.add(user.id);
            } else {
                followed.remove(Integer.valueOf(user.id));
                pushOff(viewer.id, user.id);
            }
        }
        return AppApi.ok(personalData(viewer, user));
    }

    /** Only a followed user's posts can be pushed. */
    private synchronized Object followPush(StubServer.Request request) {
        AppApi.User viewer = server.app.session(request.token);
        if (viewer == null) {
            return AppApi.error(401, "登录已失效");
        }
        int userId = Integer.parseInt(request.param("userId"));
        if (!follows(viewer.id, userId)) {
            return AppApi.error(225, "还没有关注");
        }
        if (Boolean.parseBoolean(request.param("on"))) {
            pushes.computeIfAbsent(viewer.id, id -> new HashSet<>()).add(userId);
        } else {
            pushOff(viewer.id, userId);
        }
        return AppApi.ok(personalData(viewer, server.app.userById(userId)));
    }

    /** Registered users that the viewer does not follow yet, at most count of them. */
    private synchronized Object recommend(StubServer.Request request) {
        AppApi.User viewer = server.app.session(request.token);
        int count = Integer.parseInt(request.param("count"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (AppApi.User user : server.app.users()) {
            if (list.size() < count && user.regProgress == 2 && user.state <= 1 && user != viewer
                    && (viewer == null || !follows(viewer.id, user.id))) {
                list.add(userInfo(user, viewer));
            }
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("userInfoList", list);
        return AppApi.ok(group);
    }

    private void pushOff(int followerId, int userId) {
        if (pushes.containsKey(followerId)) {
            pushes.get(followerId).remove(userId);
        }
    }

    Map<String, Object> userInfo(AppApi.User user, AppApi.User viewer) {
        int follows = 0;
        int fans = 0;
        for (AppApi.User other : server.app.users()) {
            fans += follows(other.id, user.id) ? 1 : 0;
            follows += follows(user.id, other.id) ? 1 : 0;
        }
        Map<String, Object> stat = new LinkedHashMap<>();
        stat.put("followNum", follows);
        stat.put("fanNum", fans);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.id);
        info.put("nickName", user.nickname);
        info.put("portraitUrl", user.avatar);
        info.put("statData", stat);
        if (viewer != null) {
            info.put("personalizedData", personalData(viewer, user));
        }
        return info;
    }

    /** 0 not followed, 1 followed, 2 each follows the other. */
    private synchronized Map<String, Object> personalData(AppApi.User viewer, AppApi.User user) {
        int state = !follows(viewer.id, user.id) ? 0 : follows(user.id, viewer.id) ? 2 : 1;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("followState", state);
        data.put("followPushSwitch", pushOn(viewer.id, user.id));
        return data;
    }
}
