/*
 * Callback for a web page's loading progress and received title.
 */
package cn.zenvabex.bc.listeners;

public interface OnWebviewLoadListener
{
	void onProgressChanged(int progress);

	void onReceivedTitle(String title);
}
