/*
 * Caches a weekly feedback row's widgets. WeeklyFeedbackAdapter fills it once at inflation and
 * reads it back from the view tag on reuse. iv_img and iv_videotag are looked up inside view_img,
 * and because the class extends AudioViewHolder it can be passed to AudioHelper.onGetView.
 */
package cn.galvetor.parent.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.adapter.AudioViewHolder;
import cn.galvetor.parent.jewelbox.tool.ListViewForScrollView;

public class WeeklyFeedbackHolder extends AudioViewHolder {
	public View view_img;
	public TextView tv_nameView;
	public RelativeLayout feedback_img_voice;
	public TextView tv_content;
	public ImageView iv_img;
	public ImageView iv_videotag;
	public ImageView avatorView;
	public TextView tv_date;
	public ListViewForScrollView listViewForlistView;
}
