/*
 * Plain holder with public string fields and no behaviour.
 */
package cn.zenvabex.bc.model;

/**
 * The user and channel parameters kept in the "params" cache.
 */
public class BCAppInfo
{
	public String area;

	public String userId;

	public String userName;

	public String channel;

	public String mobile;
}
