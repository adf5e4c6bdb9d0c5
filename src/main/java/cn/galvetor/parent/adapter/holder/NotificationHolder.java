/*
 * Widget references for a notification row: avatar, name, type, date, content, status text and the
 * root layout.
 */
package cn.galvetor.parent.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NotificationHolder { 
	public ImageView iv_avatar; 
	public TextView tv_name;
	public TextView tv_type ;
	public TextView tv_date;
	public TextView tv_content;
	public TextView tv_status;
	public LinearLayout view_root;
}
