package io.xlink.home.entity;

import java.io.Serializable;

/**
 * Holds one timer: type codes, trigger, run time, total, owner uid, and a comma-separated weekday
 * list that getStringTimecycle turns into labels.
 */
public class TimingInfo implements Serializable{
	
	private int tid;
	private int timertype;
	private int timersubtype;
	private String trigger;
	private int total;
	private String runtime;
	private String timecycle;
	private String uid;
	private String f1;
	

	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public int getTimertype() {
		return timertype;
	}
	public void setTimertype(int timertype) {
		this.timertype = timertype;
	}
	public int getTimersubtype() {
		return timersubtype;
	}
	public void setTimersubtype(int timersubtype) {
		this.timersubtype = timersubtype;
	}
	public String getTrigger() {
		return trigger;
	}
	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getRuntime() {
		return runtime;
	} 
	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}
	public String getTimecycle() {
		return timecycle;
	}
	/**
	 * Each number 0 to 6 maps to a weekday label, so "1,3" gives "周一,周三". A number outside 0 to 6
	 * adds only the comma, so "1,9" gives "周一,". Text that is not a number, or a null value, falls
	 * into the catch and returns timecycle + "". That gives "" for "" and "null" for null.
	 */
	public String getStringTimecycle(){
		String result;
		try {
			String[] weeks = timecycle.split(",");
			StringBuffer sb = new StringBuffer(); 
			for (String se:weeks) {
				switch (Integer.parseInt(se)) {
				case 0:
					sb.append("周日");
					break;
				case 1:
					sb.append("周一");
					break;
				case 2:
					sb.append("周二");
					break;
				case 3:
					sb.append("周三");
					break;
				case 4:
					sb.append("周四");
					break;
				case 5:
					sb.append("周五");
					break;
				case 6:
					sb.append("周六");
					break;
				}
				sb.append(",");
			}
			// Removes only the final trailing comma.
			if (sb.length()!=0) {
				sb.delete(sb.length()-1, sb.length());
			}
			 return sb.toString();
		} catch (Exception e) {
			result = timecycle + "";
		}
		return result;
		
	}
	public void setTimecycle(String timecycle) {
		this.timecycle = timecycle;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String name) {
		this.uid = name;
	}
	public String getF1() {
		return f1;
	}
	public void setF1(String f1) {
		this.f1 = f1;
	}
	
}
