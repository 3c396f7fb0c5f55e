package io.xlink.home.entity;

import java.net.InetAddress;

/**
 * A camera found by a LAN search, before it is added to the gateway. Native-search hits carry the
 * camera's MAC, local-search hits its address; ctype is the brand ("1" or "2") the add form takes.
 */
public class Camera {

	private int cameraType;
	private String strDeviceID;
	private String strMac;
	private String strName;
	private String ctype;
	private InetAddress address;

	public int getCameraType() {
		return cameraType;
	}

	public void setCameraType(int cameraType) {
		this.cameraType = cameraType;
	}

	public String getStrDeviceID() {
		return strDeviceID;
	}

	public void setStrDeviceID(String strDeviceID) {
		this.strDeviceID = strDeviceID;
	}

	public String getStrMac() {
		return strMac;
	}

	public void setStrMac(String strMac) {
		this.strMac = strMac;
	}

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public InetAddress getAddress() {
		return address;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}
}
