package com.ixvalix.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for search under /api/search: the seeded movies ("content") by title and the persons of
 * seed.json "search" by name, a page from start on, and the hot keywords, ranked by how often each
 * was searched (seeded counts plus the keys the app reports). Not the real server.
 */
public class SearchApi {

    private static final int HOT_KEY_COUNT = 8;

    private final StubServer server;
    private final List<Map<String, Object>> persons = new ArrayList<>();
    private final Map<String, Integer> counts = new LinkedHashMap<>();
    /** While set, the person search answers with an error, as a failing server would (for tests). */
    public volatile boolean personsFail;

    SearchApi(StubServer server) {
        this.server = server;
        JsonObject search = server.seed.getAsJsonObject("search");
        for (JsonElement element : search.getAsJsonArray("persons")) {
            JsonObject person = element.getAsJsonObject();
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", person.get("id").getAsInt());
            info.put("name", person.get("name").getAsString());
            persons.add(info);
        }
        for (Map.Entry<String, JsonElement> entry : search.getAsJsonObject("hotKeys").entrySet()) {
            counts.put(entry.getKey(), entry.getValue().getAsInt());
        }
        server.handle("/api/search/movies", r -> page(r, "movieDataList", null));
        server.handle("/api/search/persons",
                r -> personsFail ? AppApi.error(1, "服务器错误") : page(r, "moviePersonDataList", persons));
        server.handle("/api/search/report", this::report);
        server.handle("/api/search/hot-keys", r -> AppApi.ok(hotKeys()));
    }

    /** A page of the movies (when persons is null) or persons whose title or name holds q. */
    private Object page(StubServer.Request request, String listName, List<Map<String, Object>> persons) {
        final String q = request.param("q");
        int start = MovieApi.intParam(request, "start", -1);
        int count = MovieApi.intParam(request, "count", -1);
        if (q == null || q.trim().isEmpty() || start < 0 || count <= 0) {
            return AppApi.error(1, "参数错误");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        if (persons == null) {
            found = server.content.movies(m -> m.get("title").getAsString().contains(q.trim()));
        } else {
            for (Map<String, Object> person : persons) {
                if (((String) person.get("name")).contains(q.trim())) {
                    found.add(person);
                }
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put(listName, found.subList(Math.min(start, found.size()), Math.min(start + count, found.size())));
        page.put("totalCount", found.size());
        return AppApi.ok(page);
    }

    private synchronized Object report(StubServer.Request request) {
        String key = request.param("key");
        if (key == null || key.trim().isEmpty()) {
            return AppApi.error(1, "参数错误");
        }
        counts.merge(key.trim(), 1, Integer::sum);
        return AppApi.ok(null);
    }

    /** The most searched keywords, most first (the earlier seeded first among equals). */
    public synchronized List<String> hotKeys() {
        List<String> keys = new ArrayList<>(counts.keySet());
        keys.sort((a, b) -> counts.get(b) - counts.get(a));
        return new ArrayList<>(keys.subList(0, Math.min(HOT_KEY_COUNT, keys.size())));
    }

    /** How often the key was searched. */
    public synchronized int count(String key) {
        return counts.getOrDefault(key, 0);
    }
}
