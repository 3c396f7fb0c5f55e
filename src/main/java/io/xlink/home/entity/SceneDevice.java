/*
 * Extends Device with scene fields: owning scene id, target point status, temporary point and
 * status, delay, rgb, a free-form describe object, and timing values (trigger, runtime, total,
 * time, count). The inherited id, types and endpoints still identify the device.
 */
package io.xlink.home.entity;

public class SceneDevice extends Device{

	private static final long serialVersionUID = 5802549940331071062L;
	private String pointstatus;
	private int sceneid;
	private String temporaryStatus;
	private String temporaryPoint;
	private int delay;
	private double rgb; 
	private Object describe;
	private String runtime;
	private int total;
	private int time;
	private int count;
	public double getRgb() {
		return rgb;
	}
	public void setRgb(double rgb) {
		this.rgb = rgb;
	}
	public Object getDescribe() {
		return describe;
	}
	public void setDescribe(Object describe) {
		this.describe = describe;
	}
	
	/**
	 * Writes the inherited public field directly.
	 */
	@Override
	public void setSelectImag(int dr){
		this.selectImag = dr;
	}
	
	@Override
	public void setNotSelectImag(int dr){
		this.notSelectImag = dr;
	}
	
	public String getTemporaryPoint() {
		return temporaryPoint;
	}
	public void setTemporaryPoint(String temporaryPoint) {
		this.temporaryPoint = temporaryPoint;
	}
	public String getTemporaryStatus() {
		return temporaryStatus;
	}
	public void setTemporaryStatus(String temporaryStatus) {
		this.temporaryStatus = temporaryStatus;
	}
	public int getSceneid() {
		return sceneid;
	}
	public void setSceneid(int sceneid) {
		this.sceneid = sceneid;
	}
	public String getPointstatus() {
		return pointstatus;
	}
	public void setPointstatus(String pointstatus) {
		this.pointstatus = pointstatus;
	}
	public int getDelay() {
		return delay;
	}
	public void setDelay(int delay) {
		this.delay = delay;
	}
	public String getRuntime() {
		return runtime;
	}
	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	private String trigger;
	public String getTrigger() {
		return trigger;
	}
	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}
	/**
	 * Writes the same field as setPointstatus.
	 */
	public void setPointStatus(String pointstatus2) {
		this.pointstatus = pointstatus2;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
