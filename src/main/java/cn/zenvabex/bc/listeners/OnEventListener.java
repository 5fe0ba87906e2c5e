/*
 * Callback for showing an ad's data and for closing the current page.
 */
package cn.zenvabex.bc.listeners;

import cn.zenvabex.bc.model.BCData;

public interface OnEventListener
{
	void onShowAd(BCData data);

	void onFinishPage();
}
