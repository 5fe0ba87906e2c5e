/*
 * Callback for an opus row: reply, avatar, praise with a flag, and a tap on the row, each given
 * the OpusData.
 */
package com.ixvalix.movie.ui.listener;

import com.ixvalix.movie.data.bean.OpusData;

/**
 * Clicks on an opus row of a topic's list.
 */
public interface OpusActionListener {
    void onOpusReplyClick(OpusData source);

    void onOpusAvatarClick(OpusData source);

    void onOpusPraiseClick(OpusData data, boolean praise);

    void onOpusClick(OpusData data);
}
