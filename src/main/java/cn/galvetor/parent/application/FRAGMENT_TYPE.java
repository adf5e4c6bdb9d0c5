/*
 * Configuration for list screens: each constant bundles the string resource of its request URL, a
 * count limit of 20, the messages for empty data and for prompts, and the id of the view that
 * hosts the prompt. The groups cover messages, growth lists and growth-record comments. Setters
 * change the shared constant for the whole process.
 */
package cn.galvetor.parent.application;

import cn.galvetor.parent.R;

public enum FRAGMENT_TYPE {
	// 消息
	TYPE_NOTIFICATION(R.string.url_noticelist, 20, R.string.nodata_notifi, R.string.prompt_notifi, R.id.common_view_fl), TYPE_MESSAGE(
			R.string.url_messagecontract, 20, R.string.nodata_msg, R.string.prompt_notifi, R.id.common_view_fl),

	// 成长
	TYPE_TRACK_RECORD(R.string.url_growlist, 20, R.string.nodata_track_record, R.string.prompt_track_record,
			R.id.common_view_fl), TYPE_LEARNING_WEEKLY(R.string.url_weeklylist, 20, R.string.nodata_learning_weekly,
			R.string.prompt_learning_weekly, R.id.common_view_fl), TYPE_AT_ME(R.string.url_aboutme, 20,
			R.string.nodata_comment, R.string.prompt_comment, R.id.common_view_fl), TYPE_ABOUT_ME_HOMEWORK(
			R.string.url_aboutmehomework, 20, R.string.nodata_comment, R.string.prompt_comment, R.id.common_view_fl),

	// 成长记录评论
	TYPE_TRACK_RECORD_COMMENT(R.string.url_gcommentlist, 20, R.string.nodata_comment, R.string.prompt_comment, 0), TYPE_LEARNING_WEEKLY_COMMENT(
			R.string.url_weeklycomment, 20, R.string.nodata_comment, R.string.prompt_comment, 0);

	/**
	 * These are string resource ids, not URL text, and must be resolved through a Context.
	 */
	private int urlResid;
	/**
	 * 20 for every constant as declared.
	 */
	private int dataMaxCounts;
	private int noDataResid;
	private int promptResid;
	/**
	 * 0 for TYPE_TRACK_RECORD_COMMENT and TYPE_LEARNING_WEEKLY_COMMENT, which name no host view;
	 * all the other constants use R.id.common_view_fl.
	 */
	private int promptViewResid;

	/**
	 * Parameter order is URL, count, empty-data message, prompt message, prompt view. TYPE_MESSAGE
	 * reuses the notification prompt, and the comment-related types share the same empty-data and
	 * prompt strings.
	 */
	FRAGMENT_TYPE(int urlResid, int maxCount, int noDataResid, int promptResid, int promptViewResid) {
		this.urlResid = urlResid;
		this.dataMaxCounts = maxCount;
		this.noDataResid = noDataResid;
		this.promptResid = promptResid;
		this.promptViewResid = promptViewResid;
	}

	public int getDataMaxCounts() {
		return dataMaxCounts;
	}

	public void setDataMaxCounts(int dataMaxCounts) {
		this.dataMaxCounts = dataMaxCounts;
	}

	public int getUrlResid() {
		return urlResid;
	}

	public void setUrlResid(int urlResid) {
		this.urlResid = urlResid;
	}
	public int getPromptResid() {
		return promptResid;
	}

	public void setPromptResid(int promptResid) {
		this.promptResid = promptResid;
	}

	public int getNoDataResid() {
		return noDataResid;
	}

	public void setNoDataResid(int noDataResid) {
		this.noDataResid = noDataResid;
	}

	public int getPromptViewResid() {
		return promptViewResid;
	}

	public void setPromptViewResid(int promptViewResid) {
		this.promptViewResid = promptViewResid;
	}

}
