/*
 * Holds a school's name with a getter and setter; Serializable, so it can be passed in extras.
 */
package cn.galvetor.parent.jewelbox.bean;

import java.io.Serializable;

/**
 * The school of a reader.
 */
public class School implements Serializable {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
