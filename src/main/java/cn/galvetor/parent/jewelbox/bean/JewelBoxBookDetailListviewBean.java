/*
 * Holds one reading of a picture book. JewelBoxBookPlayerActivity builds it from the reading reply
 * and uses only media_res and background_voice, as the voice and music urls it plays. The other
 * fields are carried along, and toString prints them all.
 */
package cn.galvetor.parent.jewelbox.bean;

import cn.galvetor.parent.bean.UserBean;
import java.io.Serializable;

/**
 * A reading of a picture book by a child.
 */
public class JewelBoxBookDetailListviewBean implements Serializable {

	private int id;
	private UserBean user;
	private School school;
	/**
	 * The reading's voice url. The player plays it and skips it when it is empty.
	 */
	private String media_res;
	private int type;
	/**
	 * The background music url, played alongside media_res on its own player.
	 */
	private String background_voice;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public School getSchool() {
		return school;
	}

	public void setSchool(School school) {
		this.school = school;
	}

	public String getMedia_res() {
		return media_res;
	}

	public void setMedia_res(String media_res) {
		this.media_res = media_res;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBackground_voice() {
		return background_voice;
	}

	public void setBackground_voice(String background_voice) {
		this.background_voice = background_voice;
	}

	@Override
	public String toString() {
		return "JewelBoxBookDetailListviewBean [" + "id=" + id + ", " + "user=" + user + ", " + "school=" + school + ", " + "media_res=" + media_res + ", " + "type=" + type + ", " + "background_voice=" + background_voice + "]";
	}
}
