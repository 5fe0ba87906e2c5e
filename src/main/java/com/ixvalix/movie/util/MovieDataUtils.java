/*
 * Builds string keys for movies and articles and writes a user's mark and watch state into a
 * movie. Key formats depend on the resource type and the caller's type number. The merge changes
 * the given object in place.
 */
package com.ixvalix.movie.util;

import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.data.bean.MovieArticleInfoEx;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.MoviePersonalizedInfo;
import com.ixvalix.movie.data.bean.PersonalData;

/**
 * Keys of resources for the user's personal data, and merging that data into the resource.
 */
public class MovieDataUtils {

    /** "movie_<id>" for a movie. */
    public static String getResourceKey(BaseInfo info) {
        // A movie with intro info and id 42 gives "movie_42". Any other resource gives an empty
        // key.
        if (info instanceof MovieInfo && ((MovieInfo) info).getMovieIntroInfo() != null) {
            return "movie_" + ((MovieInfo) info).getMovieIntroInfo().getId();
        }
        return "";
    }

    /** "article<type>_<id>" for an article (type 1 a review, 2 a movie list). */
    public static String getTypedResourceKey(MovieArticleInfoEx info, int type) {
        // Type 1 and article id 7 give "article1_7". The caller must supply an article whose
        // article info is set.
        return "article" + type + "_" + info.getArticleInfo().getId();
    }

    /** The resource with the user's state of it applied (a movie takes its mark and watch state). */
    public static BaseInfo mergePersonalData(BaseInfo info, PersonalData personalData, Object statData) {
        // Only a movie with personal data is changed; anything else comes back untouched.
        if (info instanceof MovieInfo && personalData != null) {
            MovieInfo movie = (MovieInfo) info;
            // Personalized data is created if missing, so the setters below always have a target.
            if (movie.getPersonalizedData() == null) {
                movie.setPersonalizedData(new MoviePersonalizedInfo());
            }
            movie.getPersonalizedData().setMarkState(personalData.getMarkState());
            movie.getPersonalizedData().setWatchState(personalData.getWatchState());
        }
        // This is the same object as info, now holding the merged state.
        return info;
    }
}
