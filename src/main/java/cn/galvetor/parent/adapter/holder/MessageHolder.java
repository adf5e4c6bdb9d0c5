/*
 * Widget references for message rows: avatar, name, type, date, content, three badge views, and
 * separately prefixed avatar, date and text fields for different message layouts.
 */
package cn.galvetor.parent.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

public class MessageHolder {
	public ImageView iv_avatar;
	public BadgeView badge1;
	public TextView tv_name;
	public TextView tv_type;
	public BadgeView badge2;
	public TextView tv_date;
	public TextView tv_content;

	public BadgeView badge3;
	public ImageView message_item_learningfeedback_avatar;

	public ImageView message_item_my_avatar;
	public TextView message_item_my_date;
	public TextView message_item_my_text;

	public ImageView message_item_ben_avatar;
}
