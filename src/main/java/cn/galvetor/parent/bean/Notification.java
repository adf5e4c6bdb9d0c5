package cn.galvetor.parent.bean;

import java.io.Serializable;

/**
 * A notice from the kindergarten.
 */
public class Notification implements Serializable, ICommonList {

	private long noti_id;
	private String title;
	private String content;
	private String en_name;
	private String avator;
	private String role_name;
	private int is_appr;
	private long created_at;

	public long getNoti_id() {
		return noti_id;
	}

	public void setNoti_id(long noti_id) {
		this.noti_id = noti_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEn_name() {
		return en_name;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getRole_name() {
		return role_name;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	public int getIs_appr() {
		return is_appr;
	}

	public void setIs_appr(int is_appr) {
		this.is_appr = is_appr;
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}
}
