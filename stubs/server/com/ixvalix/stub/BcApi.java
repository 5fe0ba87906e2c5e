package com.ixvalix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Stand-in for the ad SDK's API under /bc: answers from the ads seeded from seed.json ("bc": app id to its ads),
 * filtered as each request asks, records shows and clicks, and serves placeholder media and landing pages.
 * Not the real ad server.
 */
public class BcApi {

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAIAAAC0SDtlAAAAFElEQVR42mNQnPaZJMQwqmFQaAAA/OzvoTcX5J0AAAAASUVORK5CYII=");
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP+YAP///yH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");

    private final JsonObject apps;
    /** Shows and clicks in the order they came in, as "show 101 all.F_OPEN". */
    public final List<String> events = new CopyOnWriteArrayList<>();

    BcApi(StubServer server) {
        JsonObject bc = server.seed.getAsJsonObject("bc");
        apps = bc != null ? bc : new JsonObject();
        server.handle("/bc/init", r -> ads(r, ad -> true));
        server.handle("/bc/getAd", r -> ads(r, ad -> text(ad, "space").equals(r.param("pid"))));
        server.handle("/bc/feed", r -> ads(r, ad -> text(ad, "type").equals("FEED")
                && text(ad, "channelCode").equals(r.param("channelCode"))));
        server.handle("/bc/show", r -> record("show", r));
        server.handle("/bc/click", r -> record("click", r));
        server.handle("/bc/media/", r -> media(r.path.substring("/bc/media/".length())));
        server.handle("/bc/page/", r -> page(r.path.substring("/bc/page/".length())));
    }

    /** The ads of the request's app that pass the filter; none for an unknown app. */
    private JsonArray ads(StubServer.Request request, Predicate<JsonObject> filter) {
        JsonArray result = new JsonArray();
        String appId = request.param("appId");
        if (appId != null && apps.has(appId)) {
            for (JsonElement ad : apps.getAsJsonArray(appId)) {
                if (filter.test(ad.getAsJsonObject())) {
                    result.add(ad);
                }
            }
        }
        return result;
    }

    private Object record(String kind, StubServer.Request request) {
        events.add(kind + " " + request.param("planId") + " " + request.param("pid"));
        return new JsonArray();
    }

    /** Images are a small solid picture; any other file (video, app) is a few placeholder bytes. */
    private static byte[] media(String name) {
        if (name.endsWith(".png")) {
            return PNG;
        }
        return name.endsWith(".gif") ? GIF : ("placeholder " + name).getBytes(StandardCharsets.UTF_8);
    }

    /** The landing page of an ad: its title and a link to the app it offers. */
    private String page(String planId) {
        for (String app : apps.keySet()) {
            for (JsonElement ad : apps.getAsJsonArray(app)) {
                if (text(ad.getAsJsonObject(), "planId").equals(planId)) {
                    String title = text(ad.getAsJsonObject().getAsJsonObject("content"), "title");
                    return "<html><head><title>" + title + "</title></head><body><h1>" + title
                            + "</h1><a href=\"/bc/media/app.apk\">下载</a></body></html>";
                }
            }
        }
        throw new NoSuchElementException("no ad " + planId);
    }

    private static String text(JsonObject object, String name) {
        return object != null && object.has(name) ? object.get(name).getAsString() : "";
    }
}
