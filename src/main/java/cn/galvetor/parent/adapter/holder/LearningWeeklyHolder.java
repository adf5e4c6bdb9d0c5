/*
 * Widget references for a weekly learning row: author fields, a single image, a video thumbnail, a
 * grid of images, and comment and share controls. It extends MultimediaViewHolder.
 */
package cn.galvetor.parent.adapter.holder;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.adapter.MultimediaViewHolder;

public class LearningWeeklyHolder extends MultimediaViewHolder {
	public ImageView iv_avatar;
	public TextView tv_name;
	public TextView tv_date;
	public View view_media;
	public ImageView iv_img;
	public ImageView iv_video;
	public GridLayout gv_view;
	/**
	 * Image views kept alongside the grid so multiple pictures can be filled by index.
	 */
	public ImageView[] iv_imgs;
	public View view_comment;
	public View view_share;
	public TextView tv_comment;
	public TextView tv_content;
	public TextView tv_tag;
	
}
