/*
 * Holds one page of opus entries and the index where that page starts; hasMore false marks the
 * last page.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * A page of a topic's opus list.
 */
public class OpusDataGroup extends BaseInfo {

    private List<OpusData> opusDataList;
    private int startIndex;
    private boolean hasMore;

    public List<OpusData> getOpusDataList() {
        return opusDataList;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
