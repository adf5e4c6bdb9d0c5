/*
 * Binds weekly feedback entries to list rows, each showing text, an image or video thumbnail, or a
 * voice clip, plus the student's avatar, name, a relative date and a nested list of comments.
 * getView inflates a row once, caches its widgets in a WeeklyFeedbackHolder stored as the view
 * tag, and rebinds every field on each call because rows are recycled. One test recurs for text,
 * image, video and voice: when is_private is 0, created_type is 1 and the logged-in uid differs
 * from created_by, the media is hidden and the hidden-content string is shown instead. Voice
 * playback for the row and for tapped comments goes through the AudioHelper given to the
 * constructor.
 */
package cn.galvetor.parent.adapter.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.AudioViewHolder;
import cn.galvetor.parent.adapter.FLBaseAdapter;
import cn.galvetor.parent.adapter.holder.WeeklyFeedbackHolder;
import cn.galvetor.parent.bean.Comments;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.WeeklyFeedback;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.jewelbox.tool.ListViewForScrollView;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class WeeklyFeedbackAdapter extends FLBaseAdapter<WeeklyFeedback> {

	/**
	 * Empty override: the adapter releases nothing here.
	 */
	@Override
	public void onDestory() {
	}
	/**
	 * Entry bound by the latest getView call; overwritten on every call, so it is only meaningful
	 * during that call.
	 */
	private WeeklyFeedback mFeedback;
	private WeeklyFeedbackHolder holder;
	private AudioHelper audioHelper;
	private int widthPixels;
	private int defaultVoiceWidth;
	/**
	 * Row position of the last tapped comment. It is static, so all instances of this adapter
	 * share one value.
	 */
	private static int location;
	private ListViewForListViewAdapter madapter;
	private ViewGroup.LayoutParams voiceLayoutParams;
	/**
	 * The width is the pixel width used to size the image area; the list and AudioHelper are used
	 * from every getView call.
	 */
	public WeeklyFeedbackAdapter(List<WeeklyFeedback> list, int width, AudioHelper audioHelper)
	{
		this.list = list;
		this.widthPixels = width;
		this.audioHelper = audioHelper;
		// Base voice bubble width: 100dp converted to pixels for the current device.
		this.defaultVoiceWidth = DeviceUtils.dip2px(FLParametersProxyFactory.getProxy().getContext(), 100);

	}
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// Final copy of the position so the comment click listener below can capture it.
		final int itemPosition = position;
		if(convertView==null)
		{
			convertView = View.inflate(parent.getContext(), R.layout.fragment_family_activities_feedback, null);
			holder = new WeeklyFeedbackHolder();
			holder.view_img = convertView.findViewById(R.id.weeklyfeed_weekly_detail_view_feedback_img);
			holder.tv_nameView = (TextView) convertView.findViewById(R.id.family_activities_name);
			holder.feedback_img_voice = (RelativeLayout) convertView.findViewById(R.id.feedback_img_voice);
			holder.tv_content = (TextView) convertView.findViewById(R.id.weeklyfeed_activities_tv_content);
			holder.iv_img = (ImageView) holder.view_img.findViewById(R.id.weeklyfeed_detail_iv_feedback_img);
			holder.iv_videotag = (ImageView) holder.view_img.findViewById(R.id.weeklyfeed_detail_iv_feedback_videoTag);

			holder.view_voice = (View) convertView.findViewById(R.id.weeklyfeed_detail_ll_voice);
			holder.pb_audio = (ProgressBar) holder.view_voice.findViewById(R.id.weeklyfeed_detail_pb_progress);
			holder.iv_audio = (ImageView) holder.view_voice.findViewById(R.id.weeklyfeed_detail_iv_voice);
			holder.tv_audio_time = (TextView) holder.view_voice.findViewById(R.id.weeklyfeed_detail_tv_voicetime);

			holder.avatorView = (ImageView)convertView.findViewById(R.id.weeklyfeed_activities_feedback_avator);
			holder.tv_date = (TextView) convertView.findViewById(R.id.family_activities_feedback_tv_date);
			holder.listViewForlistView = (ListViewForScrollView)convertView.findViewById(R.id.listViewForListView);

			// Sized only at inflation because a recycled view keeps its params. The width is 4/5
			// of widthPixels and the height is 3/4 of that width, e.g. 1080 gives 864 by 648.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.view_img.getLayoutParams();
			params.width = widthPixels*4/5;
			params.height = (params.width*3)/4;


			convertView.setTag(holder);

		}else{
			holder = (WeeklyFeedbackHolder) convertView.getTag();
		}
		mFeedback = list.get(position);

		LoginInfo info = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
		if(info == null)
		{
			// Without login info the row is returned as inflated, without this feedback.
			return convertView;
		}
		if(StringUtils.isEmpty(mFeedback.getContent()))
		{
			holder.tv_content.setVisibility(View.GONE);
		}else{

			// Privacy test: when it holds, the hidden-content string replaces the text.
			if(mFeedback.getIs_private() == 0 && mFeedback.getCreated_type() == 1 && info.getUid()!=mFeedback.getCreated_by()){

				holder.tv_content.setText(R.string.The_content_has_been_hidden);
			}else{
				holder.tv_content.setText(mFeedback.getContent());
			}
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.view_voice.setVisibility(View.GONE);
			holder.feedback_img_voice.setVisibility(View.GONE);
			holder.iv_videotag.setVisibility(View.GONE);
			holder.view_img.setVisibility(View.GONE);
			holder.iv_img.setVisibility(View.GONE);
		}

		// Remote avatars are requested with the "!avatar" thumbnail suffix; an empty avatar falls
		// back to the bundled default drawable.
		if(mFeedback.getStudent() != null)
		{
			if(!StringUtils.isEmpty(mFeedback.getStudent().getAvator()))
			{
				FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(mFeedback.getStudent().getAvator(), "!avatar"), holder.avatorView,FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
			}
			else
			{
				FLParametersProxyFactory.getProxy().getImageManager().displayImage("drawable://"+R.drawable.avatar_default_big, holder.avatorView,FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
			}		}
		if(!StringUtils.isEmpty(mFeedback.getStudent().getEn_name()))
		{
			holder.tv_nameView.setText(mFeedback.getStudent().getEn_name());
		}
		// created_at is multiplied by 1000 to get the milliseconds Date expects; the long literal
		// makes the product long.
		holder.tv_date.setText(DateTimeUtil.friendly_time((new Date(mFeedback.getCreated_at()*1000l))));
		// The image, video and voice blocks run in this order and each sets visibility again, so
		// the last matching block decides. For example, an entry with both an image and a voice
		// clip ends up showing only the voice bubble.
		if(!StringUtils.isEmpty(mFeedback.getImg_res()))
		{
			if(mFeedback.getIs_private() == 0 && mFeedback.getCreated_type() == 1 && info.getUid()!=mFeedback.getCreated_by()){
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.feedback_img_voice.setVisibility(View.GONE);
				holder.view_voice.setVisibility(View.GONE);
				holder.iv_videotag.setVisibility(View.GONE);
				holder.view_img.setVisibility(View.GONE);
				holder.iv_img.setVisibility(View.GONE);
				holder.tv_content.setText(R.string.The_content_has_been_hidden);
			}else{
				holder.feedback_img_voice.setVisibility(View.VISIBLE);
				holder.view_voice.setVisibility(View.GONE);
				holder.iv_videotag.setVisibility(View.GONE);
				holder.view_img.setVisibility(View.VISIBLE);
				holder.iv_img.setVisibility(View.VISIBLE);
				if(mFeedback.getImg_res().startsWith("http://"))
				{
					FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(mFeedback.getImg_res(), "!thumb"), holder.iv_img);
				}else{
					FLParametersProxyFactory.getProxy().getImageManager().displayImage("file://"+mFeedback.getImg_res(), holder.iv_img,FLParametersProxyFactory.getProxy().getImageManager().getOptionsDisk());
				}
			}
		}

		// A video counts only when it has a resource, a thumbnail and a positive duration. It
		// reuses the image area, with the video tag icon shown on top.
		if(!StringUtils.isEmpty(mFeedback.getVideo_res()) && !StringUtils.isEmpty(mFeedback.getVideo_thumb())&&mFeedback.getVideo_duration()>0)
		{
			if(mFeedback.getIs_private() == 0 && mFeedback.getCreated_type() == 1 && info.getUid()!=mFeedback.getCreated_by()){
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.feedback_img_voice.setVisibility(View.GONE);
				holder.iv_img.setVisibility(View.GONE);
				holder.view_voice.setVisibility(View.GONE);
				holder.iv_videotag.setVisibility(View.GONE);
				holder.view_img.setVisibility(View.GONE);
				holder.tv_content.setText(R.string.The_content_has_been_hidden);
			}else{
				holder.feedback_img_voice.setVisibility(View.VISIBLE);
				holder.iv_img.setVisibility(View.VISIBLE);
				holder.view_voice.setVisibility(View.GONE);
				holder.iv_videotag.setVisibility(View.VISIBLE);
				holder.view_img.setVisibility(View.VISIBLE);
				if(mFeedback.getVideo_thumb().startsWith("http://"))
				{
					FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(mFeedback.getVideo_thumb(), "!thumb"), holder.iv_img);
				}else{
					FLParametersProxyFactory.getProxy().getImageManager().displayImage("file://"+mFeedback.getVideo_thumb(), holder.iv_img,FLParametersProxyFactory.getProxy().getImageManager().getOptionsDisk());
				}
			}
		}

		if(!StringUtils.isEmpty(mFeedback.getVoice_res())&& mFeedback.getVoice_duration()>0)
		{
			if(mFeedback.getIs_private() == 0 && mFeedback.getCreated_type() == 1 && info.getUid()!=mFeedback.getCreated_by()){
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.feedback_img_voice.setVisibility(View.GONE);
				holder.view_img.setVisibility(View.GONE);
				holder.view_voice.setVisibility(View.GONE);
				holder.iv_img.setVisibility(View.GONE);
				holder.tv_content.setText(R.string.The_content_has_been_hidden);
			}else{
				holder.feedback_img_voice.setVisibility(View.GONE);
				holder.view_img.setVisibility(View.GONE);
				holder.view_voice.setVisibility(View.VISIBLE);
				holder.iv_img.setVisibility(View.GONE);
				// The bubble width is set on the parent of the voice icon, not on the icon.
				voiceLayoutParams = ((View)holder.iv_audio.getParent()).getLayoutParams();
				// voice bubble grows with duration beyond 100, capped at +200
				if(voiceLayoutParams != null){
					// The extra width is in pixels: duration 250 gives the base plus 150, duration
					// 400 gives the base plus 200, and duration 80 gives the base width.
					if(mFeedback.getVoice_duration() > 300){
						voiceLayoutParams.width = defaultVoiceWidth + 200;
					}else if(mFeedback.getVoice_duration() > 100){
						voiceLayoutParams.width = defaultVoiceWidth + (mFeedback.getVoice_duration()-100);
					}else{
						voiceLayoutParams.width = defaultVoiceWidth ;
					}
				}
				holder.tv_audio_time.setText(Integer.toString(mFeedback.getVoice_duration()));
				// Passes the clip and the holder to AudioHelper so it can bind the playback state
				// of this recycled row.
				audioHelper.onGetView(mFeedback.getVoice_res(),mFeedback.getVoice_duration(), holder);
			}
		}
		// A new nested adapter and listener are created on every bind, so the nested list always
		// reflects this entry's comments.
		if (mFeedback.getComments().size()!=0) {
			holder.listViewForlistView.setVisibility(View.VISIBLE);
			madapter = new ListViewForListViewAdapter(
					mFeedback.getComments(),audioHelper);
			holder.listViewForlistView.setAdapter(madapter);
			holder.listViewForlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Records the row index, then reads the comments back from the list at that
					// index.
					location = itemPosition;
					Object object = view.getTag();
					// Only item views tagged with an AudioViewHolder can start playback; other
					// taps are ignored.
					if((object !=null)&&(object instanceof AudioViewHolder)&&(object !=null))
					{
						playVoice( list.get(location).getComments(),position,(AudioViewHolder) object);
					}
				}
			});
		}else{
			holder.listViewForlistView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Plays the tapped comment's clip through AudioHelper.onClick, but only when it has a
	 * non-empty voice URL and a positive duration; otherwise the tap does nothing.
	 */
	private void playVoice(List<Comments> mList, int position,
						   AudioViewHolder holder) {
		if (!StringUtils
				.isEmpty(mList.get(position)
						.getVoice_url())
				&& mList.get(position)
				.getVoice_duration() > 0) {
			audioHelper.onClick(
					mList
							.get(position)
							.getVoice_url(),
					mList
							.get(position)
							.getVoice_duration(),
					holder);
		}
	}
}
