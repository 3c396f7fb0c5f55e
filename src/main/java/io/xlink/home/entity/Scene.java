/*
 * Describes a scene: an id, a name, an icon, selected and unselected image ids, and a list of
 * SceneDevice entries. Each entry holds per-device settings for this scene.
 */
package io.xlink.home.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Scene implements Serializable {

	private static final long serialVersionUID = -3302666741896684173L;
	private int id;
	private String name;
	private int selectedImage;
	private int notSelectedImage;
	/**
	 * The list is stored and returned as given, so callers share it.
	 */
	private ArrayList<SceneDevice> device;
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
	public ArrayList<SceneDevice> getDevice() {
		return device;
	}
	public void setDevice(ArrayList<SceneDevice> device) {
		this.device = device;
	}
	public Scene(){
		
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
