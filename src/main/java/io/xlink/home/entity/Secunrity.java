package io.xlink.home.entity;

/**
 * One kind of security sensor (door magnet, smoke sensor, ...): its ctype, shown name and the
 * selector image of its tile in the add dialog.
 */
public class Secunrity {
	private int ctype;
	private String name;
	private int img;

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}
}
