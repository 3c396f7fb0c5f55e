package io.xlink.net.listener;

import io.xlink.net.Host;

import java.util.ArrayList;

/**** 回调 *****/
public interface XlinkScanListener
{
	/**
	 * 扫描到设备
	 */
	public void onSucceed(ArrayList<Host> host_arr);

	/**
	 * 开始查询
	 */
	public void onQueryHost(Host host);

	/**
	 * 扫描失败
	 */
	public void onFailure(int count);

	/**
	 * 扫描完成
	 */
	public void onFinish();
}
