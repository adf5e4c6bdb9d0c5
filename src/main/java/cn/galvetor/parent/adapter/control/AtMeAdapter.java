/*
 * Binds AtMeBean entries into list rows that show either a voice clip or text, along with a name,
 * the publisher and a relative date. getMyView keeps each row's views in a CommentViewHolder
 * stored as the row's tag. For voice rows it stores the entry and holder in view tags and hands
 * them to the AudioHelper. The adapter's own click listener later reads those tags back and passes
 * them to the helper's onClick, so a click can act only on a row that binding has tagged.
 */
package cn.galvetor.parent.adapter.control;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.AudioViewHolder;
import cn.galvetor.parent.adapter.holder.CommentViewHolder;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.bean.AtMeBean;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class AtMeAdapter extends AutoLoadingListAdapter<AtMeBean> {
	private AudioHelper audioHelper;
	private ViewGroup.LayoutParams layoutParams;
	private int defaultVoiceWidth;
	private SpannableStringBuilder builder;
	private int endIndex;
	private AtMeBean data;
	/**
	 * Reassigned on each getMyView call to the holder of the row being bound.
	 */
	private CommentViewHolder holder;

	public AtMeAdapter(List<AtMeBean> list, AudioHelper audioHelper) {
		super();
		this.list = list;
		this.audioHelper = audioHelper;
		// Minimum voice bubble width: 100 dip in pixels.
		defaultVoiceWidth = DeviceUtils.dip2px(FLParametersProxyFactory.getProxy().getContext(), 100);

	}

	public void onDestory() {
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.fragment_atme_item, null);
			holder = new CommentViewHolder();

			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.comment_track_record_iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.comment_track_record_tv_name);
			holder.tv_date = (TextView) convertView.findViewById(R.id.comment_track_record_tv_date);
			holder.tv_content = (TextView) convertView.findViewById(R.id.comment_track_record_tv_content);
			holder.tv_from = (TextView) convertView.findViewById(R.id.comment_track_record_tv_from);
			holder.view_voice = convertView.findViewById(R.id.comment_track_record_ll_voice);
			holder.pb_audio = (ProgressBar) convertView.findViewById(R.id.comment_track_record_pb_progress);
			holder.iv_audio = (ImageView) convertView.findViewById(R.id.comment_track_record_iv_voice);
			holder.tv_audio_time = (TextView) convertView.findViewById(R.id.comment_track_record_tv_musictime);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		data = list.get(position);
		System.out.println("list_info---->" + list.get(position).getPublisher());
		// The source line names the publisher, while the name line shows en_name.
		holder.tv_from.setText(String.format(parent.getContext().getString(R.string.title_from_track), data.getPublisher()));
		holder.tv_name.setText(data.getEn_name());

		// A voice clip needs a non-empty resource and a positive duration; otherwise the row falls
		// back to text.
		if (!StringUtils.isEmpty(data.getVoice_res()) && data.getVoice_duration() > 0) {
			holder.tv_content.setText(null);
			holder.tv_content.setVisibility(View.GONE);
			layoutParams = ((View) holder.iv_audio.getParent()).getLayoutParams();
			if (layoutParams != null) {
				// For duration 150 the bubble is defaultVoiceWidth + 50 pixels; from 300 up it
				// stays at defaultVoiceWidth + 200, and at 100 or below it is defaultVoiceWidth.
				if (data.getVoice_duration() > 300) {
					layoutParams.width = defaultVoiceWidth + 200;
				} else if (data.getVoice_duration() > 100) {
					layoutParams.width = defaultVoiceWidth + data.getVoice_duration() - 100;
				} else {
					layoutParams.width = defaultVoiceWidth;
				}
			}

			holder.view_voice.setVisibility(View.VISIBLE);
			// These tags are what the listener below checks before it acts.
			holder.view_voice.setTag(R.id.tag_first, data);
			holder.view_voice.setTag(R.id.tag_second, holder);
			holder.view_voice.setOnClickListener(listener);

			audioHelper.onGetView(data.getVoice_res(), data.getVoice_duration(), holder);
		} else {
			if (!StringUtils.isEmpty(data.getContent())) {
				// Colors a leading mention up to the first double space; without one, or without
				// the @ prefix, the text is set unchanged.
				if (data.getContent().startsWith("@")) {
					endIndex = data.getContent().indexOf("  ");
					if (endIndex != -1) {
						builder = new SpannableStringBuilder(data.getContent());
						builder.setSpan(new ForegroundColorSpan(parent.getResources().getColor(R.color.color_track_record_date)), 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_content.setText(builder);
					} else {
						holder.tv_content.setText(data.getContent());
					}
				} else {
					holder.tv_content.setText(data.getContent());
				}
			} else {
				holder.tv_content.setText(data.getContent());
			}
			// With null tags the listener returns early if this recycled row's voice container is
			// clicked.
			holder.view_voice.setTag(R.id.tag_first, null);
			holder.view_voice.setTag(R.id.tag_second, null);

			holder.view_voice.setVisibility(View.GONE);
			holder.tv_content.setVisibility(View.VISIBLE);
		}
		// created_at is in seconds; values of zero or less clear the date.
		if (data.getCreated_at() > 0L) {
			holder.tv_date.setText(DateTimeUtil.friendly_time(new Date(data.getCreated_at() * 1000L)));
		} else {
			holder.tv_date.setText(null);
		}
		return convertView;
	}

	/**
	 * Acts only on clicks on the voice container. It checks that both tags have the expected types
	 * and rechecks the resource and duration. It then forwards the resource, duration and holder
	 * to AudioHelper.onClick.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.comment_track_record_ll_voice:
					Object first = view.getTag(R.id.tag_first);
					Object second = view.getTag(R.id.tag_second);
					if (first == null || !(first instanceof AtMeBean) || second == null || !(second instanceof AudioViewHolder)) {
						return;
					}
					AtMeBean comment = (AtMeBean) first;
					AudioViewHolder holder = (AudioViewHolder) second;
					if (!StringUtils.isEmpty(comment.getVoice_res()) && comment.getVoice_duration() > 0) {
						audioHelper.onClick(comment.getVoice_res(), comment.getVoice_duration(), holder);
					}
					break;
				default:
					break;
			}
		}
	};

}
