/*
 * Binds each LearningWeekly in the list to a row showing the avatar, name, date, week label,
 * comment count and study content. The avatar is loaded only when adapterControl.isShowImg() is
 * true. A missing avatar url falls back to the big default drawable. The comment area of each row
 * is tagged with its item and given the clickListener passed to the constructor, so one listener
 * serves all rows.
 */
package cn.galvetor.parent.adapter.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.holder.LearningWeeklyHolder;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.bean.AdapterControl;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.VideoHelper;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class LearningWeeklyAdapter extends AutoLoadingListAdapter<LearningWeekly>{

	private LearningWeeklyHolder holder;
	private LearningWeekly data;
	private View.OnClickListener clickListener;
	private int widthPixels;
	private VideoHelper videoUtils;
	private AdapterControl adapterControl;

	public LearningWeeklyAdapter(List<LearningWeekly> list, AdapterControl adapterControl,int widthPixels, View.OnClickListener clickListener, VideoHelper videoUtils) {
		this.list = list;
		this.adapterControl = adapterControl;
		this.widthPixels = widthPixels;
		this.clickListener = clickListener;
		this.videoUtils = videoUtils;
	}

	@Override
	public void onDestory() {

	}

	@Override
	public View getMyView(int position, View view, ViewGroup parent) {
		// Views are looked up only when a row is inflated, and are then reused through the holder
		// kept in the view's tag.
		if (view == null) {
			view = View.inflate(parent.getContext(), R.layout.fragment_learning_weekly_item, null);
			holder = new LearningWeeklyHolder();
			holder.iv_avatar = (ImageView) view.findViewById(R.id.learning_weekly_item_iv_avatar);
			holder.tv_name = (TextView) view.findViewById(R.id.learning_weekly_item_tv_name);
			holder.tv_date = (TextView) view.findViewById(R.id.learning_weekly_item_tv_date);
			holder.tv_content = (TextView) view.findViewById(R.id.learning_weekly_item_tv_content);
			holder.tv_tag = (TextView) view.findViewById(R.id.learning_weekly_item_tv_tag);
			holder.view_share = view.findViewById(R.id.learning_weekly_item_iv_share);
			holder.view_comment = view.findViewById(R.id.learning_weekly_item_ll_comment);
			holder.tv_comment = (TextView) view.findViewById(R.id.learning_weekly_item_tv_comment);

			view.setTag(holder);
		} else {
			holder = (LearningWeeklyHolder) view.getTag();
		}

		data = list.get(position);
		// When images are turned off the avatar is not touched, so a recycled row keeps the image
		// it last showed.
		if(adapterControl.isShowImg()) {
			if (!StringUtils.isEmpty(data.getAvator())) {
				FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(data.getAvator(), "!avatar"), holder.iv_avatar, FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
			} else {

				FLParametersProxyFactory.getProxy().getImageManager().displayImage("drawable://" + R.drawable.avatar_default_big, holder.iv_avatar, FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());

			}
		}

		holder.tv_name.setText(data.getEn_name());


		if (data.getCreated_at() > 0) {
			// created_at is treated as seconds and multiplied by 1000L into milliseconds in long
			// arithmetic; zero or less clears the date.
			holder.tv_date.setText(DateTimeUtil.friendly_time(new Date(data.getCreated_at() * 1000L)));

		} else {
			holder.tv_date.setText(null);
		}


		// The format comes from the text view's own context and gets the week number.
		holder.tv_tag.setText(String.format(holder.tv_tag.getContext().getString(R.string.format_weakly_order), data.getWeek()));

		// Counts of zero or below are all shown as "0".
		if (data.getComment_num() > 0) {
			holder.tv_comment.setText(Integer.toString(data.getComment_num()));
		} else {
			holder.tv_comment.setText("0");
		}
		// The tag lets the shared clickListener read which week's comment area was tapped.
		holder.view_comment.setTag(data);
		holder.view_comment.setOnClickListener(clickListener);
		holder.tv_content.setText(data.getStudy_content());

		return view;
	}

}
