/*
 * Media cache used for the open-screen video; it only adds a video-named entry point to the plain
 * download behaviour.
 */
package cn.zenvabex.bc.manager;

import android.content.Context;

/**
 * The media cache as the open-screen video uses it.
 */
public class VideoCacheManager extends MediaManager
{
	/**
	 * The context is not used.
	 */
	public void setContext(Context context)
	{
	}

	public void saveVideo()
	{
		// This is the background download, so it returns before the file exists.
		saveMedia();
	}
}
