/*
 * Holds the widgets of a chat-style row (avatar, dates, picture, texts and a clickable area) so
 * they are looked up once and reused.
 */
package cn.galvetor.parent.adapter.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChatHolder { 
	public ImageView iv_avatar;
	public TextView tv_date;
	public ImageView pic;
	public TextView des;
	public TextView sandian;
	public TextView tv_content;
	public ImageView iv_img;
	public RelativeLayout onClickItem;
	public TextView description;
	public TextView title;
	public TextView date;

}
