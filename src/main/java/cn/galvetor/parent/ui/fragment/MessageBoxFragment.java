/*
 * Lists private-message conversations as TeacherBean rows, loaded with the current user's sid
 * under the table name "v1_message_box". Row positions 0 and 1 are fixed entries: the first opens
 * the at-me screen and clears badges and the at-me comment count, and the second opens the
 * homework screen and clears the homework count. Rows from position 2 open a chat with that
 * teacher and mark it read. After a count is cleared the adapter is set again so the rows redraw.
 */
package cn.galvetor.parent.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.FLBaseAdapter;
import cn.galvetor.parent.adapter.control.MessageBoxAdapter;
import cn.galvetor.parent.adapter.holder.MessageHolder;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.application.FRAGMENT_TYPE;
import cn.galvetor.parent.bean.AboutmeHomework;
import cn.galvetor.parent.bean.AdapterControl;
import cn.galvetor.parent.bean.TeacherBean;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.ui.IFLHomeFragment;
import cn.galvetor.parent.ui.activity.AtMeActivity;
import cn.galvetor.parent.ui.activity.ChatActivity;
import cn.galvetor.parent.ui.activity.MehomeworkActivity;
import cn.galvetor.parent.ui.impl.FLListFragment;
import cn.galvetor.parent.utils.IntentUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 私聊消息fragment
 */
public class MessageBoxFragment extends FLListFragment<TeacherBean> implements IFLHomeFragment {
	
	private MessageHolder holder;
	private AdapterControl adapterControl = new AdapterControl();
	private TeacherBean teacherBean = new TeacherBean();
	private LayoutInflater inflater;
	private List<AboutmeHomework> data;
	
	@Override
	public FRAGMENT_TYPE getFragmentType() {
		return FRAGMENT_TYPE.TYPE_MESSAGE;
	}

	@Override
	public FLBaseAdapter<TeacherBean> newAdapter() {
		return new MessageBoxAdapter(list);
	}

	@Override
	public Map<String, String> getNetParams() {
		// With no user info the map stays empty and has no sid.
		UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
		Map<String, String> netParams = new HashMap<String, String>();
		if (userInfo != null) {
			netParams.put("sid", Long.toString(userInfo.getSid()));
		}
		return netParams;
	}
	@Override
	public Class<TeacherBean> getClazz() {
		return TeacherBean.class;
	}

	@Override
	public String getTableName() {
		return "v1_message_box";
	}

	/**
	 * Account changes need no work here.
	 */
	@Override
	public void changeAccount() {
	}
	
	public void setShowImg(boolean showImg) {
		// Only stores the flag in adapterControl.
		adapterControl.setShowImg(showImg);
	}
	
	@Override
	public void setListener() {
		// The image manager supplies the scroll listener.
		mListView.setOnScrollListener(FLParametersProxyFactory.getProxy().getImageManager().getScrollListener());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// From position 2 the position is used directly as the list index; the bounds
				// check stops clicks past the end.
				if (position >= 2 && list!=null && position < list.size()) {
					Intent intent = new Intent(activity, ChatActivity.class);
					intent.putExtra("INTENT_EXTRA_KEY_DATA", (Serializable) list
							.get(position));
					IntentUtils.startActivity(activity, intent,
							ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
					//标记为已读
					list.get(position).setNoread(0);
					mListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}, 200);
					
				}
				if (position == 0 ) {//小黄点消失
					activity.findViewById(R.id.common_view_top_badge_right).setVisibility(View.GONE);
					activity.findViewById(R.id.main_badge5).setVisibility(View.GONE);
					Intent intent = new Intent(activity, AtMeActivity.class);
					MessageBoxFragment.this.startActivity(intent);
					// unReadMsg is a static field on the adapter; setting the adapter again
					// redraws the rows with the zeroed count.
					MessageBoxAdapter.unReadMsg.setAtme_comment_num(0);
					if (mAdapter != null) {
						mListView.setAdapter(mAdapter);
					}
				}
				if (position == 1 ) {
					// Position 1 also passes list item 1 and asks for a result with request code
					// 218.
					Intent intent = new Intent(activity, MehomeworkActivity.class);
					intent.putExtra("INTENT_EXTRA_KEY_DATA", (Serializable) list
							.get(position));
					startActivityForResult(intent, 218);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					MessageBoxAdapter.unReadMsg.setAtme_homework_num(0);
					if (mAdapter != null) {
						mListView.setAdapter(mAdapter);
					}
				}
			}
		});
	}

}
