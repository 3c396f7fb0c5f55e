// Stand-in for the location SDK (outside code that cannot be had): the options a
// LocationClient is started with.
package com.baidu.location;

/**
 * The options the app sets: mode, coordinate type, the interval between fixes (ms; below 1000 only
 * one fix is made) and whether an address is wanted.
 */
public class LocationClientOption {

	/** How a fix is made; battery saving uses the phone's network location. */
	public enum LocationMode {
		Battery_Saving
	}

	LocationMode mode = LocationMode.Battery_Saving;
	String coorType = "gcj02";
	int scanSpan = 0;
	boolean isNeedAddress = false;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
