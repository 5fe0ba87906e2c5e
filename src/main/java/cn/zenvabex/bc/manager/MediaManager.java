/*
 * Keeps a downloaded copy of one url under the media folder and reports its path. The local file
 * name comes from the url alone, so every instance given the same url shares one file. A download
 * first writes a temporary ".part" file next to the target and renames it only once the whole body
 * has been read. An existing file therefore always counts as complete, and a file that exists is
 * never downloaded again.
 */
package cn.zenvabex.bc.manager;

import cn.zenvabex.bc.http.Util;
import cn.zenvabex.bc.utils.FileUtils;
import cn.zenvabex.bc.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Cache of ad media files: one local file per url, under FileUtils.getMediaDir().
 */
public class MediaManager
{
	private String mUrl;

	public void setMediaPath(String url)
	{
		mUrl = url;
	}

	/** The local copy of the url, or "" when it is not cached yet. */
	public String getLocalPath()
	{
		File file = localFile();
		// This returns "" both when no url is set and when the file has not been downloaded yet.
		return file != null && file.exists() ? file.getAbsolutePath() : "";
	}

	/** Downloads the url in the background. */
	public void saveMedia()
	{
		// This starts a new, unpooled thread on every call, and nothing keeps two of them from
		// downloading the same url at the same time.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				saveMediaSubThread();
			}
		}).start();
	}

	/** Downloads the url on the calling thread; returns when the file is in place or the download failed. */
	public void saveMediaSubThread()
	{
		File file = localFile();
		// A null file means the url is null or empty; an existing file means it is already cached,
		// so no request is made.
		if (file == null || file.exists())
		{
			return;
		}
		File part = new File(file.getPath() + ".part");
		InputStream in = null;
		FileOutputStream out = null;
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			// Any status other than 200, redirects included, leaves nothing cached; the finally
			// block still runs.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
			// The stream is closed before the rename so every byte is flushed to the ".part" file
			// first.
			out.close();
			part.renameTo(file);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			Util.quietClose(in);
			Util.quietClose(out);
			// After a successful rename the ".part" file no longer exists and this does nothing;
			// after a failure it removes the partial download.
			part.delete();
		}
	}

	private File localFile()
	{
		if (StringUtils.getInstance().isNullOrEmpty(mUrl))
		{
			return null;
		}
		// Hex of the url's hashCode, "_", then the last path segment with every character outside
		// A-Za-z0-9._- removed. For example, ".../a/b c.jpg?x=1" gives the suffix "bc.jpgx1". The
		// hash keeps urls with the same last segment apart.
		String name = Integer.toHexString(mUrl.hashCode()) + "_" + mUrl.replaceAll(".*/", "").replaceAll("[^A-Za-z0-9._-]", "");
		return new File(FileUtils.getMediaDir(), name);
	}
}
