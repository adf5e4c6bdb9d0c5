package cn.galvetor.parent.adapter.holder;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.adapter.MultimediaViewHolder;

/**
 * Widget references for a track record row, extending MultimediaViewHolder. It covers author,
 * title, time, source and location texts; a video thumbnail; a grid with an indexable image array;
 * like, comment and share controls with their layouts; and date and content text.
 */
public class TrackRecordHolder extends MultimediaViewHolder {
	public ImageView iv_avatar;
	public TextView tv_name;
	public TextView tv_tetle;
	public TextView tv_time;
	public TextView tv_from;
	public TextView tv_location;
	public ImageView iv_video;
	public GridLayout gl;
	public ImageView[] iv_imgs;
	public View view_love;
	public View view_comment;
	public TextView tv_comment;
	public View tv_top_share_layout;
	public View tv_top_share;
	public RelativeLayout view_share_layout;
	public View view_share;
	public TextView tv_date;
	public TextView tv_content;
	public RelativeLayout view_commont_layout;
	public TextView tv_love;

}
