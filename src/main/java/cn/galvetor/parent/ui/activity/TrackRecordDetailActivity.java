/*
 * Shows one track record in full: initView takes the record passed in the starting intent, binds
 * the video and audio helpers, and lays out the avatar, publisher, time, text, an image grid or a
 * video thumbnail, and a voice bubble sized by duration. fillData then scrolls to the top and
 * mounts a CommentFragment for the record. When the passed record has no comments list,
 * QueryTrackRecordDetailTask reloads it from the server and mounts a fresh CommentFragment with
 * the result, replacing the earlier one. One click listener routes the back, share, image, video
 * and voice views, using the record and holder stored in each view's tags. On finish the record is
 * returned as the result only when the comment fragment reports a change.
 */
package cn.galvetor.parent.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.holder.TrackRecordHolder;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.AtMeBean;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.helper.VideoHelper;
import cn.galvetor.parent.listener.IFLBindServiceListener;
import cn.galvetor.parent.share.ShareViewClickHelper;
import cn.galvetor.parent.ui.fragment.CommentFragment;
import cn.galvetor.parent.ui.impl.FLFragmentActivity;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TrackRecordDetailActivity extends FLFragmentActivity implements IFLBindServiceListener {

	private static final String TAG = "<TrackRecordDetailActivity>";
	
	/**
	 * Kept so the click listener and the background task, which are inner classes, can pass the
	 * activity as a Context.
	 */
	private Activity activity = this;
	
	/**
	 * The record on display; it comes from the intent, may be replaced by the server copy in
	 * QueryTrackRecordDetailTask, and is cleared in onDestroy.
	 */
	private TrackRecord data;
	/**
	 * Views of the record, filled in initView; the same holder is stored in view tags and handed
	 * to the media helpers so they can update its progress and status views.
	 */
	private TrackRecordHolder holder;

	private AudioHelper audioUtils;
	private VideoHelper videoUtils;
	
	private CommentFragment commentFragment;

	private AtMeBean dataAtMeBeans = new AtMeBean();

	/**
	 * Read from the "Grow_id" intent extra, or -1 when the extra is absent; given to the comment
	 * fragment next to the record's own grow id.
	 */
	private Long Grow_id;

	@Override
	protected void onDestroy() {
		// videoUtils exists only when a record was passed, so the unbind is guarded.
		if (videoUtils != null) {
			videoUtils.unbindService();
		}
		data = null;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops voice playback whenever the screen leaves the foreground, not only on destroy.
		if (audioUtils != null) {
			audioUtils.releaseMediaPlayer();
		}
	}

	/**
	 * Callback from VideoHelper once its service is bound; the video view set up in initView may
	 * come before the binding, so the video state is requested again here. Both checks matter:
	 * with no record, initView never creates the holder.
	 */
	@Override
	public void onBindService() {
		if (data != null && holder != null) {
			videoUtils.onGetView(data.getVideo_res(), holder);
		}
	}

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.activity_track_record_detail);

		TextView tv_title = (TextView) findViewById(R.id.common_view_top_tv_title);
		tv_title.setText("详情");

		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.common_view_top_tv_left_layout);
		TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
		// setCompoundDrawables draws nothing without bounds, so the back icon is given bounds of
		// its minimum size first.
		Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);

		ImageView tv_top_share = (ImageView) findViewById(R.id.common_view_top_tv_share);
		tv_top_share.setVisibility(View.VISIBLE);

		rl_left.setOnClickListener(clickListener);

		if (getIntent() != null) {
			// The same extra key carries the record into the comment fragment and back out in
			// finish.
			Serializable obj = getIntent().getSerializableExtra("INTENT_EXTRA_KEY_DATA");
			if (obj != null && obj instanceof TrackRecord) {
				data = (TrackRecord) obj;
				// A record without a comments list is reloaded by id in the background; the views
				// below are still built from this copy in the meantime.
				if (data.getComments() == null) {
					new QueryTrackRecordDetailTask().start();
				}
			}
			Grow_id = getIntent().getLongExtra("Grow_id", -1);
		}

		if (data != null) {
			// Helpers are created only for a record; the video helper gets this activity as its
			// bind listener, which is how onBindService is called back.
			videoUtils = new VideoHelper(activity, R.color.progress_start, R.color.progress_bkg, this);
			videoUtils.bindService();
			audioUtils = new AudioHelper(getApplicationContext(), R.drawable.voice3, R.anim.anim_playmusic, false);
			// Set after the query has started, so the record given to the comment fragment in
			// fillData has an empty list rather than null.
			if (data.getComments() == null) data.setComments(new ArrayList<>());
			holder = new TrackRecordHolder();
			holder.iv_avatar = (ImageView) findViewById(R.id.track_record_item_iv_avatar);
			holder.tv_name = (TextView) findViewById(R.id.track_record_item_tv_name);
			holder.tv_date = (TextView) findViewById(R.id.track_record_item_tv_date);
			holder.tv_content = (TextView) findViewById(R.id.track_record_item_tv_content);
			holder.view_commont_layout = (RelativeLayout) findViewById(R.id.comment_view);
			holder.tv_downloadstatus = (TextView) findViewById(R.id.track_record_item_tv_downloadstatus);
			holder.pb_downloadprogress = (ProgressBar) findViewById(R.id.track_record_item_pb_downloadprogress);
			holder.iv_video = (ImageView) findViewById(R.id.track_record_item_iv_video);

			holder.gl = (GridLayout) findViewById(R.id.track_record_item_gl);
			// Cell ids in display order; index i here matches the index VideoOrImageClick receives
			// for the same view.
			int[] imgResid = new int[]{
				R.id.babynews_item_iv_img1, R.id.track_record_item_iv_img2, 
				R.id.track_record_item_iv_img3, R.id.track_record_item_iv_img4, 
				R.id.track_record_item_iv_img5, R.id.track_record_item_iv_img6,
				R.id.track_record_item_iv_img7, R.id.track_record_item_iv_img8, 
				R.id.track_record_item_iv_img9, 
			};
			holder.iv_imgs = new ImageView[9];
			
			// Each cell is a third of the screen width less padding on both sides. For example, a
			// 1080 px screen with 30 px padding gives placeWidth 1020 and imgSize 340.
			final int screenWidth = DeviceUtils.getScreenResolution(activity).widthPixels;
			int padding = getResources().getDimensionPixelSize(R.dimen.baby_news_item_padding) * 2;
			int placeWidth = screenWidth - padding;
			int imgSize = placeWidth / 3;
			for (int i = 0; i < holder.iv_imgs.length; i++) {
				holder.iv_imgs[i] = (ImageView) findViewById(imgResid[i]);
				// The size goes on each image's parent container, which is also what is shown or
				// hidden later.
				ViewGroup parent = (ViewGroup) holder.iv_imgs[i].getParent();
				ViewGroup.LayoutParams lp = parent.getLayoutParams();
				lp.width = imgSize;
				lp.height = imgSize;
			}

			holder.view_voice = findViewById(R.id.track_record_item_ll_voice);
			holder.tv_audio_time = (TextView) findViewById(R.id.track_record_item_tv_musictime);
			holder.pb_audio = (ProgressBar) findViewById(R.id.track_record_item_pb_progress);
			holder.iv_audio = (ImageView) findViewById(R.id.track_record_item_iv_voice);

			// Voice bubble width grows with duration: min is 100 dp in pixels and max adds 200 px.
			// A duration of 250 lands in the middle branch, giving min + 150; 80 gives min, and
			// anything over 300 stops at max.
			int min = DeviceUtils.dip2px(FLParametersProxyFactory.getProxy().getContext(), 100);
			int max = min + 200;

			View parent = (View) holder.iv_audio.getParent();
			ViewGroup.LayoutParams lp = parent.getLayoutParams();
			if (lp != null) {
				if (data.getVoice_duration() > 300) {
					lp.width = max;
				} else if (data.getVoice_duration() > 100) {
					lp.width = min + (data.getVoice_duration() - 100);
				} else {
					lp.width = min;
				}
			}

			holder.tv_name.setText(data.getPublisher());

			// created_at holds seconds; multiplying by 1000L in long arithmetic gives milliseconds
			// for Date. A zero or negative value leaves the date blank.
			if (data.getCreated_at() > 0) {
				holder.tv_date.setText(DateTimeUtil.friendly_time(new Date(data.getCreated_at() * 1000L)));
			} else {
				holder.tv_date.setText(null);
			}

			if (!StringUtils.isEmpty(data.getContent())) {
				holder.tv_content.setText(data.getContent());
				holder.tv_content.setVisibility(View.VISIBLE);
			} else {
				holder.tv_content.setText(null);
				holder.tv_content.setVisibility(View.GONE);
			}

			// The record rides on the share and comment views as a tag for the click handlers.
			tv_top_share.setTag(data);
			tv_top_share.setOnClickListener(clickListener);
			
			holder.view_commont_layout.setTag(data);
			holder.view_commont_layout.setOnClickListener(clickListener);

			FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(data.getAvator(), "!avatar"), holder.iv_avatar, FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());

			// Images take precedence over video: when both are set, only the image grid is shown
			// and initVideoView resets the video view.
			if (!StringUtils.isEmpty(data.getImg_res())) {
				videoUtils.initVideoView(holder);
				holder.gl.setVisibility(View.VISIBLE);
				String[] imgs = null;
				// The image field is a comma-separated list; a value without commas is a single
				// image.
				if (data.getImg_res().indexOf(",") != -1) {
					imgs = data.getImg_res().split(",");
				} else {
					imgs = new String[] { data.getImg_res() };
				}

				if (imgs != null && imgs.length > 0) {
					LinearLayout.LayoutParams lpgl = (LinearLayout.LayoutParams) holder.gl.getLayoutParams();
					int splaceCount = 0;
					
					// Grid shape depends on the count: one image fills 4/5 of the screen at a 4:3
					// ratio, two take one row of half-width squares, three take one row, nine a
					// 3x3 grid, and any other count a 2x3 grid of six cells. splaceCount is how
					// many cells the loop below visits.
					switch (imgs.length) {
						case 1:
							lpgl.width = screenWidth * 4/5;
							lpgl.height = (lpgl.width * 3) / 4;
							splaceCount = 1;
							holder.gl.setRowCount(1);
							holder.gl.setColumnCount(1);
							break;
						case 2:
							lpgl.width = imgSize * 3;
							lpgl.height = imgSize * 3 / 2;
							splaceCount = 2;
							holder.gl.setRowCount(1);
							holder.gl.setColumnCount(2);
							break;
						case 3:
							lpgl.width = imgSize * 3;
							lpgl.height = imgSize;
							splaceCount = 3;
							holder.gl.setRowCount(1);
							holder.gl.setColumnCount(3);
							break;
						case 9:
							lpgl.width = imgSize * 3;
							lpgl.height = imgSize * 3;
							splaceCount = 9;
							holder.gl.setRowCount(3);
							holder.gl.setColumnCount(3);
							break;
						default:
							lpgl.width = imgSize * 3;
							lpgl.height = imgSize * 2;
							splaceCount = 6;
							holder.gl.setRowCount(2);
							holder.gl.setColumnCount(3);
							break;
					}
					// Image posts hide the video icon and download views and clear their tags and
					// listener, so a tap there does nothing.
					holder.iv_video.setVisibility(View.GONE);
					holder.iv_video.setTag(R.id.tag_first, null);
					holder.iv_video.setTag(R.id.tag_second, null);
					holder.iv_video.setOnClickListener(null);
					holder.tv_downloadstatus.setVisibility(View.GONE);
					holder.pb_downloadprogress.setVisibility(View.GONE);
					
					for (int i = 0; i < splaceCount; i++) {
						lp = ((ViewGroup) holder.iv_imgs[i].getParent()).getLayoutParams();
						// Cells past the last image, such as cells 4 and 5 with four images,
						// collapse to zero size and are hidden.
						if (i < imgs.length) {
							switch (imgs.length) {
								case 1:
									// With two images and imgSize 340, each cell is 510 px square
									// and the grid is 1020 by 510.
									lp.width = screenWidth * 4/5;
									lp.height = (lp.width * 3) / 4;
									break;
								case 2:
									lp.width = (imgSize * 3) / 2;
									lp.height = (imgSize * 3) / 2;
									break;
								default:
									lp.width = imgSize;
									lp.height = imgSize;
									break;
							}
							((ViewGroup)holder.iv_imgs[i].getParent()).setVisibility(View.VISIBLE);
							FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(imgs[i], "!thumb"), holder.iv_imgs[i], FLParametersProxyFactory.getProxy().getImageManager().getOptionsTransparent());
							holder.iv_imgs[i].setTag(R.id.tag_first, data);
							// A null tag_second marks an image cell, which VideoOrImageClick sends
							// to the picture viewer rather than the video player.
							holder.iv_imgs[i].setTag(R.id.tag_second, null);
							holder.iv_imgs[i].setOnClickListener(clickListener);
						} else {
							lp.width = 0;
							lp.height = 0;
							holder.iv_imgs[i].setTag(null);
							holder.iv_imgs[i].setTag(R.id.tag_first, null);
							holder.iv_imgs[i].setTag(R.id.tag_second, null);
							((ViewGroup) holder.iv_imgs[i].getParent()).setVisibility(View.GONE);
						}
					}
				}
			} else if(!StringUtils.isEmpty(data.getVideo_res())){
				// Video posts use a single 4:3 cell at 4/5 of the screen width that shows the
				// video thumbnail.
				holder.gl.setVisibility(View.VISIBLE);
				holder.iv_video.setVisibility(View.VISIBLE);
				holder.tv_downloadstatus.setVisibility(View.VISIBLE);
				holder.pb_downloadprogress.setVisibility(View.VISIBLE);
				holder.gl.setRowCount(1);
				holder.gl.setColumnCount(1);
				LinearLayout.LayoutParams lpgl = (LinearLayout.LayoutParams) holder.gl.getLayoutParams();
				lpgl.width = screenWidth * 4 / 5;
				lpgl.height = lpgl.width * 3 / 4;
				// Lets the video helper show its download state in the holder's status and
				// progress views.
				videoUtils.onGetView(data.getVideo_res(), holder);
				ViewGroup parent1 = (ViewGroup) holder.iv_imgs[0].getParent();
				ViewGroup.LayoutParams lp1 = parent1.getLayoutParams();
				lp1.width = screenWidth * 4 / 5;
				lp1.height = lp1.width * 3 / 4;
				holder.iv_imgs[0].setVisibility(View.VISIBLE);
				FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(data.getVideo_thumb(), "!thumb"), holder.iv_imgs[0], FLParametersProxyFactory.getProxy().getImageManager().getOptionsTransparent());
				holder.iv_imgs[0].setTag(R.id.tag_first, data);
				// Storing the holder in tag_second makes a tap on the thumbnail or the play icon
				// start the video.
				holder.iv_imgs[0].setTag(R.id.tag_second, holder);
				holder.iv_imgs[0].setOnClickListener(clickListener);
				
				holder.iv_video.setTag(R.id.tag_first, data);
				holder.iv_video.setTag(R.id.tag_second, holder);
				
				holder.iv_video.setOnClickListener(clickListener);
			} else {
				videoUtils.initVideoView(holder);
				holder.gl.setVisibility(View.GONE);
			}

			// The voice bubble appears only with both a voice file and a positive duration;
			// otherwise its tags and listener are cleared.
			if (!StringUtils.isEmpty(data.getVoice_res()) && data.getVoice_duration() > 0) {

				holder.view_voice.setTag(R.id.tag_first, data);
				holder.view_voice.setTag(R.id.tag_second, holder);
				holder.view_voice.setOnClickListener(clickListener);
				holder.view_voice.setVisibility(View.VISIBLE);
				audioUtils.onGetView(data.getVoice_res(), data.getVoice_duration(), holder);
			} else {
				holder.view_voice.setTag(R.id.tag_first, null);
				holder.view_voice.setTag(R.id.tag_second, null);
				holder.view_voice.setOnClickListener(null);
				holder.view_voice.setVisibility(View.GONE);
			}
		}

		return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
	}

	@Override
	public void setListener() {

	}

	@Override
	public void fillData() {
		
		// Returns the scroll position to the top each time data is filled.
		ScrollView sv = (ScrollView) findViewById(R.id.track_record_detail_sv);
		sv.smoothScrollTo(0, 0);
		
		if (data != null) {
			// Built only for a record; the fragment gets the intent's Grow_id, the record's grow
			// id and the record itself in its arguments.
			commentFragment = new CommentFragment();
			Bundle bundle = new Bundle();


			commentFragment.setGrow_id(Grow_id, data.getGrow_id());

			bundle.putSerializable("INTENT_EXTRA_KEY_DATA", data);
			commentFragment.setArguments(bundle);
			commitComment(commentFragment);
		}
	}

	public void commitComment(Fragment fragment) {
		// replace keeps one comment fragment in the container, so a fragment committed later by
		// the task supersedes the one committed in fillData.
		getSupportFragmentManager().beginTransaction().replace(R.id.track_record_item_fl_comment, fragment).commit();
	}

	@Override
	public void finish() {
		// The record goes back to the caller with RESULT_OK only when the comment fragment reports
		// a change; otherwise no result is set.
		if (commentFragment != null && commentFragment.getModified()) {
			Intent intent = new Intent();
			intent.putExtra("INTENT_EXTRA_KEY_DATA", data);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each image id maps to its position in the post, in the same order as imgResid; the
			// video icon uses 0, like the first image.
			switch (v.getId()) {
				case R.id.common_view_top_tv_left_layout:
					finish();
					break;
				
				case R.id.common_view_top_tv_share:
				case R.id.track_record_item_iv_share:
					
					// Both share buttons build a new helper on each click and hand it the clicked
					// view, whose tag holds the record.
					ShareViewClickHelper shareViewClickHelper = new ShareViewClickHelper(activity, mLoadDialogManager);
					shareViewClickHelper.shareBabyNewsClick(v);
					
					break;
					
				case R.id.track_record_item_iv_video:
					VideoOrImageClick(v, 0);
					break;
				
				case R.id.babynews_item_iv_img1:
					VideoOrImageClick(v, 0);
					break;
				
				case R.id.track_record_item_iv_img2:
					VideoOrImageClick(v, 1);
					break;
					
				case R.id.track_record_item_iv_img3:
					VideoOrImageClick(v, 2);
					break;
					
				case R.id.track_record_item_iv_img4:
					VideoOrImageClick(v, 3);
					break;
					
				case R.id.track_record_item_iv_img5:
					VideoOrImageClick(v, 4);
					break;
					
				case R.id.track_record_item_iv_img6:
					VideoOrImageClick(v, 5);
					break;
					
				case R.id.track_record_item_iv_img7:
					VideoOrImageClick(v, 6);
					break;
					
				case R.id.track_record_item_iv_img8:
					VideoOrImageClick(v, 7);
					break;
					
				case R.id.track_record_item_iv_img9:
					VideoOrImageClick(v, 8);
					break;
	
				case R.id.track_record_item_ll_voice:
					// The voice is handed to the audio helper only when the view carries both the
					// record and the holder, which initView sets only for a record with voice.
					Object obj = v.getTag(R.id.tag_first);
					if (obj != null) {
						TrackRecord bn = (TrackRecord) obj;
						if (!StringUtils.isEmpty(bn.getVoice_res())) {
							obj = v.getTag(R.id.tag_second);
							if (obj != null && obj instanceof TrackRecordHolder) {
								TrackRecordHolder vh = (TrackRecordHolder) obj;
								audioUtils.onClick(bn.getVoice_res(), bn.getVoice_duration(), vh);
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * i is the index of the tapped image, which the picture viewer opens at. The video's view
	 * (its tag_second holds the holder) plays the video and ignores i.
	 */
	private void VideoOrImageClick(View v, int i){
		Object obj = v.getTag(R.id.tag_first);
		if (obj != null) {
			TrackRecord bn = (TrackRecord) obj;
			// A view counts as a video only when the record has a video and the view's tag_second
			// is set; image cells keep it null and fall through to the image branch.
			if (!StringUtils.isEmpty(bn.getVideo_res()) && v.getTag(R.id.tag_second) != null) {
				obj = v.getTag(R.id.tag_second);
				if (obj != null && obj instanceof TrackRecordHolder) {
					TrackRecordHolder vh = (TrackRecordHolder) obj;
					videoUtils.onClick(bn.getVideo_res(), vh.pb_downloadprogress, vh.tv_downloadstatus);
				}
			} else if (!StringUtils.isEmpty(bn.getImg_res())) {

				if (LogUtils.DEBUG) {
					LogUtils.d(TAG,"img=====>"+bn.getImg_res());
				}
				
				// Rebuilt from the record's comma list, so the viewer gets every image, not just
				// the cells shown in the grid.
				ArrayList<String> urls = new ArrayList<String>();
				if (bn.getImg_res().indexOf(",") != -1) {
					String[] imgs = bn.getImg_res().split(",");
					if (imgs != null && imgs.length > 0) {
						for (String string : imgs) {
							urls.add(string);
						}
					}
				} else {
					urls.add(bn.getImg_res());
				}
				if (urls.size() > 0) {
					Intent intent = new Intent(activity, PicturesActivity.class);
					intent.putExtra("urls", urls);
					// The voice clip and its duration are passed along only when the record has
					// one.
					if (!StringUtils.isEmpty(bn.getVoice_res())) {
						intent.putExtra("audioUrl", bn.getVoice_res());
						intent.putExtra("audioTime", bn.getVoice_duration());
					}
					intent.putExtra("index", i);
					IntentUtils.startActivity(activity, intent, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
				}
			}
		}
	}
	
	/**
	 * Fetches the full record by grow id and mounts a comment fragment for it.
	 */
	private class QueryTrackRecordDetailTask extends BaseTask<String, Void, TrackRecord> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TrackRecord doInBackground(String... params) {
			TrackRecord dataResult = null;
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();

			if (loginInfo != null) {
				// Posts only the record's grow id; without login info nothing is sent and the
				// result is null.
				Map<String, String> netParams = new HashMap<String,String>();

				netParams.put("grow_id", data.getGrow_id()+"");
				String[] results = NetUtils.postRequest(activity.getApplicationContext(), R.string.url_singlegrow, netParams);

				// results[0] holds the status code and results[1] the body; only code "1001" is
				// parsed. The parsed record also replaces the data field.
				if ("1001".equals(results[0])) {
					data = JsonUtils.parseDataToObject(results[1], TrackRecord.class);
					dataResult = data;
				}
			}
			return dataResult;
		}

		@Override
		protected void onPostExecute(TrackRecord result) {
			super.onPostExecute(result);
			// The load dialog is closed whatever the outcome.
			mLoadDialogManager.closeLoadDialog();
			// A screen closed meanwhile commits nothing.
			if (result != null && !isDestroyed()) {
				commentFragment = new CommentFragment();
				Bundle bundle = new Bundle();
				// Uses data, which doInBackground set to the same object as result.
				commentFragment.setGrow_id(Grow_id, data.getGrow_id());
				LogUtils.i("TTT", "这个是Grow_id"+data.getGrow_id());
				bundle.putSerializable("INTENT_EXTRA_KEY_DATA", result);
				commentFragment.setArguments(bundle);
				commitComment(commentFragment);
			}
		}
	}

}
