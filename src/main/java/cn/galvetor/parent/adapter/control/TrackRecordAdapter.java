/*
 * Binds the rows of a list of growth records: position 0 is a header filled from the signed-in
 * account (school name, name, avatar, filter label), and every other position shows one record
 * with publisher, friendly time, text, a media block and an optional voice bar. The media block is
 * either an image grid sized by picture count, a single video thumbnail with download status, or
 * nothing. Rows are recycled through a TrackRecordHolder kept as the view tag. All clickable parts
 * share one listener, which tells records apart through tags: tag_first carries the record and
 * tag_second carries the holder, or null for plain images.
 */
package cn.galvetor.parent.adapter.control;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.holder.TrackRecordHolder;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.bean.AdapterControl;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.helper.VideoHelper;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * 宝贝成长记录列表适配器
 */
public class TrackRecordAdapter extends AutoLoadingListAdapter<TrackRecord> {

	private Activity activity;
	/**
	 * Scratch holder for the row being bound; it is overwritten on every getMyView call, so it
	 * only describes the current row.
	 */
	private TrackRecordHolder holder;
	private TrackRecord data;
	/**
	 * Picture URLs of the current row, split from its image field; they are rebuilt on each bind.
	 */
	private String[] imgs;

	private VideoHelper videoUtils;
	private AudioHelper audioUtils;

	/**
	 * isShowImg() decides whether avatars and thumbnails are requested from the image manager at
	 * all; layout and tags are set either way.
	 */
	private AdapterControl adapterControl;

	private TextView filterView;

	private LinearLayout.LayoutParams gridLayoutParams;
	private ViewGroup.LayoutParams voiceLayoutParams;
	private ViewGroup.LayoutParams imgParentLayoutParams;
	/**
	 * Shared by the header avatar, the filter label, comment, share, image, video and voice views;
	 * the handler identifies the target from the view and its tags.
	 */
	private View.OnClickListener clickListener;

	/** 默认语音播放条宽度 */
	private int defaultVoiceWidth;

	/**
	 * Side of one square grid cell, one third of the padded screen width. For example, a 1080 px
	 * screen with 30 px padding gives (1080 - 60) / 3 = 340.
	 */
	private int imgSize;
	/**
	 * Number of grid slots walked while binding: 1, 2, 3, 6 or 9.
	 */
	private int imageViewSize;
	private int widthPixels;

	/**
	 * Nine image ids in slot order; index i fills holder.iv_imgs[i].
	 */
	private int[] imgResid = { R.id.babynews_item_iv_img1, R.id.track_record_item_iv_img2,
			R.id.track_record_item_iv_img3, R.id.track_record_item_iv_img4, R.id.track_record_item_iv_img5,
			R.id.track_record_item_iv_img6, R.id.track_record_item_iv_img7, R.id.track_record_item_iv_img8,
			R.id.track_record_item_iv_img9, };

