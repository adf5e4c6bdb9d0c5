/*
 * Holds one cloud-classroom category, its id and name, each with a getter and setter. It is
 * Serializable, so it can be passed as an Intent extra.
 */
package cn.galvetor.parent.jewelbox.bean;

import java.io.Serializable;

/**
 * A category of the cloud classroom.
 */
public class JewelBoxCloudMainBean implements Serializable {

	private int id;
	private String cat_name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
}
