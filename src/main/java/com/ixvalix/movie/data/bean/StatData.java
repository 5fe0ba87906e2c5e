package com.ixvalix.movie.data.bean;

/**
 * The counts of a resource, as the personal-data request answers them.
 */
public class StatData extends BaseInfo {
}
