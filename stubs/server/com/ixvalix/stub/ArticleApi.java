package com.ixvalix.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the article API under /api/articles: articles from the seed (key "critic") with their
 * related articles and further reading, their comments, and the users' praises and collects. Not the real server.
 */
public class ArticleApi {

    private final StubServer server;
    private final Map<Integer, JsonObject> articles = new LinkedHashMap<>();
    private final Map<Integer, List<MovieApi.Comment>> comments = new HashMap<>();
    private final Set<String> praised = new HashSet<>();
    private final Set<String> collected = new HashSet<>();
    private long nextCommentId = 500001;
    /** While true, the related articles answer an error, as a request that fails (for tests). */
    public volatile boolean relatedFails;
    /** Articles whose detail comes without its stat data (for tests). */
    public final Set<Integer> bareDetails = ConcurrentHashMap.newKeySet();

    ArticleApi(StubServer server) {
        this.server = server;
        for (JsonElement e : server.seed.getAsJsonObject("critic").getAsJsonArray("articles")) {
            articles.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        server.handle("/api/articles/detail", this::detail);
        server.handle("/api/articles/related", this::related);
        server.handle("/api/articles/read-more", this::readMore);
        server.handle("/api/articles/comments/add", r -> onArticle(r, this::addComment));
        server.handle("/api/articles/comments/reply", this::reply);
        server.handle("/api/articles/comments/praise", this::praiseComment);
        server.handle("/api/articles/comments/delete", this::deleteComment);
        server.handle("/api/articles/comments", this::comments);
        server.handle("/api/articles/praise", r -> onArticle(r, (q, user, id) -> mark(q, user, id, praised, "praise")));
        server.handle("/api/articles/collect", r -> onArticle(r, (q, user, id) -> mark(q, user, id, collected, "collect")));
        server.handle("/api/articles/page", this::page);
    }

    /** True when the user praised (or collected) the article. */
    public synchronized boolean praised(int userId, int articleId) {
        return praised.contains(userId + "_" + articleId);
    }

    public synchronized boolean collected(int userId, int articleId) {
        return collected.contains(userId + "_" + articleId);
    }

    public synchronized List<MovieApi.Comment> comments(int articleId) {
        return comments.computeIfAbsent(articleId, k -> new ArrayList<>());
    }

    private static int intParam(StubServer.Request request, String name) {
        return Integer.parseInt(request.param(name));
    }

    private synchronized Object detail(StubServer.Request request) {
        JsonObject article = articles.get(intParam(request, "articleId"));
        if (article == null) {
            return AppApi.error(18, "该文章已删除");
        }
        AppApi.User viewer = server.app.session(request.token);
        int id = article.get("id").getAsInt();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", id);
        info.put("title", article.get("title").getAsString());
        info.put("digest", article.get("digest").getAsString());
        info.put("contentUrl", "http://127.0.0.1:" + StubServer.PORT + "/api/articles/page/" + id);
        AppApi.User author = server.app.userById(article.get("authorId").getAsInt());
        info.put("authorInfo", server.user.userInfo(author, viewer));
        Map<String, Object> personal = new LinkedHashMap<>();
        personal.put("praised", viewer != null && praised.contains(viewer.id + "_" + id));
        personal.put("collected", viewer != null && collected.contains(viewer.id + "_" + id));
        int praiseNum = 0;
        for (String key : praised) {
            praiseNum += key.endsWith("_" + id) ? 1 : 0;
        }
        Map<String, Object> stat = new LinkedHashMap<>();
        stat.put("praiseNum", praiseNum);
        stat.put("commentNum", comments(id).size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("articleInfo", info);
        data.put("personalizedData", personal);
        if (!bareDetails.contains(id)) {
            data.put("statData", stat);
        }
        data.put("columnInfoList", article.get("columns"));
        return AppApi.ok(data);
    }

    private synchronized Object related(StubServer.Request request) {
        if (relatedFails) {
            return AppApi.error(500, "服务器繁忙");
        }
        JsonObject article = articles.get(intParam(request, "articleId"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject other : articles.values()) {
            if (article != null && other != article) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", other.get("id").getAsInt());
                item.put("title", other.get("title").getAsString());
                item.put("type", other.get("type").getAsInt());
                list.add(item);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", "相关文章");
        data.put("relatedArticleList", list);
        return AppApi.ok(data);
    }

    private synchronized Object readMore(StubServer.Request request) {
        JsonObject article = articles.get(intParam(request, "articleId"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", "延伸阅读");
        data.put("readExtensionList", article != null ? article.get("readMore") : new ArrayList<>());
        return AppApi.ok(data);
    }

    /** A page of the comments, newest first (sort 2) or most praised first (sort 3). */
    private synchronized Object comments(StubServer.Request request) {
        AppApi.User viewer = server.app.session(request.token);
        return server.movie.commentPage(new ArrayList<>(comments(intParam(request, "articleId"))), request.param("sort"),
                intParam(request, "start"), intParam(request, "count"), viewer);
    }

    private MovieApi.Comment newComment(int articleId, AppApi.User user, String text) {
        MovieApi.Comment comment = new MovieApi.Comment();
        comment.id = nextCommentId++;
        comment.movieId = articleId;
        comment.userId = user.id;
        comment.text = text;
        return comment;
    }

    /** Runs the action on the article that the request names (articleId): 401 when signed out, 18 when unknown. */
    private synchronized Object onArticle(StubServer.Request request, MovieApi.Action<Integer> action) {
        AppApi.User user = server.app.session(request.token);
        if (user == null) {
            return AppApi.error(401, "登录已失效");
        }
        int articleId = intParam(request, "articleId");
        if (!articles.containsKey(articleId)) {
            return AppApi.error(18, "该文章已删除");
        }
        return action.run(request, user, articleId);
    }

    private synchronized Object addComment(StubServer.Request request, AppApi.User user, int articleId) {
        MovieApi.Comment comment = newComment(articleId, user, request.param("text"));
        comments(articleId).add(0, comment);
        return AppApi.ok(server.movie.commentInfo(comment, user));
    }

    private MovieApi.Comment find(long id) {
        for (List<MovieApi.Comment> list : comments.values()) {
            for (MovieApi.Comment comment : list) {
                if (comment.id == id) {
                    return comment;
                }
                for (MovieApi.Comment reply : comment.replies) {
                    if (reply.id == id) {
                        return reply;
                    }
                }
            }
        }
        return null;
    }

    private synchronized Object reply(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        MovieApi.Comment parent = find(Long.parseLong(request.param("commentId")));
        if (user == null || parent == null) {
            return user == null ? AppApi.error(401, "登录已失效") : AppApi.error(17, "该评论已删除");
        }
        MovieApi.Comment top = parent.parentId != 0 ? find(parent.parentId) : parent;
        MovieApi.Comment reply = newComment(parent.movieId, user, request.param("text"));
        reply.parentId = top.id;
        reply.replyTo = parent.userId;
        top.replies.add(reply);
        return AppApi.ok(server.movie.commentInfo(reply, user));
    }

    private synchronized Object praiseComment(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        MovieApi.Comment comment = find(Long.parseLong(request.param("commentId")));
        if (user == null || comment == null) {
            return user == null ? AppApi.error(401, "登录已失效") : AppApi.error(17, "该评论已删除");
        }
        boolean changed = Boolean.parseBoolean(request.param("praise"))
                ? comment.praisedBy.add(user.id) : comment.praisedBy.remove(user.id);
        return changed ? AppApi.ok(new LinkedHashMap<>()) : AppApi.error(225, "已经是这个状态了");
    }

    private synchronized Object deleteComment(StubServer.Request request) {
        AppApi.User user = server.app.session(request.token);
        MovieApi.Comment comment = find(Long.parseLong(request.param("commentId")));
        if (user == null || comment == null || comment.userId != user.id) {
            return AppApi.error(17, "该评论已删除");
        }
        (comment.parentId != 0 ? find(comment.parentId).replies : comments.get(comment.movieId)).remove(comment);
        return AppApi.ok(new LinkedHashMap<>());
    }

    /** Praise or collect (param name true/false) of the article by the user; 225 when it is so already. */
    private synchronized Object mark(StubServer.Request request, AppApi.User user, int articleId, Set<String> marks,
            String name) {
        String key = user.id + "_" + articleId;
        boolean changed = Boolean.parseBoolean(request.param(name)) ? marks.add(key) : marks.remove(key);
        return changed ? AppApi.ok(new LinkedHashMap<>()) : AppApi.error(225, "已经是这个状态了");
    }

    /** The article's web page, /api/articles/page/<id>/<day|night>: its title and text. */
    private synchronized Object page(StubServer.Request request) {
        String[] parts = request.path.split("/");
        JsonObject article = parts.length > 4 && parts[4].matches("\\d+") ? articles.get(Integer.parseInt(parts[4])) : null;
        if (article == null) {
            return "<html><body>该文章已删除</body></html>";
        }
        return "<html><body><h1>" + article.get("title").getAsString() + "</h1><p>"
                + article.get("text").getAsString() + "</p></body></html>";
    }
}
