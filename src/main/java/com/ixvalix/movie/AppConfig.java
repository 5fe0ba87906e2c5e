package com.ixvalix.movie;

/**
 * The app's settings holders.
 */
public class AppConfig {

    /** The app's folders: the one holder in com.ixvalix.movie.config. */
    public static class PathConfig extends com.ixvalix.movie.config.PathConfig {
    }
}
