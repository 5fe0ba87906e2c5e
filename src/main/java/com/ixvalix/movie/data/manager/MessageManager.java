/*
 * Keeps the last unread message count the server returned and tells the registered listeners each
 * time a new count arrives. loadUnreadCount posts the request, and its hook stores the count
 * before it walks the listeners. getUnreadCount reads the stored value, which is 0 until the first
 * answer.
 */
package com.ixvalix.movie.data.manager;

import com.ixvalix.common.utils.net.request.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The count of the user's unread messages, and the screens to tell when it changes.
 */
public class MessageManager {

    public interface Listener {
        /** The unread count changed. */
        void onDataCleared();
    }

    private final ApiClient apiClient;
    private final List<Listener> listeners = new ArrayList<>();
    private int unreadCount;

    MessageManager(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void loadUnreadCount(int requestId, ResultCallback callback) {
        apiClient.post(requestId, callback, "messages/unread", null, Integer.class, new ApiClient.OnData<Integer>() {
            @Override
            public void onData(Integer count) {
                // A null answer is stored as 0, so getUnreadCount never has to handle null.
                unreadCount = count != null ? count : 0;
                // The loop runs over a copy, so a listener can add or remove itself while it is
                // being told without breaking the iteration.
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onDataCleared();
                }
            }
        });
    }

    public void addListener(Listener listener) {
        // A listener that is added twice is kept once, so it is told once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
