// Stand-in for the superplayer (ijkplayer) video view: hands on to android.widget.VideoView.
package com.superplayer.library.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Extends VideoView in this stub, unlike the library's IjkVideoView, a FrameLayout around its own
 * render view; here setAspectRatio ignores its argument.
 */
public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The aspect ratio mode; VideoView keeps the video's own ratio. */
    public void setAspectRatio(int ratio) {
    }
}
