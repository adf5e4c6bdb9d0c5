package cn.galvetor.parent.adapter.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.FLBaseAdapter;
import cn.galvetor.parent.adapter.holder.TeacherHolder;
import cn.galvetor.parent.bean.TeacherBean;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.utils.StringUtils;

import java.util.List;

/**
 * The teachers' grid of the personal page: avatar, name and role, itemWidth wide.
 */
public class TeacherAdapter extends FLBaseAdapter<TeacherBean> {

	private final int itemWidth;

	public TeacherAdapter(List<TeacherBean> list, int itemWidth) {
		this.list = list;
		this.itemWidth = itemWidth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeacherHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_item, parent, false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new TeacherHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.teacher_item_iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.teacher_item_tv_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.teacher_item_tv_type);
			convertView.setTag(holder);
		} else {
			holder = (TeacherHolder) convertView.getTag();
		}
		TeacherBean teacher = list.get(position);
		holder.tv_name.setText(StringUtils.isEmpty(teacher.getEn_name())
				? parent.getContext().getString(R.string.title_teacher_en) : teacher.getEn_name());
		holder.tv_type.setText(teacher.getRole_name());
		FLParametersProxyFactory.getProxy().getImageManager().displayImage(
				StringUtils.isEmpty(teacher.getAvator()) ? "drawable://" + R.drawable.avatar_default_big
						: StringUtils.makeToUpyunKey_thumb(teacher.getAvator(), "!avatar"),
				holder.iv_avatar, FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
		return convertView;
	}

	@Override
	public void onDestory() {
	}
}
