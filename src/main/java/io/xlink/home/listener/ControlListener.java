/*
 * Callback that hands a single string parameter to the listener.
 */
package io.xlink.home.listener;

public interface ControlListener {
	public void onControlListene(String param) ;
}
