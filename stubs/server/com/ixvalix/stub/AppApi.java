package com.ixvalix.stub;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the app's API under /api: accounts (phone and password, third-party open ids with
 * registration in two steps, SMS codes, password reset) and users, seeded from seed.json ("users").
 * Not the real server.
 */
public class AppApi {

    /** One account as the server keeps it. */
    public static class User {
        public int id;
        public String mobile;
        public String password;
        public int openType;
        public String openId;
        public String nickname;
        public int gender;
        public String avatar;
        /** 1 profile missing, 2 registered. */
        public int regProgress;
        /** 1 or lower usable, 2 or 3 frozen. */
        public int state;
        public String freezingReason;
        /** Privilege codes, such as "publishTopic" (posting in circles). */
        public List<String> privileges;
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    /** The tasks each user reported done, by user id. */
    private final Map<Integer, List<String>> tasks = new HashMap<>();
    /** Each device's push id (or push token), with the user it reaches: 0 for a visitor. */
    private final Map<String, Integer> pushIds = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 10000;

    AppApi(StubServer server) {
        if (server.seed.has("users")) {
            for (JsonElement user : server.seed.getAsJsonArray("users")) {
                users.add(server.gson.fromJson(user, User.class));
            }
        }
        server.handle("/api/account/login", this::login);
        server.handle("/api/account/login/openid", this::loginByOpenId);
        server.handle("/api/account/sms", this::sendSmsCode);
        server.handle("/api/account/sms/verify", this::verifySmsCode);
        server.handle("/api/account/register", this::register);
        server.handle("/api/account/password/reset", this::resetPassword);
        server.handle("/api/account", this::account);
        server.handle("/api/users/nickname-taken", r -> ok(nicknameTaken(r.param("nickname"), null)));
        server.handle("/api/users/me/profile", this::completeRegister);
        server.handle("/api/account/push", this::reportPush);
        server.handle("/api/account/logout", this::logout);
        server.handle("/api/tasks/report", this::reportTask);
    }

    /** The last SMS code sent to the phone. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The user signed in with this token, or null. */
    public synchronized User session(String token) {
        return token != null ? sessions.get(token) : null;
    }

