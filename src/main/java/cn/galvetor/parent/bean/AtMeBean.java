package cn.galvetor.parent.bean;

import java.io.Serializable;

public class AtMeBean implements ICommonList, Serializable{
	private String publisher;//发布人姓名en_name
	private long grow_id;
	private int grow_comment_id;
	private long created_at;
	private int voice_duration;//录音时长
	private String voice_res;//录音路径
	private String content;//内容
	private String en_name;//艾恩人
	
	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public long getGrow_id() {
		return grow_id;
	}

	public void setGrow_id(long grow_id) {
		this.grow_id = grow_id;
	}

	public int getGrow_comment_id() {
		return grow_comment_id;
	}

	public void setGrow_comment_id(int grow_comment_id) {
		this.grow_comment_id = grow_comment_id;
	}


	@Override
	public long getCreated_at() {
		return created_at;
	}

	@Override
	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public int getVoice_duration() {
		return voice_duration;
	}

	public void setVoice_duration(int voice_duration) {
		this.voice_duration = voice_duration;
	}

	public String getVoice_res() {
		return voice_res;
	}

	public void setVoice_res(String voice_res) {
		this.voice_res = voice_res;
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
	
	
}
