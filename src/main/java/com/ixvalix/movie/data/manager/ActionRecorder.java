/*
 * Implementations supply record; report and reportWithTime are defaults that only forward to it.
 */
package com.ixvalix.movie.data.manager;

/**
 * Records what the user did on a page (log type, source, resource, page views, duration).
 */
public interface ActionRecorder {

    void record(int logType, int from, String resId, int pv, int duration);

    default void report(int logType, int from, String resId, int pv, int duration) {
        record(logType, from, resId, pv, duration);
    }

    /** A record of a page view that lasted the given milliseconds. */
    default void reportWithTime(int logType, int from, String resId, int pv, int duration, long millis) {
        // The millis value, narrowed to int, is recorded as the duration; the duration argument is
        // not passed on.
        record(logType, from, resId, pv, (int) millis);
    }
}
