/*
 * Callback passing an int code and an object of data.
 */
package io.xlink.home.listener;

public interface FragmentDatalisten {
	public void dateListen(int nub,Object date);
}
