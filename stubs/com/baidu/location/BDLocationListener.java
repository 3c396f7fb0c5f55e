// Stand-in for the location SDK (outside code that cannot be had): the callback that
// receives a location fix.
package com.baidu.location;

/**
 * Receives each fix that a LocationClient reports.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
