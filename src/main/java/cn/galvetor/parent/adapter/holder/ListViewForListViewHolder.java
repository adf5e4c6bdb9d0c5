/*
 * Row holder for a nested comment list: a media container and a text view, plus inherited
 * AudioViewHolder fields for voice clips.
 */
package cn.galvetor.parent.adapter.holder;

import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.adapter.AudioViewHolder;

public class ListViewForListViewHolder extends AudioViewHolder{
	public RelativeLayout teacher_feedback_img_voice;
	public TextView teacher_tv;
}
