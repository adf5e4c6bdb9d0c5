package cn.galvetor.parent.bean;

import java.io.Serializable;

public class TrackRecord extends BaseComment implements ICommonList,Serializable, Comparable<TrackRecord> {
	private long grow_id;
	private long created_at;
	private long publisher_uid;
	private String avator;
	private String publisher;
	private String content;
	private int video_duration;
	private String video_res;
	private String video_thumb;
	private String img_res;
	private int voice_duration;
	private String voice_res;

	/**
	 * 排序Comparable的实现，按grow_id降序
	 */
	@Override
	public int compareTo(TrackRecord another) {
		return another.getGrow_id() == this.getGrow_id() ? 0 : another.getGrow_id() > this.getGrow_id() ? 1:-1;
	}
	
	
	public long getGrow_id() {
		return grow_id;
	}



	public void setGrow_id(long grow_id) {
		this.grow_id = grow_id;
	}



	@Override
	public long getCreated_at() {
		return created_at;
	}

	@Override
	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public long getPublisher_uid() {
		return publisher_uid;
	}

	public void setPublisher_uid(long publisher_uid) {
		this.publisher_uid = publisher_uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg_res() {
		return img_res;
	}

	public void setImg_res(String img_res) {
		this.img_res = img_res;
	}

	public String getVoice_res() {
		return voice_res;
	}

	public void setVoice_res(String voice_res) {
		this.voice_res = voice_res;
	}

	
	public String getVideo_res() {
		return video_res;
	}


	public void setVideo_res(String video_res) {
		this.video_res = video_res;
	}


	public String getVideo_thumb() {
		return video_thumb;
	}


	public void setVideo_thumb(String video_thumb) {
		this.video_thumb = video_thumb;
	}


	public int getVideo_duration() {
		return video_duration;
	}



	public void setVideo_duration(int video_duration) {
		this.video_duration = video_duration;
	}



	public int getVoice_duration() {
		return voice_duration;
	}



	public void setVoice_duration(int voice_duration) {
		this.voice_duration = voice_duration;
	}



	@Override
	public String toString() {
		return "TrackRecord [grow_id=" + grow_id + ",created_at=" + created_at + ",video_duration="
				+ video_duration + ",video_res=" + video_res
				+ ",video_thumb=" + video_thumb + ",img_res=" + img_res
				+ ",voice_duration=" + voice_duration + ", voice_res=" + voice_res
				+ ",  avator=" + avator + ", publisher=" + publisher_uid + ", "
				+ " publisher=" + publisher + ", content=" + content
				+ ",     id=" + id + ", comment_num=" + comment_num
				+ ", \tcomments=" + comments + "]";
	}

	
	
}
