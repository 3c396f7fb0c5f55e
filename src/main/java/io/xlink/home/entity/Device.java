/*
 * Models one device: id, type codes, online status, icon ids and a list of Endpoint entries.
 * isChecked decides whether devDrawable shows the selected or unselected image. Both image getters
 * fall back to DeviceIcon when a stored resource id fails to load. Identity for equals and
 * hashCode rests on id alone.
 */
package io.xlink.home.entity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import io.xlink.home.icon.DeviceIcon;
import io.xlink.home.model.SmartHomeApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class Device implements Serializable, Cloneable {


	private static final long serialVersionUID = 5589893144563564063L;
	private String id;
	private String name;
	private String ctype;
	private String ptype;
	private String icon;
	private int groupid;
	private String status;
	private String mac;
	private String f1;
	private String f2;
	private String f3;
	private String imageNumber;
	/**
	 * These image ids are public so that SceneDevice can write them directly, and the image
	 * getters may overwrite them.
	 */
	public int selectImag;
	public int notSelectImag;
	public int selectImag_small;
	public int notSelectImag_small;
	private int color = Color.WHITE;
	private long lastClickTime;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	@Override
	public boolean equals(Object o) {
		// Two devices are equal when their ids match, or when both ids are null.
		if(o!=null&&o instanceof Device){
			Device de = (Device)o;
			return this.id == null ? de.getId() == null : this.id.equals(de.getId());
		}
		return false;
	}

	public int getColor() {
		return color;
	}

	public Drawable devDrawable() {
		return this.isChecked() ? getSelectImag() : getNotSelectImag();
	}

	/**
	 * For ptype "1", "8" or "9" the state comes from the first endpoint's status parsed as hex,
	 * and only a value of 1 counts as on. Any other ptype is on only when the device status is
	 * "1".
	 */
	public boolean isChecked() {
		if (getPtype().equals("1") || getPtype().equals("8") || getPtype().equals("9"))
			return (getDeviceEndpoint() != null) && (getDeviceEndpoint().getIntStatus() == 1);
		else
			return getStatus().equals("1");
	}
	
	@Override
	public int hashCode() {
		// Matches equals, which also compares id alone.
		return id.hashCode();
	}
	
	private ArrayList<Endpoint> endpoints;
	
	public Device(){
		lastClickTime = System.currentTimeMillis();
	}
	
	/**
	 * Throttles sends to one per 800 ms. For example, with the last call at 1000 and this one at
	 * 1500, the gap is 500, so it returns false. Every call resets the timestamp, so repeated taps
	 * keep the window open. A gap of exactly 0 returns true.
	 */
	public boolean isAllowSendPackage(){
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime-lastClickTime;
		System.out.println("时间差："+timeD);
		if (0 < timeD && timeD < 800)
		{
			lastClickTime = currentTime;
			return false;
		}  else  {
			lastClickTime = currentTime;
			return true;
		}
		
		
	}
	
	public Endpoint getDeviceEndpoint(String point){
		Endpoint temp = null;
		if(endpoints==null){
			return temp;
		}
		for(Endpoint e: endpoints){
			if(e.getPoint().equals(point)){
				temp = e;
				break;
			}
		}
		return temp;
	}
	
	/**
	 * Returns the first endpoint, or null when the list is null or empty.
	 */
	public Endpoint getDeviceEndpoint(){
		if(endpoints!=null){
			for(Endpoint ep: endpoints){
				return ep;
			}
		}
		return null;
	}
	
	/**
	 * Prefers an endpoint whose ptype and ctype both match; otherwise falls back to the first
	 * endpoint.
	 */
	public Endpoint getDevicePoint(String ptype,String ctype){
		if(endpoints!=null){
			for(Endpoint ep: endpoints){
				if(ep.getPointptype().equals(ptype)&&ep.getPointctype().equals(ctype)){
					return ep;
				}
			}
			for(Endpoint ep: endpoints){
				return ep;
			}
		}
		return null;
	}
	
	public void setDevicePointStatus(String point,String status){
		if(endpoints==null){
			return;
		}
		for(Endpoint e: endpoints){
			if(e.getPoint().equals(point)){
				e.setStatus(status);
				break;
			}
		}
	}
	

	public int getNotSelectImag_small() {
		return notSelectImag_small;
	}

	public void setNotSelectImag_small(int notSelectImag_small) {
		this.notSelectImag_small = notSelectImag_small;
	}

	public int getSelectImag_small() {
		return selectImag_small;
	}

	public void setSelectImag_small(int selectImag_small) {
		this.selectImag_small = selectImag_small;
	}

	public String getImageNumber() {
		return imageNumber;
	}

	public void setImageNumber(String imageNumber) {
		this.imageNumber = imageNumber;
	}

	/**
	 * If the stored id fails to load, both image ids are re-resolved from DeviceIcon (index 1
	 * selected, index 0 unselected) and the load is retried once. Returns null if the retry also
	 * fails.
	 */
	public Drawable getSelectImag() {
		Drawable dra = null;
		try {
			dra = SmartHomeApplication.getInstance().getResources()
					.getDrawable(selectImag);
		} catch (Exception e) {
			Log.e("设备图片错误", e.toString());
			int[] i = DeviceIcon.getInstance().onIconSelectImage(icon, ptype,
					ctype);
			selectImag = i[1];
			notSelectImag = i[0];
			try {
				dra = SmartHomeApplication.getInstance().getResources()
						.getDrawable(selectImag);
			} catch (Exception e1) {
			}
		}

		return dra;
	}

	public int getIntSelectImag() {
		return selectImag;
	}

	public void setSelectImag(int selectImag) {
		this.selectImag = selectImag;
	}

	public void setNotSelectImag(int notSelectImag) {
		this.notSelectImag = notSelectImag;
	}

	public boolean isOnline() {
		return getStatus().equals("1")?true:false;
	}

	public String getStatus() {
		// Stores "" in place of null, so equals("1") checks here need no null test.
		if(status==null){
			status = "";
		}
		return status;
	}

	public Drawable getNotSelectImag() {
		Drawable dra = null;
		try {
			dra = SmartHomeApplication.getInstance().getResources()
					.getDrawable(notSelectImag);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("设备图片错误", e.toString() + "  设备ID号:" + id+"  设备Icon: "+this.icon+"  设备名称: "+name);
			int[] i = DeviceIcon.getInstance().onIconSelectImage(icon, ptype,ctype);
			selectImag = i[1];
			notSelectImag = i[0];
			try {
				dra = SmartHomeApplication.getInstance().getResources()
						.getDrawable(notSelectImag);
			} catch (Exception e1) {
			}
		}
		return dra;
	}

	public int getIntNotSelectImag() {
		return notSelectImag;
	}

	/**
	 * The colour follows status: white for "1", yellow for anything else.
	 */
	public void setStatus(String status) {
		if (status.equals("1"))
			color = Color.WHITE;
		else
			color = Color.YELLOW;
		this.status = status;
	}

	public ArrayList<Endpoint> getEndpoints() {
		return endpoints;
	}

	public void setEndpoints(ArrayList<Endpoint> endpoints) {
		this.endpoints = endpoints;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
	
	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getF1() {
		return f1;
	}

	public void setF1(String f1) {
		this.f1 = f1;
	}

	/**
	 * Null or empty becomes "2". Otherwise the value is incremented with a wrap at 64, so "63"
	 * becomes "64" and "64" becomes "1".
	 */
	public void setF1IndexPlus() {
		int s;
		if (f1 == null || f1.equals("")) {
			f1 = "2";
		} else {
			s = Integer.parseInt(f1);
			if (s == 64) {
				s = 0;
			}
			s++;
			f1 = s + "";
		}

	}

	public String getF2() {
		return f2;
	}

	public void setF2(String f2) {
		this.f2 = f2;
	}

	public String getF3() {
		return f3;
	}

	public void setF3(String f3) {
		this.f3 = f3;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPtype() {
		return ptype;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
