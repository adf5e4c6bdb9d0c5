/*
 * Widget references for a comment row: avatar, name, date, source, text, an image area with a
 * video tag, and a media container. It extends AudioViewHolder, so it can also be given to audio
 * playback code.
 */
package cn.galvetor.parent.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.adapter.AudioViewHolder;

public class CommentViewHolder extends AudioViewHolder {
	public ImageView iv_avatar; 
	public TextView tv_name;
	public TextView tv_date;
	public TextView tv_from;
	public ImageView iv_img;
	public RelativeLayout view_img;
	public ImageView iv_videotag;
	public TextView tv_content;
	public LinearLayout feedback_img_voice;
	public ImageView iv_video;
	
}
