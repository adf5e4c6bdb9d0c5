package cn.galvetor.parent.adapter.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.holder.NotificationHolder;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.bean.Notification;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * The notices: sender, role, date, title and whether the parent has read it.
 */
public class NotificationAdapter extends AutoLoadingListAdapter<Notification> {

	public NotificationAdapter(List<Notification> list) {
		this.list = list;
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		NotificationHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
			holder = new NotificationHolder();
			holder.view_root = (LinearLayout) convertView;
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.notification_item_iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.notification_item_tv_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.notification_item_tv_type);
			holder.tv_date = (TextView) convertView.findViewById(R.id.notification_item_tv_date);
			holder.tv_content = (TextView) convertView.findViewById(R.id.notification_item_tv_content);
			holder.tv_status = (TextView) convertView.findViewById(R.id.notification_item_tv_status);
			convertView.setTag(holder);
		} else {
			holder = (NotificationHolder) convertView.getTag();
		}
		Notification data = list.get(position);
		holder.tv_name.setText(data.getEn_name());
		holder.tv_type.setText(data.getRole_name());
		holder.tv_date.setText(DateTimeUtil.friendly_time(new Date(data.getCreated_at() * 1000L)));
		holder.tv_content.setText(data.getTitle());
		holder.tv_status.setText(data.getIs_appr() == 1 ? "已读" : "未读");
		FLParametersProxyFactory.getProxy().getImageManager().displayImage(
				StringUtils.isEmpty(data.getAvator()) ? "drawable://" + R.drawable.avatar_default_big
						: StringUtils.makeToUpyunKey_thumb(data.getAvator(), "!avatar"),
				holder.iv_avatar, FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
		return convertView;
	}

	@Override
	public void onDestory() {
	}
}
