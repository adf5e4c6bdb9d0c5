package cn.galvetor.parent.adapter.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.FLBaseAdapter;
import cn.galvetor.parent.bean.UserBean;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.utils.StringUtils;

import java.util.List;

/**
 * The children of the account, one row each, to switch to.
 */
public class ChangeAccountAdapter extends FLBaseAdapter<UserBean> {

	public ChangeAccountAdapter(List<UserBean> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.baby_select_item, parent, false);
		}
		UserBean baby = list.get(position);
		((TextView) convertView.findViewById(R.id.baby_select_item_tv_name)).setText(baby.getEn_name());
		((TextView) convertView.findViewById(R.id.baby_select_item_tv_kinship)).setText(baby.getKinship());
		FLParametersProxyFactory.getProxy().getImageManager().displayImage(
				StringUtils.isEmpty(baby.getAvator()) ? "drawable://" + R.drawable.avatar_default_parent
						: StringUtils.makeToUpyunKey_thumb(baby.getAvator(), "!avatar"),
				(ImageView) convertView.findViewById(R.id.baby_select_item_iv_avatar),
				FLParametersProxyFactory.getProxy().getImageManager().getOptionsIconParent());
		return convertView;
	}

	@Override
	public void onDestory() {
	}
}
