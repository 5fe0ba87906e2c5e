/*
 * Serves /api/recommend/feed pages of the seeded rows from start, at most count, adding the
 * banners only at start 0 and logging each start in served.
 */
package com.ixvalix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the home feed under /api/recommend: the banners and the rows seeded from seed.json
 * ("feed"), a page of rows from start on, count at most. Not the real server.
 */
public class FeedApi {

    private final JsonArray banners;
    private final JsonArray rows;
    /** The start of each page served, in order. */
    public final List<Integer> served = new CopyOnWriteArrayList<>();

    FeedApi(StubServer server) {
        JsonObject feed = server.seed.getAsJsonObject("feed");
        banners = feed.getAsJsonArray("banners");
        rows = feed.getAsJsonArray("rows");
        server.handle("/api/recommend/feed", this::feed);
    }

    private Object feed(StubServer.Request request) {
        int start = MovieApi.intParam(request, "start", -1);
        int count = MovieApi.intParam(request, "count", -1);
        if (start < 0 || count <= 0) {
            return AppApi.error(1, "参数错误");
        }
        served.add(start);
        JsonObject page = new JsonObject();
        if (start == 0) {
            JsonObject group = new JsonObject();
            group.add("discoveryBannerList", banners);
            page.add("bannerGroup", group);
        }
        JsonArray rowList = new JsonArray();
        for (int i = start; i < rows.size() && i < start + count; i++) {
            rowList.add(rows.get(i));
        }
        page.add("rowList", rowList);
        page.addProperty("startIndex", start);
        page.addProperty("hasMore", start + count < rows.size());
        return AppApi.ok(page);
    }
}