    /** The user with this id, or null. */
    public synchronized User userById(int id) {
        for (User user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    /** Every user, in the order of their ids. */
    synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    /** The user with this phone or open id, or null. */
    public synchronized User user(String mobileOrOpenId) {
        for (User user : users) {
            if (mobileOrOpenId.equals(user.mobile) || mobileOrOpenId.equals(user.openId)) {
                return user;
            }
        }
        return null;
    }

    private synchronized Object login(StubServer.Request request) {
        User user = user(request.param("mobile"));
        if (user == null || user.password == null || !user.password.equals(request.param("password"))) {
            return error(102, "手机号或密码错误");
        }
        return ok(signIn(user));
    }

    /** An unknown open id gets a new account whose profile is still missing. */
    private synchronized Object loginByOpenId(StubServer.Request request) {
        int type = Integer.parseInt(request.param("type"));
        String openId = request.param("openId");
        User user = null;
        for (User each : users) {
            if (each.openType == type && openId.equals(each.openId)) {
                user = each;
            }
        }
        if (user == null) {
            user = newUser(1);
            user.openType = type;
            user.openId = openId;
        }
        return ok(signIn(user));
    }

    private synchronized Object sendSmsCode(StubServer.Request request) {
        String mobile = request.param("mobile");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok(null);
    }

    /** A right code for a registered phone answers the token that resets its password. */
    private synchronized Object verifySmsCode(StubServer.Request request) {
        String mobile = request.param("mobile");
        if (user(mobile) == null) {
            return error(104, "该手机号未注册");
        }
        if (!takeSmsCode(mobile, request.param("smsCode"))) {
            return error(105, "验证码错误");
        }
        String token = UUID.randomUUID().toString();
        resetTokens.put(mobile, token);
        return ok(token);
    }

    private synchronized Object register(StubServer.Request request) {
        String mobile = request.param("mobile");
        if (user(mobile) != null) {
            return error(103, "该手机号已注册");
        }
        if (!takeSmsCode(mobile, request.param("smsCode"))) {
            return error(105, "验证码错误");
        }
        User user = newUser(1);
        user.mobile = mobile;
        user.password = request.param("password");
        return ok(signIn(user));
    }

    private synchronized Object resetPassword(StubServer.Request request) {
        String mobile = request.param("mobile");
        String token = resetTokens.get(mobile);
        if (token == null || !token.equals(request.param("token"))) {
            return error(106, "重置凭证无效");
        }
        resetTokens.remove(mobile);
        user(mobile).password = request.param("password");
        return ok(null);
    }

    /** The signed-in account; a request without a token is a visitor's. */
    private synchronized Object account(StubServer.Request request) {
        if (request.token == null) {
            Map<String, Object> visitor = new LinkedHashMap<>();
            visitor.put("accountType", 0);
            return ok(visitor);
        }
        User user = sessions.get(request.token);
        return user != null ? ok(accountInfo(user, request.token)) : error(401, "登录已失效");
    }

    private synchronized Object completeRegister(StubServer.Request request) {
        User user = request.token != null ? sessions.get(request.token) : null;
        if (user == null) {
            return error(401, "登录已失效");
        }
        String nickname = request.param("nickname");
        if (nickname == null || nickname.isEmpty() || nicknameTaken(nickname, user)) {
            return error(107, "昵称已被使用");
        }
        user.nickname = nickname;
        user.gender = Integer.parseInt(request.param("gender"));
        user.avatar = request.param("avatar");
        user.regProgress = 2;
        return ok(accountInfo(user, request.token));
    }

    private synchronized Object logout(StubServer.Request request) {
        sessions.remove(request.token);
        return ok(null);
    }

    /** The user whose device reported this push id (0 a visitor), or null when none did. */
    public synchronized Integer pushUser(String pushId) {
        return pushIds.get(pushId);
    }

    private synchronized Object reportPush(StubServer.Request request) {
        String pushId = request.param("pushId") != null ? request.param("pushId") : request.param("token");
        if (pushId == null || pushId.isEmpty()) {
            return error(1, "参数错误");
        }
        User user = session(request.token);
        pushIds.put(pushId, user != null ? user.id : 0);
        return ok(null);
    }

    /** The tasks the user reported done (for tests). */
    public synchronized List<String> tasks(int userId) {
        return tasks.getOrDefault(userId, new ArrayList<>());
    }

    private synchronized Object reportTask(StubServer.Request request) {
        User user = session(request.token);
        if (user == null) {
            return error(401, "登录已失效");
        }
        tasks.computeIfAbsent(user.id, id -> new ArrayList<>()).add(request.param("task"));
        return ok(null);
    }

    private boolean nicknameTaken(String nickname, User except) {
        for (User user : users) {
            if (user != except && nickname != null && nickname.equals(user.nickname)) {
                return true;
            }
        }
        return false;
    }

    /** True when the code is the last one sent to the phone; a code is good once. */
    private boolean takeSmsCode(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private User newUser(int regProgress) {
        User user = new User();
        user.id = nextId++;
        user.regProgress = regProgress;
        user.state = 1;
        users.add(user);
        return user;
    }

    private Map<String, Object> signIn(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return accountInfo(user, token);
    }

    private static Map<String, Object> accountInfo(User user, String token) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("accountType", user.openType != 0 ? user.openType : 1);
        info.put("userId", user.id);
        info.put("token", token);
        info.put("regProgress", user.regProgress);
        info.put("state", user.state);
        info.put("freezingReason", user.freezingReason);
        info.put("hasMobile", user.mobile != null);
        info.put("mobile", user.mobile);
        return info;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("msg", "");
        reply.put("data", data);
        return reply;
    }

    static Map<String, Object> error(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }
}
