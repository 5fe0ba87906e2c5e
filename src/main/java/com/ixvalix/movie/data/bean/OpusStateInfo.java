package com.ixvalix.movie.data.bean;

/**
 * Counts of an opus: comments and praises, as an article's.
 */
public class OpusStateInfo extends MovieArticleStateData {
}
