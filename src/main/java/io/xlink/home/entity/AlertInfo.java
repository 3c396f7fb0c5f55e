package io.xlink.home.entity;

/**
 * One alert record of a security device, as the gateway sends it in alert.get
 * ({deviceid, id, f1, status, alerttime}); timetext holds the alerttime text "yyyy-MM-dd HH:mm...".
 */
public class AlertInfo {
	private String deviceid;
	private String f1;
	private int id;
	private String status;
	private String timetext;

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setF1(String f1) {
		this.f1 = f1;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTimetext() {
		return timetext;
	}

	public void setTimetext(String timetext) {
		this.timetext = timetext;
	}
}
