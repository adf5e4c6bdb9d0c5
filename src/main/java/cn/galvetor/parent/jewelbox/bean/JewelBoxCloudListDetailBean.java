/*
 * Holds one comment in a cloud classroom video's comment list: its user, its text and its
 * created_at time. JewelBoxCloudListDetailActivity parses these from each comment reply and hands
 * them to its list adapter.
 */
package cn.galvetor.parent.jewelbox.bean;

import cn.galvetor.parent.bean.UserBean;
import java.io.Serializable;

/**
 * A comment on a cloud classroom video.
 */
public class JewelBoxCloudListDetailBean implements Serializable {

	private UserBean user;
	private String content;
	private long created_at;

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}
}
