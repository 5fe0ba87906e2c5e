/*
 * Callback that receives a success flag and a message.
 */
package cn.zenvabex.bc.listeners;

public interface OnInitResultListener
{
	void onResult(boolean success, String msg);
}
