package cn.galvetor.parent.bean;

public class AboutmeHomework {
	private String content;
	private String img_res;
	private String video_res;
	private String video_thumb;
	private String voice_res;
	private String en_name;
	private int video_duration;
	private int voice_duration;
	private long created_at;
	private long weekly_id;
	private String publisher;
	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}
	public String getEn_name() {
		return en_name;
	}
	
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setWeekly_id(long weekly_id) {
		this.weekly_id = weekly_id;
	}
	public long getWeekly_id() {
		return weekly_id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	public void setImg_res(String img_res) {
		this.img_res = img_res;
	}
	public String getImg_res() {
		return img_res;
	}
	public void setVideo_res(String video_res) {
		this.video_res = video_res;
	}
	public String getVideo_res() {
		return video_res;
	}
	public void setVideo_thumb(String video_thumb) {
		this.video_thumb = video_thumb;
	}
	public String getVideo_thumb() {
		return video_thumb;
	}
	public void setVoice_res(String voice_res) {
		this.voice_res = voice_res;
	}
	public String getVoice_res() {
		return voice_res;
	}
	public void setVoice_duration(int voice_duration) {
		this.voice_duration = voice_duration;
	}
	public int getVoice_duration() {
		return voice_duration;
	}
	public void setVideo_duration(int video_duration) {
		this.video_duration = video_duration;
	}
	public int getVideo_duration() {
		return video_duration;
	}
	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}
	public long getCreated_at() {
		return created_at;
	}
	
}
