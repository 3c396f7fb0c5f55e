package io.xlink.home.listener;

/**
 * AlertManage calls this with a null param and the alert total as data.
 */
public interface IBtnCallListener {
	/**
	 * 通知改变主窗口按钮
	 * @param param
	 */
	public void transfermsg(String param,Object data) ;
}
