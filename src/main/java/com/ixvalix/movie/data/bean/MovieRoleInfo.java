package com.ixvalix.movie.data.bean;

/**
 * A person in a movie's cast.
 */
public class MovieRoleInfo extends MoviePersonSimpleInfo {
}
