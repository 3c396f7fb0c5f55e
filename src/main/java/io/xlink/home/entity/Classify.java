package io.xlink.home.entity;

/**
 * A kind of device inside a DeviceSort of the add-device wizard (e.g. air conditioner): its id
 * becomes the ctype of the new device.
 */
public class Classify {
	private String id;
	private String name;
	private int selectimage;
	private int notImage;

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

	public int getSelectimage() {
		return selectimage;
	}

	public void setSelectlectimage(int selectimage) {
		this.selectimage = selectimage;
	}

	public void setNotImage(int notImage) {
		this.notImage = notImage;
	}
}
