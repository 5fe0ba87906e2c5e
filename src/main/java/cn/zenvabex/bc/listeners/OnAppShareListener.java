/*
 * Callback that receives an app share's title, image url, description and link.
 */
package cn.zenvabex.bc.listeners;

public interface OnAppShareListener
{
	void onShare(String title, String imgUrl, String desc, String url);
}
