/*
 * Holds one cloud-classroom video's id, title, picture, video address and view count, each with a
 * getter and setter. Because it is Serializable, it can be put into an Intent or a Bundle as an
 * extra.
 */
package cn.galvetor.parent.jewelbox.bean;

import java.io.Serializable;

/**
 * A video of the cloud classroom.
 */
public class JewelBoxCloudListGridBean implements Serializable {

	private int id;
	private String title;
	private String pic;
	private String video_url;
	private int views;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}
}
