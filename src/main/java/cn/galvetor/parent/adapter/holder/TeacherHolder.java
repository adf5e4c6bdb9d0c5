/*
 * Caches a teacher row's avatar, name and type views.
 */
package cn.galvetor.parent.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class TeacherHolder {
	public ImageView iv_avatar;
	public TextView tv_name;
	public TextView tv_type;
}
