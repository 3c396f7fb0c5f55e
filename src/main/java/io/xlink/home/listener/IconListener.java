/*
 * Callback delivering an icon object together with its picture name.
 */
package io.xlink.home.listener;

public interface IconListener {
	public void getIcon(Object param,String picName);
}
