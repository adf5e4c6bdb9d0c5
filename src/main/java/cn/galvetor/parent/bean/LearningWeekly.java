package cn.galvetor.parent.bean;

import java.io.Serializable;

public class LearningWeekly extends BaseComment implements ICommonList,Serializable,Comparable<LearningWeekly>{

	//basic
	private long weekly_id;
	private long created_at;
	private String avator;
	private String en_name;
	private String created_by;
	
	//learning
	private int week;
	private String receiving;
	private String study_content;
	private String study_url;
	
	//homework
	private String homework_content;
	private String homework_img_url;
	private String homework_video_thumb;
	private int homework_video_duration;
	private String homework_video_url;
	private String homework_voice_url;
	private int homework_voice_duration;
	
	//recent checkin people
	private int num;
	
	//isAppreciate
	private int is_appr;
	
	
	/**
	 * 排序Comparable的实现，按weekly_id降序
	 */
	@Override
	public int compareTo(LearningWeekly another) {
		return another.getWeekly_id() == this.getWeekly_id() ? 0 : another.getWeekly_id() > this.getWeekly_id() ? 1:-1;
	}
	
	
	
	
	
	public String getStudy_url() {
		return study_url;
	}





	public void setStudy_url(String study_url) {
		this.study_url = study_url;
	}





	public int getHomework_voice_duration() {
		return homework_voice_duration;
	}

	public void setHomework_voice_duration(int homework_voice_duration) {
		this.homework_voice_duration = homework_voice_duration;
	}

	public String getHomework_voice_url() {
		return homework_voice_url;
	}

	public void setHomework_voice_url(String homework_voice_url) {
		this.homework_voice_url = homework_voice_url;
	}

	public String getHomework_video_url() {
		return homework_video_url;
	}

	public void setHomework_video_url(String homework_video_url) {
		this.homework_video_url = homework_video_url;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public long getWeekly_id() {
		return weekly_id;
	}

	public void setWeekly_id(long weekly_id) {
		this.weekly_id = weekly_id;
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

	public String getEn_name() {
		return en_name;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public String getCreated_by() {
		return created_by;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getStudy_content() {
		return study_content;
	}

	public void setStudy_content(String study_content) {
		this.study_content = study_content;
	}

	public String getReceiving() {
		return receiving;
	}

	public void setReceiving(String receiving) {
		this.receiving = receiving;
	}

	public String getHomework_content() {
		return homework_content;
	}

	public void setHomework_content(String homework_content) {
		this.homework_content = homework_content;
	}

	public String getHomework_img_url() {
		return homework_img_url;
	}

	public void setHomework_img_url(String homework_img_url) {
		this.homework_img_url = homework_img_url;
	}

	public String getHomework_video_thumb() {
		return homework_video_thumb;
	}

	public void setHomework_video_thumb(String homework_video_thumb) {
		this.homework_video_thumb = homework_video_thumb;
	}

	public int getHomework_video_duration() {
		return homework_video_duration;
	}

	public void setHomework_video_duration(int homework_video_duration) {
		this.homework_video_duration = homework_video_duration;
	}

	public int getIs_appr() {
		return is_appr;
	}

	public void setIs_appr(int is_appr) {
		this.is_appr = is_appr;
	}

	@Override
	public String toString() {
		return "LearningWeekly [weekly_id=" + weekly_id + ", created_at="
				+ created_at + ", avator=" + avator + ", en_name=" + en_name
				+ ", created_by=" + created_by + ", week=" + week
				+ ", receiving=" + receiving + ", homework_content="
				+ homework_content + ", homework_video_url="
				+ homework_video_url + ", study_url=" + study_url
				+ ", homework_img_url=" + homework_img_url
				+ ", homework_voice_duration=" + homework_voice_duration
				+ ", homework_video_thumb=" + homework_video_thumb
				+ ", homework_video_duration=" + homework_video_duration
				+ ", homework_voice_url=" + homework_voice_url + ", is_appr="
				+ is_appr + ", id=" + id + ", comment_num=" + comment_num
				+ ", comments=" + comments + "]";
	}
	
	
	
}
