/*
 * Callback that receives one ad data item.
 */
package cn.zenvabex.bc.listeners;

import cn.zenvabex.bc.model.BCData;

public interface OnGetDataListener
{
	void onGetData(BCData data);
}
