/*
 * Keeps a list of screen listeners and sends two kinds of change event to them. The
 * package-private notify methods are called by other managers; UserActivityManager calls
 * notifyUserGift after it loads the activity.
 */
package com.ixvalix.movie.data.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens when the user's gift activity or follow count changes.
 */
public class UserDataManager {

    public interface Listener {
        void refreshUserGift();

        void onFollowTipChanged();
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void addListener(Listener listener) {
        // Adding the same listener twice is ignored, so each listener hears an event only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    void notifyUserGift() {
        // Loops over a copy, so a listener can add or remove listeners, itself included, while it
        // is being told.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.refreshUserGift();
        }
    }

    void notifyFollowTip() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onFollowTipChanged();
        }
    }
}
