/*
 * Groups devices under a named, numbered room with its own icon and image ids. The device list is
 * supplied by setArrayList and extended by setDevice.
 */
package io.xlink.home.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Room implements Serializable{
	
	private static final long serialVersionUID = -1498547958405201726L;
	public String name;
	public int id;
	private int selectedImage;
	private int notSelectedImage;
	private String icon;
	
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getSelectedImage() {
		return selectedImage;
	}
	public void setSelectedImage(int selectedImage) {
		this.selectedImage = selectedImage;
	}
	public int getNotSelectedImage() {
		return notSelectedImage;
	}
	public void setNotSelectedImage(int notSelectedImage) {
		this.notSelectedImage = notSelectedImage;
	}
	/**
	 * Appends to arrayList, so setArrayList must run first because nothing here creates the list.
	 */
	public void setDevice(Device device)
	{   
        arrayList.add(device);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Room() {
		
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Public, so callers may also change the list directly.
	 */
	public ArrayList<Device> arrayList;
    private ArrayList<Device> notTranscoderDev;
	public ArrayList<Device> getArrayList() {
		return arrayList;
	}
	public ArrayList<Device> getNotTranscoderDev() {
		return notTranscoderDev;
	}
	public void setArrayList(ArrayList<Device> arrayList) {
		this.arrayList = arrayList;
	}

	
}
