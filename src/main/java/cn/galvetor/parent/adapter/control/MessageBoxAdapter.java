package cn.galvetor.parent.adapter.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.FLBaseAdapter;
import cn.galvetor.parent.adapter.holder.MessageHolder;
import cn.galvetor.parent.bean.TeacherBean;
import cn.galvetor.parent.bean.UnReadMsg;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.StringUtils;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.Date;
import java.util.List;

/**
 * The message box: row 0 is "@me", row 1 the homework feedback, each with its unread count from
 * unReadMsg; the rows after them are the teachers, with their last message and unread count.
 */
public class MessageBoxAdapter extends FLBaseAdapter<TeacherBean> {

	public static UnReadMsg unReadMsg = new UnReadMsg();

	public MessageBoxAdapter(List<TeacherBean> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_box_item, parent, false);
			holder = new MessageHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.message_item_iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.message_item_tv_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.message_item_tv_type);
			holder.tv_date = (TextView) convertView.findViewById(R.id.message_item_tv_date);
			holder.tv_content = (TextView) convertView.findViewById(R.id.message_item_tv_content);
			holder.badge1 = new BadgeView(parent.getContext(), holder.iv_avatar);
			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}
		int unread;
		if (position == 0) {
			holder.tv_name.setText("@我的");
			holder.tv_type.setText(null);
			holder.tv_date.setText(null);
			holder.tv_content.setText(R.string.title_from_track);
			holder.iv_avatar.setImageResource(R.drawable.avatar_default_parent);
			unread = unReadMsg.getAtme_comment_num();
		} else if (position == 1) {
			holder.tv_name.setText("作业反馈");
			holder.tv_type.setText(null);
			holder.tv_date.setText(null);
			holder.tv_content.setText(R.string.title_from_weekly);
			holder.iv_avatar.setImageResource(R.drawable.avatar_default_parent);
			unread = unReadMsg.getAtme_homework_num();
		} else {
			TeacherBean teacher = list.get(position);
			holder.tv_name.setText(teacher.getEn_name());
			holder.tv_type.setText(teacher.getRole_name());
			holder.tv_date.setText(teacher.getCreated_at() == 0 ? null
					: DateTimeUtil.friendly_time(new Date(teacher.getCreated_at() * 1000L)));
			holder.tv_content.setText(teacher.getLastmessage());
			FLParametersProxyFactory.getProxy().getImageManager().displayImage(
					StringUtils.isEmpty(teacher.getAvator()) ? "drawable://" + R.drawable.avatar_default_big
							: StringUtils.makeToUpyunKey_thumb(teacher.getAvator(), "!avatar"),
					holder.iv_avatar, FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
			unread = teacher.getNoread();
		}
		if (unread > 0) {
			holder.badge1.setText(String.valueOf(unread));
			holder.badge1.show();
		} else {
			holder.badge1.hide();
		}
		return convertView;
	}

	@Override
	public void onDestory() {
	}
}
