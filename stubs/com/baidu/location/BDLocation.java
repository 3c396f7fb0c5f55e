// Stand-in for the location SDK (outside code that cannot be had): one location fix, as the
// app reads it (its type code and its address text).
package com.baidu.location;

/**
 * One fix: the type code (161 a network fix, 62 no fix could be made) and the address text, null
 * when no address was found or none was asked for.
 */
public class BDLocation {

	static final int TypeNetWorkLocation = 161;
	static final int TypeCriteriaException = 62;

	private final int locType;
	private final String addrStr;

	BDLocation(int locType, String addrStr) {
		this.locType = locType;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
