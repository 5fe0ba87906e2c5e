/*
 * Holds only the ticket-buying URL, read-only through a getter.
 */
package com.ixvalix.movie.data.bean;

/**
 * Where to buy tickets.
 */
public class MovieTicketInfo extends BaseInfo {

    private String url;

    public String getUrl() {
        return url;
    }
}
