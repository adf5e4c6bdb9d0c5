/*
 * A plain BaseAdapter over a list of Comments, where each row shows the comment text and an
 * optional voice bar. Text that is missing hides the text view. Voice is shown only when the url
 * is non-empty and the duration is above zero. The bar is then widened with the duration, labelled
 * with it, and handed to AudioHelper.onGetView together with the row's holder. Binding stops
 * early, leaving only the inflated row, when the account manager has no login info.
 */
package cn.galvetor.parent.adapter.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.holder.ListViewForListViewHolder;
import cn.galvetor.parent.bean.Comments;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.util.List;

public class ListViewForListViewAdapter extends BaseAdapter {

	private List<Comments> list;
	private Comments mComments;
	private ListViewForListViewHolder mHolder;

	private ViewGroup.LayoutParams voiceLayoutParams;
	private int widthPixels;
	private AudioHelper audioHelper;
	/** 默认语音的宽度，单位：像素 */
	private int defaultVoiceWidth;

	public ListViewForListViewAdapter(List<Comments> list, AudioHelper audioHelper) {
		this.list = list;

		this.audioHelper=audioHelper;

		// 100 dp converted to pixels once through the proxy's context; this is the shortest voice
		// bar width.
		this.defaultVoiceWidth = (int) DeviceUtils.dip2px(FLParametersProxyFactory.getProxy().getContext(), 100.0F);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The view lookups run only when a row is inflated; recycled rows take their holder from
		// the tag.
		if (view == null) {
			view = View.inflate(parent.getContext(), R.layout.listview_for_listview, null);
			mHolder = new ListViewForListViewHolder();
			mHolder.teacher_tv = (TextView) view.findViewById(R.id.teacher_weeklyfeed_content_text);
			mHolder.view_voice = (RelativeLayout) view.findViewById(R.id.teacher_weeklyfeed_voice);
			mHolder.pb_audio = (ProgressBar) view.findViewById(R.id.teacher_weeklyfeed_progress);
			mHolder.iv_audio = (ImageView) view.findViewById(R.id.teacher_weeklyfeed_voice_iv);
			mHolder.tv_audio_time = (TextView) view.findViewById(R.id.teacher_weeklyfeed_voice_time);

			view.setTag(mHolder);
		} else {
			mHolder = (ListViewForListViewHolder) view.getTag();
		}

		mComments = (Comments) list.get(position);
		LoginInfo login = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
		// With no login info the row is returned as inflated, without this comment's content.
		if (login == null)
			return view;


		// Visibility is set in both branches, so a recycled row never keeps text or hiding left
		// over from another comment.
		if (!StringUtils.isEmpty(mComments.getContent())) {
			mHolder.teacher_tv.setText(mComments.getContent());
			mHolder.teacher_tv.setVisibility(View.VISIBLE);
		} else {
			//如果文本不存在，隐藏文本控件
			mHolder.teacher_tv.setVisibility(View.GONE);
		}
		//如果语音存在
		if (!StringUtils.isEmpty(mComments.getVoice_url()) && mComments.getVoice_duration() > 0) {
			//显示语音控件
            mHolder.view_voice.setVisibility(View.VISIBLE);

			// The same width rule as the comment rows is used. If 100 dp is 300 px, a duration of
			// 150 gives 350, and anything above 300 is capped at 500.
			voiceLayoutParams = ((View) mHolder.iv_audio.getParent()).getLayoutParams();
			if (voiceLayoutParams != null) {
				if (mComments.getVoice_duration() > 300) {
					voiceLayoutParams.width = defaultVoiceWidth + 200;
				} else if (mComments.getVoice_duration() > 100) {
					voiceLayoutParams.width = defaultVoiceWidth + (mComments.getVoice_duration() - 100);
				} else {
					voiceLayoutParams.width = defaultVoiceWidth;
				}
			}
			//设置时间
			mHolder.tv_audio_time.setText(Integer.toString(mComments.getVoice_duration()));
			// The helper gets the url, duration and holder on every bind of a row that has voice.
			audioHelper.onGetView(mComments.getVoice_url(),mComments.getVoice_duration(),mHolder);

		} else {
			// Hiding the bar in a row without voice keeps a recycled row from showing another
			// comment's audio.
			mHolder.view_voice.setVisibility(View.GONE);
		}


		return view;
	}

}