	/**
	 * 宝贝成长记录列表适配器
	 * 
	 * @param activity
	 * @param list
	 * @param videoUtils
	 *            视频播放器
	 * @param audioUtils
	 *            音频播放器
	 * @param adapterControl
	 */
	public TrackRecordAdapter(Activity activity, List<TrackRecord> list, VideoHelper videoUtils,
			AudioHelper audioUtils, AdapterControl adapterControl, View.OnClickListener clickListener) {
		// list is the field inherited from AutoLoadingListAdapter that getMyView reads with
		// list.get.
		this.list = list;
		this.activity = activity;
		this.videoUtils = videoUtils;
		this.audioUtils = audioUtils;
		this.adapterControl = adapterControl;
		this.clickListener = clickListener;

		// The 100 dp base width of the voice bar, converted to pixels once.
		defaultVoiceWidth = DeviceUtils.dip2px(FLParametersProxyFactory.getProxy().getContext(), 100);

		widthPixels = DeviceUtils.getScreenResolution(activity).widthPixels;

		int imgViewPadding = activity.getResources().getDimensionPixelSize(R.dimen.baby_news_item_padding);

		// Computed once, so a later screen-width change does not resize cells.
		imgSize = (widthPixels - imgViewPadding * 2) / 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header. getViewTypeCount returns 2 so a recycled header view is
		// never handed to a record row, or the reverse.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void onDestory() {
		// After this, building a new record row would index the nulled imgResid, so it belongs at
		// the end of the adapter's use.
		this.imgResid = null;
		this.imgs = null;
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {

		// A new view gets a fresh holder, and its layout is chosen by view type; recycled views
		// reuse the holder stored in their tag.
		if (convertView == null) {
			holder = new TrackRecordHolder();

			switch (getItemViewType(position)) {
			// 头条数据
			case 0:
				convertView = View.inflate(parent.getContext(), R.layout.fragment_track_record_header, null);
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.track_record_header_iv_avatar);
				holder.iv_avatar.setOnClickListener(clickListener);
				
				holder.tv_name = (TextView) convertView.findViewById(R.id.track_record_header_tv_name);

				// The handwriting typeface is loaded from assets each time a header view is
				// inflated and is applied to the name and school text.
				Typeface face = Typeface.createFromAsset(parent.getContext().getAssets(),
						"fonts/AxureHandwriting-Bold.otf");
				holder.tv_content = (TextView) convertView.findViewById(R.id.track_record_header_tv_school_name);

				holder.tv_name.setTypeface(face);
				holder.tv_content.setTypeface(face);
				
				filterView = (TextView) convertView.findViewById(R.id.track_record_header_tv_filter);
				filterView.setOnClickListener(clickListener);
				
				break;

			default:
				convertView = View.inflate(parent.getContext(), R.layout.fragment_track_record_item, null);
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.track_record_item_iv_avatar);
				holder.tv_name = (TextView) convertView.findViewById(R.id.track_record_item_tv_name);
				holder.tv_date = (TextView) convertView.findViewById(R.id.track_record_item_tv_date);

				holder.tv_content = (TextView) convertView.findViewById(R.id.track_record_item_tv_content);

				holder.view_share_layout = (RelativeLayout) convertView
						.findViewById(R.id.track_record_item_iv_share_layout);
				holder.view_comment = convertView.findViewById(R.id.track_record_item_ll_comment);

				holder.tv_downloadstatus = (TextView) convertView.findViewById(R.id.track_record_item_tv_downloadstatus);
				holder.pb_downloadprogress = (ProgressBar) convertView
						.findViewById(R.id.track_record_item_pb_downloadprogress);

				holder.iv_video = (ImageView) convertView.findViewById(R.id.track_record_item_iv_video);
				holder.gl = (GridLayout) convertView.findViewById(R.id.track_record_item_gl);
				holder.iv_imgs = new ImageView[9];

				// All nine slot containers start as imgSize squares; binding later resizes them
				// per picture count.
				for (int i = 0, len = 9; i < len; i++) {
					holder.iv_imgs[i] = (ImageView) convertView.findViewById(imgResid[i]);
					imgParentLayoutParams = ((ViewGroup) holder.iv_imgs[i].getParent()).getLayoutParams();
					imgParentLayoutParams.width = imgSize;
					imgParentLayoutParams.height = imgSize;
				}

				holder.view_voice = convertView.findViewById(R.id.track_record_item_ll_voice);

				holder.tv_audio_time = (TextView) convertView.findViewById(R.id.track_record_item_tv_musictime);
				holder.pb_audio = (ProgressBar) convertView.findViewById(R.id.track_record_item_pb_progress);
				holder.iv_audio = (ImageView) convertView.findViewById(R.id.track_record_item_iv_voice);
				break;
			}

			convertView.setTag(holder);

		} else {
			holder = (TrackRecordHolder) convertView.getTag();
		}
		if (getItemViewType(position) == 0) {

			// The header reads only account data; list.get(0) is never used here.
			holder.tv_content.setText(FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo()
					.getSchool_name());

			FLParametersProxyFactory.getProxy().getAccountManager().setName(activity.getApplicationContext(), holder.tv_name);

			if (adapterControl.isShowImg()) {
				FLParametersProxyFactory.getProxy().getAccountManager().setAvatar(holder.iv_avatar);
			}

		} else {

			data = list.get(position);

			holder.tv_name.setText(data.getPublisher());

			if (data.getCreated_at() > 0) {
				// created_at is treated as seconds and scaled to milliseconds with a long
				// multiply, which avoids int overflow. A value of zero or less leaves the date
				// blank.
				holder.tv_date.setText(DateTimeUtil.friendly_time(new Date(data.getCreated_at() * 1000L)));
			} else {
				holder.tv_date.setText(null);
			}

			// Empty text hides the view so it leaves no gap.
			if (!StringUtils.isEmpty(data.getContent())) {
				holder.tv_content.setText(data.getContent());
				holder.tv_content.setVisibility(View.VISIBLE);
			} else {
				holder.tv_content.setText(null);
				holder.tv_content.setVisibility(View.GONE);
			}

			// Comment and share views carry the record as their plain tag, not under tag_first.
			holder.view_comment.setTag(data);
			holder.view_comment.setOnClickListener(clickListener);

			holder.view_share_layout.setTag(data);
			holder.view_share_layout.setOnClickListener(clickListener);

			// The avatar is loaded with the "!avatar" thumbnail key suffix.
			if (adapterControl.isShowImg()) {
				FLParametersProxyFactory.getProxy().getImageManager()
						.displayImage(StringUtils.makeToUpyunKey_thumb(data.getAvator(), "!avatar"),
								holder.iv_avatar, FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
			}

			/************************* 处理图片数据 ********************************************/
			if (!StringUtils.isEmpty(data.getImg_res())) {
				// Images win over video. The video views are reset and hidden first because a
				// recycled row may have shown a video.
				videoUtils.initVideoView(holder);
				holder.gl.setVisibility(View.GONE);
				holder.iv_video.setVisibility(View.GONE);
				holder.tv_downloadstatus.setVisibility(View.GONE);
				holder.pb_downloadprogress.setVisibility(View.GONE);
				
				Log.d("TTT", "TrackRecordAdapter  data.getImg_res():"+data.getImg_res());
				// A value without a comma becomes a one-element array.
				if(data.getImg_res().indexOf(",")!=-1){
					imgs = data.getImg_res().split(",");
				}else{
					imgs = new String[1];
					imgs[0] = data.getImg_res();
				}
				

				// A value made only of commas splits to an empty array; the grid then stays
				// hidden.
				if (imgs != null && imgs.length > 0) {

					gridLayoutParams = (android.widget.LinearLayout.LayoutParams) holder.gl.getLayoutParams();
					holder.gl.setVisibility(View.VISIBLE);
					// The grid shape follows the count. One picture is 4/5 of the screen width at
					// 4:3, e.g. 1080 gives 864 x 648. Two pictures share a row; three fill one
					// row. Four to six, and any count above nine, use a 2x3 grid, so more than
					// nine shows only the first six. Seven to nine use 3x3.
					switch (imgs.length) {
					case 1:
						gridLayoutParams.width = widthPixels * 4 / 5;
						gridLayoutParams.height = gridLayoutParams.width * 3 / 4;
						holder.gl.setRowCount(1);
						holder.gl.setColumnCount(1);
						imageViewSize = 1;

						break;
					case 2:

						gridLayoutParams.width = imgSize * 3;
						gridLayoutParams.height = (3 * imgSize) / 2;

						holder.gl.setRowCount(1);
						holder.gl.setColumnCount(2);

						imageViewSize = 2;
						break;
					case 3:
						gridLayoutParams.width = imgSize * 3;
						gridLayoutParams.height = imgSize;

						holder.gl.setRowCount(1);
						holder.gl.setColumnCount(3);

						imageViewSize = 3;
						break;
					case 7:
					case 8:
					case 9:
						gridLayoutParams.width = imgSize * 3;
						gridLayoutParams.height = imgSize * 3;

						holder.gl.setRowCount(3);
						holder.gl.setColumnCount(3);

						imageViewSize = 9;
						break;
					default:
						gridLayoutParams.width = imgSize * 3;
						gridLayoutParams.height = imgSize * 2;

						holder.gl.setRowCount(2);
						holder.gl.setColumnCount(3);
						imageViewSize = 6;
						break;

					}

					// This clears the video tags left by a recycled video row so a tap on it no
					// longer acts as a video tap.
					holder.iv_video.setTag(R.id.tag_first, null);
					holder.iv_video.setTag(R.id.tag_second, null);
					holder.iv_video.setOnClickListener(null);

					// The loop walks the grid's slots, not the pictures. For example, four
					// pictures in the six-slot grid fill slots 0–3 and collapse slots 4 and 5.
					for (int i = 0; i < imageViewSize; i++) {

						imgParentLayoutParams = ((ViewGroup) holder.iv_imgs[i].getParent()).getLayoutParams();
						if (i < imgs.length) {

							// Each cell matches its grid: two pictures get (3 * imgSize) / 2
							// squares, e.g. 510 px when imgSize is 340.
							switch (imgs.length) {
							case 1:
								imgParentLayoutParams.width = widthPixels * 4 / 5;
								imgParentLayoutParams.height = imgParentLayoutParams.width * 3 / 4;

								break;
							case 2:

								imgParentLayoutParams.width = (imgSize * 3) / 2;
								imgParentLayoutParams.height = (3 * imgSize) / 2;
								break;

							default:
								imgParentLayoutParams.width = imgSize;
								imgParentLayoutParams.height = imgSize;
								break;
							}

							((ViewGroup) holder.iv_imgs[i].getParent()).setVisibility(View.VISIBLE);

							if (adapterControl.isShowImg()) {
								FLParametersProxyFactory.getProxy().getImageManager()
										.displayImage(
												StringUtils.makeToUpyunKey_thumb(imgs[i], "!thumb"),
												holder.iv_imgs[i], FLParametersProxyFactory.getProxy().getImageManager()
														.getOptionsTransparent());

							}

							// tag_second is null on images, which separates them from the video
							// thumbnail, whose tag_second holds the holder.
							holder.iv_imgs[i].setTag(R.id.tag_first, data);
							holder.iv_imgs[i].setTag(R.id.tag_second, null);
							holder.iv_imgs[i].setOnClickListener(clickListener);
						} else {
							// Unused slots shrink to 0x0 and lose their tags, so they take no
							// space and carry no stale record.
							imgParentLayoutParams.width = 0;
							imgParentLayoutParams.height = 0;

							holder.iv_imgs[i].setTag(null);
							holder.iv_imgs[i].setTag(R.id.tag_first, null);
							holder.iv_imgs[i].setTag(R.id.tag_second, null);
						}
					}
				}
			} else if (!StringUtils.isEmpty(data.getVideo_res())) {
				// Video shows as one 1x1 cell with the play icon and download status. onGetView
				// links the video source to this holder.
				holder.gl.setVisibility(View.VISIBLE);
				holder.iv_video.setVisibility(View.VISIBLE);
				holder.tv_downloadstatus.setVisibility(View.VISIBLE);
				holder.pb_downloadprogress.setVisibility(View.VISIBLE);

				holder.gl.setRowCount(1);
				holder.gl.setColumnCount(1);

				gridLayoutParams = (android.widget.LinearLayout.LayoutParams) holder.gl.getLayoutParams();
				gridLayoutParams.width = widthPixels * 4 / 5;
				gridLayoutParams.height = gridLayoutParams.width * 3 / 4;

				videoUtils.onGetView(data.getVideo_res(), holder);

				// Slot 0 is sized like the grid so the video thumbnail fills it.
				imgParentLayoutParams = ((ViewGroup) holder.iv_imgs[0].getParent()).getLayoutParams();
				imgParentLayoutParams.width = widthPixels * 4 / 5;
				imgParentLayoutParams.height = imgParentLayoutParams.width * 3 / 4;

				holder.iv_imgs[0].setVisibility(View.VISIBLE);

				if (adapterControl.isShowImg()) {
					FLParametersProxyFactory.getProxy().getImageManager()
							.displayImage(StringUtils.makeToUpyunKey_thumb(data.getVideo_thumb(), "!thumb"),
									holder.iv_imgs[0], FLParametersProxyFactory.getProxy().getImageManager()
											.getOptionsTransparent());
				}

				holder.iv_imgs[0].setTag(R.id.tag_first, data);
				// The holder is passed so the click handler can reach this row's progress and
				// status views.
				holder.iv_imgs[0].setTag(R.id.tag_second, holder);
				holder.iv_imgs[0].setOnClickListener(clickListener);

				holder.iv_video.setTag(R.id.tag_first, data);
				holder.iv_video.setTag(R.id.tag_second, holder);
				holder.iv_video.setOnClickListener(clickListener);

			} else {
				// Neither images nor video: only the video views are reset here.
				videoUtils.initVideoView(holder);
			}

			/************************* 音频 ********************************************/
			if (!StringUtils.isEmpty(data.getVoice_res()) && data.getVoice_duration() > 0) {
				holder.view_voice.setTag(R.id.tag_first, data);
				holder.view_voice.setTag(R.id.tag_second, holder);
				holder.view_voice.setOnClickListener(clickListener);

				voiceLayoutParams = ((View) holder.iv_audio.getParent()).getLayoutParams();

				if (voiceLayoutParams != null) {
					// The width grows 1 px per duration unit above 100 and is capped at base +
					// 200. For example, a duration of 250 gives base + 150, 50 gives base, and 400
					// gives base + 200.
					if (data.getVoice_duration() > 300) {
						voiceLayoutParams.width = defaultVoiceWidth + 200;
					} else if (data.getVoice_duration() > 100) {
						voiceLayoutParams.width = defaultVoiceWidth + (data.getVoice_duration() - 100);
					} else {
						voiceLayoutParams.width = defaultVoiceWidth;
					}
				}

				holder.view_voice.setVisibility(View.VISIBLE);

				audioUtils.onGetView(data.getVoice_res(), data.getVoice_duration(), holder);
			} else {
				// The tags and listener are cleared so a recycled row cannot start the previous
				// record's audio.
				holder.view_voice.setTag(R.id.tag_first, null);
				holder.view_voice.setTag(R.id.tag_second, null);
				holder.view_voice.setOnClickListener(null);
				holder.view_voice.setVisibility(View.GONE);
			}
		}

		return convertView;

	}
}
