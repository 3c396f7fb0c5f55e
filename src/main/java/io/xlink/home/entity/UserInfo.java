package io.xlink.home.entity;

import java.util.ArrayList;

/**
 * An account of the gateway: uid, password, role (1 = main account, 0 = sub-account) and dev,
 * the ids of the devices this user may not use (its "user.dev.permission" property).
 */
public class UserInfo {
	private String uid;
	private String pwd;
	private int role;
	private ArrayList<String> dev = new ArrayList<String>();

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public ArrayList<String> getDev() {
		return dev;
	}

	public void setDev(ArrayList<String> dev) {
		this.dev = dev;
	}
}
