/*
 * Holds four counts, for books, stories, videos and voice items, as int fields with a getter and
 * setter each; unset counts read as 0.
 */
package cn.galvetor.parent.jewelbox.bean;

public class JewelBoxMainBean {

	private int book_num;
	private int story_num;
	private int video_num;
	private int voice_num;
	
	public int getVoice_num() {
		return voice_num;
	}

	public void setVoice_num(int voice_num) {
		this.voice_num = voice_num;
	}
	
	public int getStory_num() {
		return story_num;
	}

	public void setStory_num(int story_num) {
		this.story_num = story_num;
	}

	public int getBook_num() {
		return book_num;
	}

	public void setBook_num(int book_num) {
		this.book_num = book_num;
	}
	
	public int getVideo_num() {
		return video_num;
	}

	public void setVideo_num(int video_num) {
		this.video_num = video_num;
	}
}
