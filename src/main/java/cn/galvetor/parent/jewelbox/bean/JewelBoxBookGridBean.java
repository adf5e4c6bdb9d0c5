/*
 * Holds one picture book in the grid. JewelBoxBookActivity fills a list of these from the book
 * list reply, passes id, title, author, pic, views and content_imgs to the details screen, and
 * shows the books through its adapter.
 */
package cn.galvetor.parent.jewelbox.bean;

import java.io.Serializable;

/**
 * A picture book of the media box.
 */
public class JewelBoxBookGridBean implements Serializable {

	private int id;
	private String title;
	private String author;
	private String pic;
	private int views;
	/**
	 * A comma-separated list of page image urls, which the book player splits into pages.
	 */
	private String content_imgs;
	private int haveCollect;
	private long created_at;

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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public String getContent_imgs() {
		return content_imgs;
	}

	public void setContent_imgs(String content_imgs) {
		this.content_imgs = content_imgs;
	}

	public int getHaveCollect() {
		return haveCollect;
	}

	public void setHaveCollect(int haveCollect) {
		this.haveCollect = haveCollect;
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}
}
