/*
 * Binds LearningWeekly entries into list rows and chooses for each row whether it shows an image,
 * a video thumbnail, a voice clip or text. getMyView inflates a row once and keeps its views in a
 * CommentViewHolder stored as the row's tag, so a reused row only needs rebinding. Clicks on the
 * image, the video tag and the voice container all go to the listener passed in. Those views carry
 * the entry in view tags, and for video and voice they also carry the holder. Voice rows are also
 * handed, with their holder, to the shared AudioHelper.
 */
package cn.galvetor.parent.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.holder.CommentViewHolder;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class AtMehomeworkAdapter extends AutoLoadingListAdapter<LearningWeekly> {
	private View.OnClickListener clickListener;
	private AudioHelper audioHelper;
	private ViewGroup.LayoutParams layoutParams;
	/**
	 * Minimum voice bubble width in pixels, 100 dip converted once in the constructor with the
	 * proxy's context rather than the context argument.
	 */
	private int defaultVoiceWidth;
	private SpannableStringBuilder builder;
	private int endIndex;
	private LearningWeekly data = new LearningWeekly();
	/**
	 * Reassigned by every getMyView call, so it points at the holder of the row bound last, not at
	 * one fixed row.
	 */
	private CommentViewHolder holder;
	private Context mContext;

	public AtMehomeworkAdapter(List<LearningWeekly> list, View.OnClickListener listener, int id, AudioHelper audioHelper, Context context) {
		super();
		this.list = list;
		this.clickListener = listener;
		this.audioHelper = audioHelper;
		this.mContext = context;
		defaultVoiceWidth = DeviceUtils.dip2px(FLParametersProxyFactory.getProxy().getContext(), 100);

	}

	public void onDestory() {
	}

	/**
	 * Replaces the backing list reference instead of copying into it, then asks the list to
	 * redraw.
	 */
	public void setLearningWeekly(List<LearningWeekly> data) {
		this.list = data;
		notifyDataSetChanged();
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to recycle, so the layout is inflated and every
		// child view is looked up once; later calls take them from the tag.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.fragment_atme_item, null);
			holder = new CommentViewHolder();

			holder.view_img = (RelativeLayout) convertView.findViewById(R.id.weeklyfeed_weekly_detail_view_feedback_img);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.comment_track_record_iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.comment_track_record_tv_name);
			holder.tv_date = (TextView) convertView.findViewById(R.id.comment_track_record_tv_date);
			holder.tv_content = (TextView) convertView.findViewById(R.id.comment_track_record_tv_content);
			holder.tv_from = (TextView) convertView.findViewById(R.id.comment_track_record_tv_from);

			// 用于显示图片
			holder.iv_img = (ImageView) convertView.findViewById(R.id.weeklyfeed_detail_iv_feedback_img);
			holder.iv_video = (ImageView) convertView.findViewById(R.id.weeklyfeed_detail_iv_feedback_videoTag);
			// 图片所在的布局文件 用于控制可见性
			holder.feedback_img_voice = (LinearLayout) convertView.findViewById(R.id.feedback_img_voice);
			holder.view_voice = convertView.findViewById(R.id.comment_track_record_ll_voice);
			holder.pb_audio = (ProgressBar) convertView.findViewById(R.id.comment_track_record_pb_progress);
			holder.iv_audio = (ImageView) convertView.findViewById(R.id.comment_track_record_iv_voice);
			holder.tv_audio_time = (TextView) convertView.findViewById(R.id.comment_track_record_tv_musictime);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		// 跟谁学
		data = list.get(position);
		// An entry shows one medium: an image or video keeps its text hidden.
		boolean video = !StringUtils.isEmpty(data.getHomework_video_url()) && !StringUtils.isEmpty(data.getHomework_video_thumb()) && data.getHomework_video_duration() > 0;
		// A video counts only with a url, a thumbnail and a positive duration. media then gates
		// the text branch below, so text shows only when there is neither an image nor such a
		// video.
		boolean media = !StringUtils.isEmpty(data.getHomework_img_url()) || video;
		holder.tv_from.setText(String.format(parent.getContext().getString(R.string.title_from_weekly), data.getEn_name()));
		holder.tv_name.setText(data.getEn_name());
		/*
		 * 当前周记为图片
		 */

		if (!StringUtils.isEmpty(data.getHomework_img_url())) {
			// An image url wins over a video: the video tag is hidden, and the image view itself
			// becomes the click target, tagged with the entry.
			holder.tv_content.setVisibility(View.GONE);
			holder.view_voice.setVisibility(View.GONE);
			holder.iv_video.setVisibility(View.GONE);

			holder.view_img.setVisibility(View.VISIBLE);
			holder.feedback_img_voice.setVisibility(View.VISIBLE);
			holder.view_voice.setVisibility(View.GONE);
			holder.iv_img.setOnClickListener(clickListener);
			holder.iv_img.setTag(data);
			if (data.getHomework_img_url().startsWith("http://")) {
				FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(data.getHomework_img_url(), "!thumb"), holder.iv_img);
			} else {
				FLParametersProxyFactory.getProxy().getImageManager().displayImage("file://" + data.getHomework_img_url(), holder.iv_img, FLParametersProxyFactory.getProxy().getImageManager().getOptionsDisk());
			}
		}
		/*
		 * 当期周记为视频
		 */
		else if (video) {
			// A video reuses the image view for its thumbnail, but the click target is the video
			// tag, which carries the entry and, under tag_second, the holder.
			holder.tv_content.setVisibility(View.GONE);
			holder.view_voice.setVisibility(View.GONE);

			holder.iv_video.setVisibility(View.VISIBLE);
			holder.feedback_img_voice.setVisibility(View.VISIBLE);

			holder.iv_video.setOnClickListener(clickListener);
			holder.view_img.setVisibility(View.VISIBLE);
			holder.iv_video.setTag(data);
			holder.iv_video.setTag(R.id.tag_second, holder);

			if (data.getHomework_video_thumb().startsWith("http://")) {
				FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(data.getHomework_video_thumb(), "!thumb"), holder.iv_img);
			} else {
				FLParametersProxyFactory.getProxy().getImageManager().displayImage("file://" + data.getHomework_video_thumb(), holder.iv_img, FLParametersProxyFactory.getProxy().getImageManager().getOptionsDisk());
			}
		}
		/*
		 * 当前周记为声音
		 */
		if (!StringUtils.isEmpty(data.getHomework_voice_url()) && data.getHomework_voice_duration() > 0) {
			// This check stands apart from the image/video chain, so a valid voice clip overrides
			// it: the image container is hidden and only the voice row shows, even when the entry
			// also has an image.
			holder.tv_content.setText(null);
			holder.tv_content.setVisibility(View.GONE);
			layoutParams = ((View) holder.iv_audio.getParent()).getLayoutParams();
			if (layoutParams != null) {
				// The width of the voice icon's parent is changed in place and grows with any
				// duration above 100, capped from 300 on. For example, duration 250 gives
				// defaultVoiceWidth + 150 pixels, and 400 gives defaultVoiceWidth + 200, the same
				// as 300.
				if (data.getHomework_voice_duration() > 300) {
					layoutParams.width = defaultVoiceWidth + 200;
				} else if (data.getHomework_voice_duration() > 100) {
					layoutParams.width = defaultVoiceWidth + data.getHomework_voice_duration() - 100;
				} else {
					layoutParams.width = defaultVoiceWidth;
				}
			}

			holder.tv_content.setVisibility(View.GONE);
			holder.iv_video.setVisibility(View.GONE);
			holder.feedback_img_voice.setVisibility(View.GONE);
			holder.view_img.setVisibility(View.GONE);
			holder.view_voice.setVisibility(View.VISIBLE);

			// The entry goes under tag_first and the holder under tag_second, next to the click
			// listener that receives this view.
			holder.view_voice.setTag(R.id.tag_first, data);
			holder.view_voice.setTag(R.id.tag_second, holder);
			holder.view_voice.setOnClickListener(clickListener);

			audioHelper.onGetView(data.getHomework_voice_url(), data.getHomework_voice_duration(), holder);
		}
		/*
		 * 当前周记为文字
		 */
		else if (!media && !StringUtils.isEmpty(data.getHomework_content())) {
			// A leading mention is colored up to the first double space. For "@Tom  hi", indexOf
			// returns 4, so "@Tom" is colored; without a double space the text is shown plain.
			if (data.getHomework_content().startsWith("@")) {
				endIndex = data.getHomework_content().indexOf("  ");
				if (endIndex != -1) {
					builder = new SpannableStringBuilder(data.getHomework_content());
					builder.setSpan(new ForegroundColorSpan(parent.getResources().getColor(R.color.color_track_record_date)), 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.tv_content.setText(builder);
				} else {
					holder.tv_content.setText(data.getHomework_content());
				}
			} else {
				holder.tv_content.setText(data.getHomework_content());
			}
			// Clears voice tags that a recycled voice row may still carry, so they no longer refer
			// to another entry.
			holder.view_voice.setTag(R.id.tag_first, null);
			holder.view_voice.setTag(R.id.tag_second, null);

			holder.tv_content.setVisibility(View.VISIBLE);
			holder.view_voice.setVisibility(View.GONE);
			holder.feedback_img_voice.setVisibility(View.GONE);
		}

		// created_at holds seconds, hence the conversion to milliseconds; zero or a negative value
		// clears the date.
		if (data.getCreated_at() > 0L) {
			holder.tv_date.setText(DateTimeUtil.friendly_time(new Date(data.getCreated_at() * 1000L)));
		} else {
			holder.tv_date.setText(null);
		}
		return convertView;
	}

}
