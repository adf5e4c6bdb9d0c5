package cn.galvetor.parent.bean;

import java.io.Serializable;

/**
 * The card that a chat message of type 1 to 5 carries: a link, a song, a story or a book.
 */
public class Other implements Serializable {

	private String pic;
	private String title;
	private String description;
	private String url;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
