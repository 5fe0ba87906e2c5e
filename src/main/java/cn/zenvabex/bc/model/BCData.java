/*
 * Data object with public fields, filled by whatever parses the server's reply; it has no logic of
 * its own. It implements Serializable so a whole item, including its nested content and its lists,
 * can be passed through Java serialization, for example in Intent extras or when written out. The
 * views in this document read content.title, content.theme and the image url derived from it.
 */
package cn.zenvabex.bc.model;

import java.io.Serializable;
import java.util.List;

/**
 * One ad as the ad server sends it; field names are the JSON keys.
 */
public class BCData implements Serializable
{
	public String planId;

	public String space;

	public String type;

	public String adStyle;

	public String channelCode;

	public String actionCode;

	public String androidLink;

	public String androidInfoPage;

	public String clickTarget;

	public String deeplink;

	public String phoneNo;

	public String basePath;

	public String shareTitle;

	public String shareUrl;

	public String splashTheme;

	public String level;

	public long expireDate;

	public int reopen;

	public int second;

	public int position;

	public int width;

	public int height;

	public List<String> impLink;

	public List<String> clkLink;

	public List<String> dpLink;

	public boolean isShowed;

	public boolean isClicked;

	public Content content;

	/**
	 * This also has to be Serializable: serializing a BCData with a non-null content would
	 * otherwise throw NotSerializableException.
	 */
	public static class Content implements Serializable
	{
		public String url;

		public String fileName;

		public String coverFile;

		public String theme;

		public String title;

		public String videoUrl;
	}
}
