/*
 * Immutable name and value for one query parameter, consumed by NetworkUtils.getUrl.
 */
package cn.zenvabex.bc.model;

/**
 * One request parameter; the value may be null.
 */
public class BCNameValuePair
{
	private final String name;

	private final String value;

	public BCNameValuePair(String name, String value)
	{
		this.name = name;
		// A null value is allowed; getUrl leaves such a pair out of the url.
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
