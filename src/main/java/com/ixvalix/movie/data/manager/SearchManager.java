/*
 * Runs movie and person searches through the ApiClient and keeps two keyword lists, the search
 * history and the server's hot keywords, as JSON arrays under their own names in the default
 * preferences. Every read parses the stored string again, so callers get a new list each time, and
 * changes reach storage only through save. Creating the manager posts the hot-keyword request at
 * once, and its hook overwrites the stored list when the answer arrives.
 */
package com.ixvalix.movie.data.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.movie.data.bean.MovieSearchResultInfoGroup;
import com.ixvalix.movie.data.prefs.AppPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Searches movies and persons on the server. Keeps the search history (newest first, 20 at most)
 * and the server's hot keywords in the default preferences; the hot keywords are asked for once,
 * when this manager is made.
 */
public class SearchManager {

    /**
     * addHistoryKey trims the history to this many keys, removing from the end, where the oldest
     * keys are.
     */
    private static final int HISTORY_MAX = 20;
    private static final String HISTORY = "search_history";
    private static final String HOT_KEYS = "search_hot_keys";
    /**
     * Both lists are saved and read with this type, so Gson builds an ArrayList<String> and not
     * some other List.
     */
    private static final Type KEY_LIST = new TypeToken<ArrayList<String>>() { }.getType();

    private final Gson gson = new Gson();
    private final Context context;
    private final ApiClient apiClient;

    SearchManager(Context context, ApiClient apiClient) {
        this.context = context;
        this.apiClient = apiClient;
        // This call comes from the constructor, so every new SearchManager sends one hot-keyword
        // request before any other call is made.
        loadHotKeys();
    }

    /** Movies whose title holds the keyword, count at most from start on. */
    public boolean searchMovies(int requestId, ResultCallback callback, String keyword, int start, int count) {
        return search(requestId, callback, "search/movies", keyword, start, count);
    }

    /** Persons whose name holds the keyword, count at most from start on. */
    public void searchPersons(int requestId, ResultCallback callback, String keyword, int start, int count) {
        search(requestId, callback, "search/persons", keyword, start, count);
    }

    private boolean search(int requestId, ResultCallback callback, String endpoint, String keyword, int start,
                           int count) {
        Map<String, Object> params = new HashMap<>();
        // Movie and person searches share this map and the answer type MovieSearchResultInfoGroup;
        // only the endpoint differs.
        params.put("q", keyword);
        params.put("start", start);
        params.put("count", count);
        return apiClient.post(requestId, callback, endpoint, params, MovieSearchResultInfoGroup.class, null);
    }

    /** Asks the server for its hot keywords; they replace the kept ones. */
    public void loadHotKeys() {
        apiClient.post(0, null, "search/hot-keys", null, KEY_LIST, new ApiClient.OnData<ArrayList<String>>() {
            @Override
            public void onData(ArrayList<String> keys) {
                // A null answer leaves the stored hot keys as they were.
                if (keys != null) {
                    save(HOT_KEYS, keys);
                }
            }
        });
    }

    public boolean isHistoryEmpty() {
        return getHistoryKeys().isEmpty();
    }

    public ArrayList<String> getHistoryKeys() {
        return read(HISTORY);
    }

    public boolean isHotKeysEmpty() {
        return getHotKeys().isEmpty();
    }

    public ArrayList<String> getHotKeys() {
        return read(HOT_KEYS);
    }

    /** Puts a new keyword at the front of the history; one already there stays where it is. */
    public void addHistoryKey(String key) {
        ArrayList<String> keys = getHistoryKeys();
        // A repeated keyword returns before anything is saved, so it keeps its old place instead
        // of moving to the front.
        if (keys.contains(key)) {
            return;
        }
        keys.add(0, key);
        // With 20 keys stored, a new key makes 21 and the last (oldest) one is removed. The loop
        // also cuts down a stored list that is already longer than the limit.
        while (keys.size() > HISTORY_MAX) {
            keys.remove(keys.size() - 1);
        }
        save(HISTORY, keys);
    }

    /** Forgets the pending searches of this listener: their replies are not delivered. */
    public void removeListener(Object listener) {
        apiClient.removeCallback(listener);
    }

    private ArrayList<String> read(String name) {
        // A name that was never saved reads as an empty JSON array, and a parse that yields null
        // becomes an empty list, so callers never get null.
        ArrayList<String> keys = gson.fromJson(AppPreferences.getDefault(context).getString(name, "[]"), KEY_LIST);
        return keys != null ? keys : new ArrayList<String>();
    }

    private void save(String name, ArrayList<String> keys) {
        SharedPreferences.Editor editor = AppPreferences.getDefault(context).edit();
        editor.putString(name, gson.toJson(keys));
        // apply writes the change to disk asynchronously and returns no success flag.
        editor.apply();
    }
}
