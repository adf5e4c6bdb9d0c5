package cn.galvetor.parent.bean;

import java.io.Serializable;

public class CommentDetail implements ICommonList,Serializable{
	private String avator;
	private String en_name;
	private long created_at;
	private String content;
	private String voice_res;
	private int voice_duration;
	private long commented_by;
	private long commented_p_by;
	private int role;
	private String grow_comment_id;
	private String week_comment_id;
	public String getWeek_comment_id() {
		return week_comment_id;
	}
	public void setWeek_comment_id(String week_comment_id) {
		this.week_comment_id = week_comment_id;
	}
	public String getGrow_comment_id() {
		return grow_comment_id;
	}
	public void setGrow_comment_id(String grow_comment_id) {
		this.grow_comment_id = grow_comment_id;
	}
	public int getVoice_duration() {
		return voice_duration;
	}
	public void setVoice_duration(int voice_duration) {
		this.voice_duration = voice_duration;
	}
	public long getCommented_p_by() {
		return commented_p_by;
	}
	public void setCommented_p_by(long commented_p_by) {
		this.commented_p_by = commented_p_by;
	}
	public long getCommented_by() {
		return commented_by;
	}
	public void setCommented_by(long commented_by) {
		this.commented_by = commented_by;
	}
	@Override
	public long getCreated_at() {
		return created_at;
	}
	@Override
	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}
	public int getRole() {
		return role;
	}
	public void setRole(int role) {
		this.role = role;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getVoice_res() {
		return voice_res;
	}
	public void setVoice_res(String voice_res) {
		this.voice_res = voice_res;
	}

	
	
}
