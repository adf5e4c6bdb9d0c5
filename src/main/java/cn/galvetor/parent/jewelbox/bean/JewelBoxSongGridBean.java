/*
 * Holds one media-box song or story, with a getter and setter for each field. Its audio address in
 * voice_url is what PlayerService hands to MediaPlayer when the item's turn comes. The class is
 * Serializable, so items and lists of them can be passed as extras.
 */
package cn.galvetor.parent.jewelbox.bean;

import java.io.Serializable;

/**
 * A song or a story of the media box.
 */
public class JewelBoxSongGridBean implements Serializable {

	private long id;
	private String title;
	private String author;
	private String pic;
	private String voice_url;
	private int views;
	/**
	 * Stored exactly as given; nothing here limits it to particular values.
	 */
	private int haveCollect;
	/**
	 * A long, so values beyond the int range fit.
	 */
	private long created_at;

	public long getId() {
		return id;
	}

	public void setId(long id) {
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

	public String getVoice_url() {
		return voice_url;
	}

	public void setVoice_url(String voice_url) {
		this.voice_url = voice_url;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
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

	@Override
	public String toString() {
		// Lists every field for logging; string concatenation prints a null field as "null".
		return "JewelBoxSongGridBean [" + "id=" + id + ", " + "title=" + title + ", " + "author=" + author + ", " + "pic=" + pic + ", " + "voice_url=" + voice_url + ", " + "views=" + views + ", " + "haveCollect=" + haveCollect + ", " + "created_at=" + created_at + "]";
	}
}
