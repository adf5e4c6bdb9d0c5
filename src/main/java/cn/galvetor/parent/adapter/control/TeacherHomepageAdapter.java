package cn.galvetor.parent.adapter.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.FLBaseAdapter;
import cn.galvetor.parent.adapter.holder.TeacherHomepageHolder;
import cn.galvetor.parent.bean.TeacherInfo;

import java.util.List;

/**
 * The rows of the teacher page (school, signature, contact): a mark and the row's title.
 */
public class TeacherHomepageAdapter extends FLBaseAdapter<TeacherInfo> {

	public TeacherHomepageAdapter(List<TeacherInfo> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeacherHomepageHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_homepage_item, parent, false);
			holder = new TeacherHomepageHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.teacher_homepage_item_iv);
			holder.tv = (TextView) convertView.findViewById(R.id.teacher_homepage_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (TeacherHomepageHolder) convertView.getTag();
		}
		holder.tv.setText(list.get(position).getTitle());
		return convertView;
	}

	@Override
	public void onDestory() {
	}
}
