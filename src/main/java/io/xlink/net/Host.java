/*
 * Plain mutable holder for a host's id, IP and version string.
 */
package io.xlink.net;

public class Host {

	private String version;
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	private String id;
	private String ip;
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof Host){
			Host h = (Host) o;
			return h.getIp().equals(getIp());
		}
		return super.equals(o);
	}
	
	public Host(String id, String ip) {
		this.id = id;
		this.ip = ip;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	
}
