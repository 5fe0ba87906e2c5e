/*
 * Callback that receives a list of ad data items.
 */
package cn.zenvabex.bc.listeners;

import cn.zenvabex.bc.model.BCData;

import java.util.List;

public interface OnFeedResultListener
{
	void onResult(List<BCData> list);
}
