/*
 * Lists learning weeklies in a pull-to-refresh, auto-loading list that can be limited to a date
 * range. The base class drives requests and this class adds the paging parameters through
 * putExtraNetParams. Tapping a row opens the detail screen, and tapping a comment area opens the
 * comment screen, both for a result. currentIndex remembers which row was opened, so
 * onActivityResult can swap in the bean that comes back. Thumbnail taps go either to the shared
 * VideoHelper or to the picture viewer.
 */
package cn.galvetor.parent.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.MultimediaViewHolder;
import cn.galvetor.parent.adapter.control.LearningWeeklyAdapter;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.application.FRAGMENT_TYPE;
import cn.galvetor.parent.bean.AdapterControl;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.VideoHelper;
import cn.galvetor.parent.ui.activity.LearningWeeklyDetailActivity;
import cn.galvetor.parent.ui.activity.PicturesActivity;
import cn.galvetor.parent.ui.activity.SendCommentActivity;
import cn.galvetor.parent.ui.impl.FLPullToUpdateListFragment;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LearningWeeklyDataFragment extends FLPullToUpdateListFragment<LearningWeekly> implements
		View.OnClickListener {
	private static final String TAG = "<LearningWeeklyDataFragment>";
	/**
	 * Passed to the adapter on creation; setShowImg changes it in place, so the adapter sees the
	 * change on its next redraw.
	 */
	private AdapterControl adapterControl = new AdapterControl();

	/**
	 * Set just before the detail or comment screen is launched and read in onActivityResult. A
	 * value of -1 or one outside the list skips the replacement.
	 */
	private int currentIndex;

	private String startTime, endTime;

	private boolean isFilterData;

	private VideoHelper videoUtils;

	/**
	 * Clears the list and refreshes. From then on, every request carries the range as "s" and "e",
	 * as long as both strings are non-empty.
	 */
	public void filterData(String startTime, String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		isFilterData = true;
		initList();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		refresh();
	}

	/**
	 * Also sets isStart, so the next "up" request sends refreshTime "0" and reloads from the
	 * start.
	 */
	public void resetData() {
		startTime = null;
		endTime = null;
		isFilterData = false;
		initList();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		isStart = true;
		refresh();
	}
	
	public boolean isFilterData(){
		return isFilterData;
	}

	public void setShowImg(boolean isShowImg) {
		adapterControl.setShowImg(isShowImg);
	}

	@Override
	public FRAGMENT_TYPE getFragmentType() {
		return FRAGMENT_TYPE.TYPE_LEARNING_WEEKLY;
	}
	

	@Override
	public void onDestroyView() {
		// Releases the service bound in newAdapter.
		if (videoUtils != null) {
			videoUtils.unbindService();
		}
		super.onDestroyView();
	}
	
	

	@Override
	public AutoLoadingListAdapter<LearningWeekly> newAdapter() {
		// The rows' video downloads and the thumbnail taps share this helper.
		videoUtils = new VideoHelper(activity, R.color.progress_start, R.color.progress_bkg);
		// A service is bound on each adapter creation and released only in onDestroyView.
		videoUtils.bindService();
		return new LearningWeeklyAdapter(list, adapterControl,
				DeviceUtils.getScreenResolution(activity).widthPixels, this, videoUtils);
	}

	@Override
	public Class<LearningWeekly> getClazz() {
		return LearningWeekly.class;
	}

	@Override
	public List<LearningWeekly> parseData(String json) {
		// Copies weekly_id into id so each row is keyed by its weekly id; a failed parse returns
		// null unchanged.
		List<LearningWeekly> tempList = JsonUtils.parseDataToList(json, LearningWeekly.class);
		if (tempList != null) {
			for (LearningWeekly bean : tempList) {
				bean.setId(bean.getWeekly_id());
			}
			return tempList;
		}
		return tempList;
	}

	@Override
	public int putExtraNetParams(int reqType, Map<String, String> netParamsMap) {
		// Request type 2 pages older entries: the cursor is the last row's created_at, so a last
		// row at 1500 sends refreshTime "1500". An empty list sends no cursor.
		if (reqType == 2) {
			netParamsMap.put("type", "down");
			if (list != null && list.size() > 0) {
				netParamsMap.put("refreshTime", Long.toString(list.get(list.size() - 1).getCreated_at()));
			}
			if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
				// 增加搜索条件
				netParamsMap.put("s", startTime);
				netParamsMap.put("e", endTime);
			}
		} else {
			netParamsMap.put("type", "up");
			if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
				// 增加搜索条件
				netParamsMap.put("s", startTime);
				netParamsMap.put("e", endTime);
			}
			// On a fresh start or an empty list, the request is turned into type 0 with
			// refreshTime "0". Otherwise the first row's created_at is the cursor. The returned
			// type replaces the one the caller passed in.
			if (isStart || list == null || list.size() <= 0) {
				reqType = 0;
				netParamsMap.put("refreshTime", "0");
			} else {
				netParamsMap.put("refreshTime", Long.toString(list.get(0).getCreated_at()));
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
		return "v1_learning_weekly";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Both request codes are handled the same way: a LearningWeekly returned under
		// "INTENT_EXTRA_KEY_DATA" replaces the row at currentIndex and the adapter is told to
		// redraw.
		case 209:
		case 218:
			if (data != null) {
				Serializable serializable = data.getSerializableExtra("INTENT_EXTRA_KEY_DATA");
				if (serializable != null && serializable instanceof LearningWeekly) {
					LearningWeekly bean = (LearningWeekly) serializable;
					if (currentIndex >= 0 && list != null && currentIndex < list.size()) {
						if (LogUtils.DEBUG) {
							LogUtils.d(TAG, "周报详情做了修改=====>" + currentIndex + "===" + bean.toString());
						}
						list.set(currentIndex, bean);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setListener() {
		super.setListener();
		mListView.setMyScrollListener(FLParametersProxyFactory.getProxy().getImageManager().getScrollListener());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is shifted down by one before the bounds check against the
				// data list, so position 0 never opens a detail screen.
				int realPosition = position - 1;
				if (realPosition >= 0 && list != null && realPosition <= list.size() - 1) {
					Object object = mListView.getItemAtPosition(realPosition);
					if (object != null && object instanceof LearningWeekly) {
						currentIndex = realPosition;
						LearningWeekly bean = (LearningWeekly) object;
						Intent intent = new Intent(activity, LearningWeeklyDetailActivity.class);
						intent.putExtra("INTENT_EXTRA_KEY_DATA", bean);
						startActivityForResult(intent, 218);
						activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.learning_weekly_item_iv_img:
			lookPictureOrPlayVideo(v);
			break;
		case R.id.learning_weekly_item_ll_comment:
			openCommentActivity(v);
			break;
		default:
			break;
		}
	}

	private void lookPictureOrPlayVideo(View v){
		// The adapter's click targets carry the weekly under tag_first and, for video rows, the
		// MultimediaViewHolder under tag_second.
		Object tag = v.getTag(R.id.tag_first);
		if (tag != null && tag instanceof LearningWeekly) {
			LearningWeekly learningWeekly = (LearningWeekly)tag;
			// An entry with both a thumbnail and a study URL plays or downloads through
			// VideoHelper. An entry with only a study URL opens PicturesActivity with a
			// one-element URL list.
			if(!StringUtils.isEmpty(learningWeekly.getHomework_video_thumb()) && !StringUtils.isEmpty(learningWeekly.getStudy_url())){
				Object tag2 = v.getTag(R.id.tag_second);
				if(tag2 != null && tag2 instanceof MultimediaViewHolder){
					MultimediaViewHolder viewHolder = (MultimediaViewHolder)tag2;
					videoUtils.onClick(learningWeekly.getStudy_url(), viewHolder.pb_downloadprogress, viewHolder.tv_downloadstatus);
				}
			}else if (!StringUtils.isEmpty(learningWeekly.getStudy_url())){
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(learningWeekly.getStudy_url());
				Intent intent = new Intent(activity, PicturesActivity.class);
				intent.putExtra("urls", urls);
				IntentUtils.startActivity(activity, intent, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
			}
		}
	}

	private void openCommentActivity(View v) {
		// The comment view carries the weekly as its plain tag. indexOf compares with equals and
		// gives -1 when the entry is missing, which onActivityResult then ignores.
		Object tag = v.getTag();
		if (tag != null && tag instanceof LearningWeekly) {
			LearningWeekly learningWeekly = (LearningWeekly) tag;
			currentIndex = -1;
			currentIndex = list.indexOf(learningWeekly);
			Intent intent = new Intent(activity, SendCommentActivity.class);
			intent.putExtra("INTENT_EXTRA_KEY_DATA", learningWeekly);
			startActivityForResult(intent, 209);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}


}
