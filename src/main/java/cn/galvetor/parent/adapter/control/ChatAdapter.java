/*
 * Renders a chat history as list rows and puts each message on the left or right by comparing its
 * sender id with babyid. Messages of type 1 get an info card with date, title, picture and
 * description. All other types use a bubble layout whose contents depend on the type, with avatars
 * drawn only when adapterControl allows. getView inflates a new row and ChatHolder on every call,
 * so convertView is not reused and no state carries over from a recycled row.
 */
package cn.galvetor.parent.adapter.control;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.FLBaseAdapter;
import cn.galvetor.parent.adapter.holder.ChatHolder;
import cn.galvetor.parent.bean.AdapterControl;
import cn.galvetor.parent.bean.ChatBean;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.TeacherBean;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class ChatAdapter extends FLBaseAdapter<ChatBean> {

	private ChatBean data;
	private View.OnClickListener clickListener;
	private TeacherBean teacherBean;
	/**
	 * Id of this side of the conversation; messages whose from_id matches it are drawn as sent.
	 */
	private long babyid;
	private LoginInfo loginInfo;
	/**
	 * Its isShowImg flag decides whether bubble rows load avatars.
	 */
	private AdapterControl adapterControl;
	private UserInfo userInfo;

	public ChatAdapter(long babyid, List<ChatBean> list, TeacherBean teacherBean, View.OnClickListener clickListener, AdapterControl adapterControl) {
		this.babyid = babyid;
		this.list = list;
		this.teacherBean = teacherBean;// 老师传进来聊天一方
		this.clickListener = clickListener;
		this.adapterControl = adapterControl;
		Log.d("TTT", "list---->" + list);
	}

	@Override
	public void onDestory() {
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for messages sent from babyid and 0 for all others. With babyid 7, a message
		// from 7 is type 1 and uses the right layout, while one from 12 is type 0 and uses the
		// left.
		return list.get(position).getFrom_id() == babyid ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatHolder holder;
		data = list.get(position);
		View view;
		// Type 1 messages ignore the sender and always use the info card layout, filled from
		// getOther().
		if (data.getType() == 1) {
			view = View.inflate(parent.getContext(), R.layout.common_im_item_info, null);
			holder = new ChatHolder();
			holder.date = (TextView) view.findViewById(R.id.common_info_date);
			holder.title = (TextView) view.findViewById(R.id.common_info_title);
			holder.pic = (ImageView) view.findViewById(R.id.common_info_pic);
			holder.des = (TextView) view.findViewById(R.id.common_info_des);
			holder.date.setText(DateTimeUtil.friendly_time(new Date(data.getCreated_at() * 1000L)));
			holder.title.setText(data.getOther().getTitle());
			FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(data.getOther().getPic(), "!thumb"), holder.pic);
			holder.des.setText(data.getOther().getDescription());
		} else {
			// 根据内容的来源不同，显示不同的布局
			switch (getItemViewType(position)) {
				case 0:// 接收方
					view = View.inflate(parent.getContext(), R.layout.common_im_item_left, null);
					break;
				default:// case1:发送方
					view = View.inflate(parent.getContext(), R.layout.common_im_item_right, null);
					break;
			}
			// Fetched for every bubble row because sent rows show the logged-in account's avatar.
			loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();

			holder = new ChatHolder();
			holder.iv_avatar = (ImageView) view.findViewById(R.id.im_iv_avatar);
			holder.tv_content = (TextView) view.findViewById(R.id.im_tv_content);
			holder.iv_img = (ImageView) view.findViewById(R.id.im_iv_img);
			holder.tv_date = (TextView) view.findViewById(R.id.im_tv_date);
			holder.description = (TextView) view.findViewById(R.id.description);

			if (adapterControl.isShowImg()) {
				// Sent rows use the account avatar with icon options, and received rows use the
				// teacher's avatar with parent options; an empty url falls back to a bundled
				// default drawable.
				if (getItemViewType(position) == 1) {
					if (!StringUtils.isEmpty(loginInfo.getAvator())) {
						FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(loginInfo.getAvator(), "!avatar"), holder.iv_avatar,
								FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
					} else {
						FLParametersProxyFactory.getProxy().getImageManager().displayImage("drawable://" + R.drawable.avatar_default_big, holder.iv_avatar, FLParametersProxyFactory.getProxy()
								.getImageManager().getOptionsIcon());
					}
				} else {
					if (!StringUtils.isEmpty(teacherBean.getAvator())) {
						FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(teacherBean.getAvator(), "!avatar"), holder.iv_avatar,
								FLParametersProxyFactory.getProxy().getImageManager().getOptionsIconParent());
					} else {
						FLParametersProxyFactory.getProxy().getImageManager().displayImage("drawable://" + R.drawable.avatar_default_parent, holder.iv_avatar, FLParametersProxyFactory.getProxy()
								.getImageManager().getOptionsIconParent());
					}
				}
			}
			switch (data.getType()) {
				case 0:
					// A null image or the literal string "null" marks a text message, and the
					// image click listener is removed so the hidden view does nothing.
					if (data.getImg_res() == null || data.getImg_res().equals("null")) {
						holder.iv_img.setVisibility(View.GONE);
						holder.tv_content.setVisibility(View.VISIBLE);
						holder.iv_img.setOnClickListener(null);
						holder.tv_content.setVisibility(View.VISIBLE);
						holder.tv_content.setText(data.getContent());
					} else {
						// Image messages hide the text and load a thumbnail; taps go to the
						// caller's listener.
						holder.tv_content.setText(null);
						holder.tv_content.setVisibility(View.GONE);
						// 设置点击效果
						holder.iv_img.setVisibility(View.VISIBLE);
						FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(data.getImg_res(), "!thumb"), holder.iv_img);
						holder.iv_img.setOnClickListener(clickListener);
					}
					break;
				// Types 2 to 5 share one display: the title as content, the picture as a thumbnail
				// and the description line shown. Any other type keeps the inflated layout's
				// defaults apart from the date.
				case 2:
				case 3:
				case 4:
				case 5:
					holder.tv_content.setText(data.getOther().getTitle());
					holder.tv_content.setVisibility(View.VISIBLE);
					FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(data.getOther().getPic(), "!thumb"), holder.iv_img);
					holder.iv_img.setVisibility(View.VISIBLE);
					holder.description.setVisibility(View.VISIBLE);
					holder.description.setText(data.getOther().getDescription());
					break;
			}
			// created_at is in seconds and is converted to milliseconds for the relative date.
			holder.tv_date.setText(DateTimeUtil.friendly_time(new Date(data.getCreated_at() * 1000L)));
		}
		System.out.println("which is double ??" + data.getCreated_at() + "来自" + data.getFrom_id());
		return view;
	}

}
