/*
 * Turns a message's action type and value into one Navigator call. Type 4 passes the value on as a
 * url, and every other type first parses it as an integer id before choosing the screen.
 */
package com.ixvalix.movie;

import android.app.Activity;

import com.ixvalix.movie.data.bean.MessageNotifyInfo;

/**
 * Opens the page a push or message designates: actType 1 a movie, 2 a movie list, 3 an article,
 * 4 a web page, 5 a topic, 8 an event; actValue is the id or the url, url the theme's page of a topic or event.
 */
public class MessageNotifyHandler {

    /**
     * Returns without opening anything when info is null, and also for a type-4-free value that
     * does not parse.
     */
    public static void handle(Activity activity, MessageNotifyInfo info, int eventId) {
        if (info == null) {
            return;
        }
        String value = info.getActValue();
        if (info.getActType() == 4) {
            Navigator.openWebPage(activity, value);
            return;
        }
        int id;
        // A null or non-numeric value, e.g. "12a", ends the method here, while "42" becomes id 42.
        try {
            id = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return;
        }
        switch (info.getActType()) {
            case 1:
                Navigator.openMovieDetail(activity, id);
                break;
            case 2:
                Navigator.openListPage(activity, id, null);
                break;
            case 3:
                Navigator.openArticlePage(activity, id);
                break;
            case 5:
                Navigator.openTopicPage(activity, id, info.getUrl());
                break;
            case 8:
                Navigator.openEventPage(activity, id, info.getUrl());
                break;
            // Type 4 was handled above, so 6, 7 and any other type open nothing.
            default:
                break;
        }
    }
}
