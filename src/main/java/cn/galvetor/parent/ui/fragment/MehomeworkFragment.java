/*
 * Shows a pull-to-update list of homework entries. Creating the adapter starts a background
 * request whose results are converted to LearningWeekly and inserted at the top of the list.
 * putExtraNetParams picks the paging direction and the reference timestamp for list requests. Item
 * clicks open the detail screen. Clicks on image, video and voice views inside rows come to
 * onClick, because the adapter is given this fragment as its listener. One AudioHelper is shared
 * by the adapter and onClick and is released in onStop.
 */
package cn.galvetor.parent.ui.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.AtMehomeworkAdapter;
import cn.galvetor.parent.adapter.AudioViewHolder;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.application.FRAGMENT_TYPE;
import cn.galvetor.parent.bean.AboutmeHomework;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.ui.activity.LearningWeeklyDetailActivity;
import cn.galvetor.parent.ui.activity.PicturesActivity;
import cn.galvetor.parent.ui.activity.VideoPlayerActivityNew;
import cn.galvetor.parent.ui.impl.FLPullToUpdateListFragment;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MehomeworkFragment extends FLPullToUpdateListFragment<LearningWeekly> implements
		View.OnClickListener {
	private LearningWeekly atmeLearningWeekly;
	private int tag;
	private AudioHelper audioHelper;
	private View.OnClickListener onClickListener;
	private UserInfo info = new UserInfo();
	/**
	 * Holds only the most recently converted entry; the loop in the task replaces it on each pass.
	 */
	private LearningWeekly lear ;
	@Override
	public FRAGMENT_TYPE getFragmentType() {
		return FRAGMENT_TYPE.TYPE_ABOUT_ME_HOMEWORK;
	}
	@Override
	public void initView() {
		super.initView();
		// The divider comes from a color resource and is 1 pixel high.
		mListView.setDivider(activity.getResources().getDrawable(
				R.color.color_list_item));
		mListView.setDividerHeight(1);
		mListView.setSelector(R.drawable.selector_bkg_item);
	}

	@Override
	public void onStop() {
		// Releasing the player in onStop stops voice playback when the screen is no longer
		// visible.
		if (audioHelper != null) {
			audioHelper.releaseMediaPlayer();
		}
		super.onStop();
	}

	@Override
	public AutoLoadingListAdapter<LearningWeekly> newAdapter() {
		// Each new view's adapter loads the homework details once.
		new QueryAboutmeHomeworkDetailTask().execute();
		// A new helper is made with each adapter, and the same instance is passed to the adapter
		// and used by the voice branch of onClick.
		audioHelper = new AudioHelper(activity.getApplicationContext(),
				R.drawable.voice3, R.anim.anim_playmusic, true);
		return new AtMehomeworkAdapter(list, this, DeviceUtils
				.getScreenResolution(activity).widthPixels, audioHelper,
				activity);
	}

	@Override
	public Class<LearningWeekly> getClazz() {
		return LearningWeekly.class;
	}

	@Override
	public List<LearningWeekly> parseData(String json) {
		return JsonUtils.parseDataToList(json, getClazz());
	}

	@Override
	public int putExtraNetParams(int reqType, Map<String, String> netParamsMap) {
		// With items whose created_at is 300, 200, 100, type 2 sends "down" with refreshTime "100"
		// (last item); any other type sends "up" with "300" (first item). An empty list sends "up"
		// with "0" and returns type 0.
		if (reqType == 2) {
			netParamsMap.put("type", "down");
			if (list != null && list.size() > 0) {
				netParamsMap.put("refreshTime",
						Long.toString(list.get(list.size() - 1).getCreated_at()));
			}
		} else {
			netParamsMap.put("type", "up");
			if (list != null && list.size() > 0) {
				netParamsMap.put("refreshTime",
						Long.toString(list.get(0).getCreated_at()));
			} else {
				netParamsMap.put("refreshTime", "0");
				reqType = 0;
			}
		}

		return reqType;
	}

	@Override
	public void initPromptView() {
		initPromptView(getView());
	}

	@Override
	public String getTableName() {
		return null;
	}
	
	@Override
	public void setListener() {
		super.setListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is reduced by one, so position 1 maps to list index 0.
				System.out.println("this is position--"+(position-1));
					LearningWeekly gettag = list.get(position-1);
					Intent intent = new Intent(activity,LearningWeeklyDetailActivity.class);
					Log.d("TTT","gettag---getWeekly_id>"+gettag.getWeekly_id());
					intent.putExtra("mehome", 0);
					intent.putExtra("weekly_id", gettag.getWeekly_id());
					// The whole entry goes under this key next to its weekly_id, with mehome set
					// to 0.
					intent.putExtra("INTENT_EXTRA_KEY_DATA", gettag);
					IntentUtils.startActivity(activity, intent,ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
			}
		});
		
	}
	
	@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weeklyfeed_detail_iv_feedback_img://图片
				ArrayList<String> urls = new ArrayList<String>();
				// The clicked view's tag must hold the entry; its single image URL is wrapped in a
				// list for the picture viewer.
				LearningWeekly lw = (LearningWeekly) v.getTag();
				urls.add(lw.getHomework_img_url());
				Intent intent = new Intent(activity, PicturesActivity.class);
				intent.putExtra("urls", urls);
				IntentUtils.startActivity(activity, intent,
						ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
				break;
			case R.id.weeklyfeed_detail_iv_feedback_videoTag://视频
				LearningWeekly lw_v = (LearningWeekly) v.getTag();
				// The player opens only when both the video URL and the thumbnail are non-empty,
				// although only the URL is passed.
				if (!StringUtils.isEmpty(lw_v.getHomework_video_url()) && !StringUtils.isEmpty(lw_v.getHomework_video_thumb())) {
					Intent intent1 = new Intent(activity,
							VideoPlayerActivityNew.class);
					intent1.putExtra("videoUrl", lw_v.getHomework_video_url());
					IntentUtils.startActivity(activity, intent1,
							ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);

				}
				break;
			case R.id.comment_track_record_ll_voice://语音
				// Voice views carry two keyed tags, the entry and its AudioViewHolder; playback
				// starts only if both have those types, the URL is non-empty and the duration is
				// above 0.
				Object first = v.getTag(R.id.tag_first);
				Object second = v.getTag(R.id.tag_second);
				if (first != null && first instanceof LearningWeekly && second != null
						&& second instanceof AudioViewHolder) {
					LearningWeekly comment = (LearningWeekly) first;
					AudioViewHolder holder = (AudioViewHolder) second;
					if (!StringUtils.isEmpty(comment.getHomework_voice_url())
							&& comment.getHomework_voice_duration() > 0) {

							audioHelper.onClick(comment.getHomework_voice_url(),
									comment.getHomework_voice_duration(), holder);
							
					}

				}

				break;
			default:
				break;
			}
		}

	 private class QueryAboutmeHomeworkDetailTask extends
				BaseTask<String, Void, List<AboutmeHomework>> {
			private int  AboutmeHomework;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<AboutmeHomework> doInBackground(String... params) {
				List<AboutmeHomework> list_a=null;
				// Without user info the task returns null, so nothing is inserted.
				UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager()
						.getUserInfo();
				if (userInfo != null) {
					Map<String, String> netParams = new HashMap<String, String>();
					netParams.put("sid", Long.toString(userInfo.getSid()));
					String[] results = NetUtils.postRequest(
							activity.getApplicationContext(),
							R.string.url_aboutmehomework, netParams);
					System.out.println("getResult---->"+results[1]);
					Log.d("TTT","lll ---调用中:");
					// results[0] is a status code and results[1] the body; only "1001" leads to
					// parsing, and any other code returns null.
					if ("1001".equals(results[0])) {
							list_a = JsonUtils.parseDataToList(
									results[1], AboutmeHomework.class);
					}
				}
				return list_a;
			}

			@Override
			protected void onPostExecute(List<AboutmeHomework> result) {
				super.onPostExecute(result);
				//关闭网络提示对话框
				mLoadDialogManager.closeLoadDialog();
				if(result == null || result.size()<=0) {
					return;
				} else {
					// Entry i is inserted at index i, so results keep their order ahead of the
					// existing items: existing [A,B] plus results [x,y] gives [x,y,A,B].
					for (int i=0;i<result.size();i++) {
						AboutmeHomework about = result.get(i);
						lear = new LearningWeekly();
						lear.setEn_name(about.getEn_name());
						lear.setHomework_content(about.getContent());
						lear.setCreated_at(about.getCreated_at());
						lear.setHomework_voice_url(about.getVoice_res());
						lear.setHomework_voice_duration(about.getVoice_duration());
						lear.setWeekly_id(about.getWeekly_id());
						lear.setHomework_img_url(about.getImg_res());
						lear.setHomework_video_url(about.getVideo_res());
						lear.setHomework_video_thumb(about.getVideo_thumb());
						lear.setHomework_video_duration(about.getVideo_duration());
						list.add(i, lear);
					}
					((AtMehomeworkAdapter)mListView.getAdapter()).notifyDataSetChanged();
				}
			}
		}
		
}
