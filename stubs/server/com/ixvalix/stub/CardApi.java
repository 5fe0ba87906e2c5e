package com.ixvalix.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the movie card's API under /api/movies: the comments given with one rating of a movie
 * and the users who gave that rating, from MovieApi's seen marks and comments. Not the real server.
 */
public class CardApi {

    private final StubServer server;

    CardApi(StubServer server) {
        this.server = server;
        server.handle("/api/movies/rating-comments", this::ratingComments);
        server.handle("/api/movies/rating-users", this::ratingUsers);
    }

    private static int intParam(StubServer.Request request, String name) {
        return Integer.parseInt(request.param(name));
    }

    /** The comments of the movie rated with the same whole point (points 0-100), newest first, a page of them. */
    private Object ratingComments(StubServer.Request request) {
        AppApi.User viewer = server.app.session(request.token);
        int points = intParam(request, "points");
        int start = intParam(request, "start");
        int count = intParam(request, "count");
        List<Map<String, Object>> page = new ArrayList<>();
        int total = 0;
        synchronized (server.movie) {
            for (MovieApi.Comment comment : server.movie.comments(intParam(request, "movieId"))) {
                if (comment.points > 0 && comment.points / 10 == points / 10) {
                    if (total >= start && total < start + count) {
                        page.add(server.movie.commentInfo(comment, viewer));
                    }
                    total++;
                }
            }
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("commentList", page);
        group.put("startIndex", start);
        group.put("hasMore", start + page.size() < total);
        group.put("totalCount", total);
        return AppApi.ok(group);
    }

    /** The users who marked the movie seen with the same whole point, a page of them with their number. */
    private Object ratingUsers(StubServer.Request request) {
        AppApi.User viewer = server.app.session(request.token);
        int movieId = intParam(request, "movieId");
        int points = intParam(request, "points");
        int start = intParam(request, "start");
        int count = intParam(request, "count");
        List<Map<String, Object>> page = new ArrayList<>();
        int total = 0;
        for (AppApi.User user : server.app.users()) {
            MovieApi.Seen seen = server.movie.seen(user.id, movieId);
            if (seen != null && seen.points > 0 && seen.points / 10 == points / 10) {
                if (total >= start && total < start + count) {
                    page.add(server.user.userInfo(user, viewer));
                }
                total++;
            }
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("userInfoList", page);
        group.put("totalNum", total);
        return AppApi.ok(group);
    }
}
