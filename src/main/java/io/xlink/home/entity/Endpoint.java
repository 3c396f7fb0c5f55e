package io.xlink.home.entity;

/**
 * Holds one addressable point of a device, with its own type codes and a status string.
 */
public class Endpoint {
	private String point;
	private String pointptype;
	private String pointctype;
	private String status;
	
	public String getPoint() {
		return point;
	}
	
	public void setPoint(String point) {
		this.point = point;
	}

	public String getPointctype() {
		return pointctype;
	}

	public void setPointctype(String pointctype) {
		this.pointctype = pointctype;
	}

	public String getPointptype() {
		return pointptype;
	}

	public void setPointptype(String pointptype) {
		this.pointptype = pointptype;
	}
	
	public String getStatus() {
		// Null is replaced by "" and kept.
		if(status==null){
			status = "";
		}
		return status;
	}
	
	/**
	 * Parses status as hex, so "0a" gives 10. Null or non-hex text gives 0.
	 */
	public int getIntStatus(){
		
		int s = 0;
		try {
			s = Integer.parseInt(status,16);
		} catch (Exception e) {
			
		}
		
		return s;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}

	
	
}
