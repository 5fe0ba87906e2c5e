package com.ixvalix.movie;

/**
 * The web page screen: the page in the "url" extra (MovieWebActivity2 shows it).
 */
public class MovieWebActivity extends MovieWebActivity2 {
}
