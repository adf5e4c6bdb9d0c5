/*
 * Shows a pull-to-refresh list of TrackRecord entries and routes taps on their images, video,
 * voice, comment, share and header controls to players or other screens. The base list fragment
 * asks this class for the adapter, the parsed items and extra request parameters. Those parameters
 * carry the paging direction, a refreshTime cursor taken from the list, and an optional s/e range
 * set by filterData. The detail and comment screens are opened for a result, and the returned
 * record replaces the entry at currentIndex, so that index must be set before each launch.
 */
package cn.galvetor.parent.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.AudioViewHolder;
import cn.galvetor.parent.adapter.MultimediaViewHolder;
import cn.galvetor.parent.adapter.control.TrackRecordAdapter;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.application.FRAGMENT_TYPE;
import cn.galvetor.parent.bean.AdapterControl;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.helper.VideoHelper;
import cn.galvetor.parent.share.ShareViewClickHelper;
import cn.galvetor.parent.ui.activity.MainActivity;
import cn.galvetor.parent.ui.activity.PicturesActivity;
import cn.galvetor.parent.ui.activity.SendCommentActivity;
import cn.galvetor.parent.ui.activity.TrackRecordDetailActivity;
import cn.galvetor.parent.ui.impl.FLPullToUpdateListFragment;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackRecordDataFragment extends FLPullToUpdateListFragment<TrackRecord>implements View.OnClickListener {
	private static final String TAG = "<TrackRecordDataFragment>";
	
	/**
	 * Both helpers are created only in getFragmentType and handed over in newAdapter, so the
	 * adapter gets null helpers if it is built before that call.
	 */
	private VideoHelper videoUtils;
	private  AudioHelper audioUtils;
	
	/**
	 * Index into list of the record last opened for a result; it is -1 when openCommentActivity
	 * cannot find the record, which makes onActivityResult skip the update.
	 */
	private int currentIndex;
	/**
	 * Shared with the adapter; setShowImg flips its flag, which the parent fragment turns off and
	 * back on around filter panel changes.
	 */
	private  AdapterControl adapterControl = new AdapterControl(); 

	@Override
	public FRAGMENT_TYPE getFragmentType() {
		// Besides returning the type, this creates both media helpers and binds the video service;
		// onDestroyView undoes the bind.
		videoUtils = new VideoHelper(activity,
				R.color.progress_start, R.color.progress_bkg);
		videoUtils.bindService();
		audioUtils = new AudioHelper(
				activity.getApplicationContext(),
				R.drawable.voice3, R.anim.anim_playmusic, true);
		return FRAGMENT_TYPE.TYPE_TRACK_RECORD;
	}

	@Override
	public AutoLoadingListAdapter<TrackRecord> newAdapter() {
		return new TrackRecordAdapter(activity, list,videoUtils, audioUtils, adapterControl,this);
	}

	@Override
	public Class<TrackRecord> getClazz() {
		return TrackRecord.class;
	}

	@Override
	public List<TrackRecord> parseData(String json) {
		// Each record's id is copied from grow_id; a null parse result is passed back as null.
		List<TrackRecord> tempList = JsonUtils.parseDataToList(json, TrackRecord.class);
		if (tempList != null) {
			for (TrackRecord entity : tempList) {
				entity.setId(entity.getGrow_id());
			}
			return tempList;
		}
		return tempList;
	}

	@Override
	public int putExtraNetParams(int reqType, Map<String, String> netParamsMap) {
		// Type 2 asks for older items ("down") with the last item's created_at as the cursor; any
		// other type asks for newer items ("up") from the item at index 1. Index 0 is never used
		// as a cursor here, which matches onItemClick ignoring position 0.
		if(reqType == 2){
			netParamsMap.put("type", "down");
			if(list != null && list.size() > 1){
				netParamsMap.put("refreshTime", Long.toString(list.get(list.size() -1 ).getCreated_at()));
			}
			if(!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)){
				netParamsMap.put("s", startTime);
				netParamsMap.put("e", endTime);			
			}
		}else {
			netParamsMap.put("type", "up");
			if(!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)){
				netParamsMap.put("s", startTime);
				netParamsMap.put("e", endTime);			
			}
			// A fresh start, or a list with at most one entry, has no usable cursor, so
			// refreshTime is "0" and the returned type becomes 0. Example: a list of 3, reqType 1
			// and isStart false give refreshTime = list.get(1).getCreated_at() and return 1.
			if(isStart || list == null || list.size() <= 1){
				netParamsMap.put("refreshTime", "0");
				reqType = 0;
			}else{
				netParamsMap.put("refreshTime", Long.toString(list.get(1).getCreated_at()));			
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
		return "v1_track_record";
	}
	public void setShowImg(boolean showImg)
	{
		adapterControl.setShowImg(showImg);
	}

	/**
	 * Range bounds as strings (the parent passes seconds); s and e are sent only when both are
	 * non-empty.
	 */
	private String startTime;
	private String endTime;
	private boolean isFilterData;
	/**
	 * Stores the range, rebuilds the list through initList, redraws the adapter if one exists and
	 * reloads, so the next request carries s and e.
	 */
	public void filterData(String startTime,String endTime){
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
	 * Clears the range and sets isStart, so the next "up" request sends refreshTime "0".
	 */
	public void resetData(){
		this.startTime = null;
		this.endTime = null;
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
	
	@Override
	public void setListener() {
		super.setListener();

		mListView.setMyScrollListener(FLParametersProxyFactory.getProxy().getImageManager().getScrollListener());		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// parent:the AdapterView where the click happened.
			// view:the view within the AdapterView that was clicked.
			// position: The position of the view in the adapter.
			// id: The row id of the item that was clicked.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the list header, so one is subtracted; the adjusted position 0
				// and anything past the list are ignored. The adjusted value becomes currentIndex,
				// so the detail result (request 210) replaces that entry.
				position -- ; // header偏移量
				if (position < 0 || list == null || position > list.size() -1 || position == 0 )
					return;
				Object obj = mListView.getItemAtPosition(position);
				if (obj != null && obj instanceof TrackRecord) {
					currentIndex = position;
					TrackRecord bean = (TrackRecord) obj;
					Intent intent = new Intent(activity,
							TrackRecordDetailActivity.class);
					intent.putExtra("INTENT_EXTRA_KEY_DATA", bean);
					startActivityForResult(intent, 210);
					activity.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}
	
	@Override
	public void onStop() {
		// Releases the audio player on every stop; audioUtils is null only if getFragmentType
		// never ran.
		if (audioUtils != null) {
			audioUtils.releaseMediaPlayer();
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (videoUtils != null) {
			videoUtils.unbindService();
		}
		videoUtils = null;
		super.onDestroyView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // 209 comes from the comment screen and 210 from the detail screen; both return the
		 // possibly edited record under the same key, and it replaces the entry at currentIndex
		 // only when that index lies inside list.
		 switch (requestCode) {
         case 209:
         case 210:
         	if(data != null){
         		Serializable obj = data.getSerializableExtra("INTENT_EXTRA_KEY_DATA");
    			if(obj != null && obj instanceof TrackRecord){
    				TrackRecord bean = (TrackRecord) obj;
    				if(currentIndex >= 0 && list != null && currentIndex < list.size()){
    					if(LogUtils.DEBUG) LogUtils.d(TAG,"动态详情做了修改=====>"+currentIndex+"==="+bean.toString());
    					list.set(currentIndex, bean);
				        // 刷新界面UI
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
	public void onClick(View v) {
		// The first image and the video share slot 0; images 2 to 9 map to slots 1 to 8.
		switch (v.getId()) {
		case R.id.babynews_item_iv_img1:		
		case R.id.track_record_item_iv_video:
			// 视频或图片的点击监听事件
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
		// The voice row acts only with the record in tag_first, an AudioViewHolder in tag_second,
		// a non-empty voice_res and a duration above 0.
		case R.id.track_record_item_ll_voice:
			Object tag1 = v.getTag(R.id.tag_first);
			if (tag1 != null && tag1 instanceof TrackRecord) {
				TrackRecord babyNewsBean = (TrackRecord) tag1;
				if (!StringUtils.isEmpty(babyNewsBean.getVoice_res())
						&& babyNewsBean.getVoice_duration() > 0) {
					Object tag2 = v.getTag(R.id.tag_second);
					if (tag2 != null && tag2 instanceof AudioViewHolder) {
						AudioViewHolder viewHolder = (AudioViewHolder) tag2;
						if (LogUtils.DEBUG) LogUtils.d(TAG, "url=====>"
								+ babyNewsBean.getVoice_res() + "==="
								+ viewHolder.toString());
						if (audioUtils != null) {
							audioUtils.onClick(babyNewsBean.getVoice_res(),
									babyNewsBean.getVoice_duration(), viewHolder);
						}
					}
				}
			}
			break;
		case R.id.track_record_header_iv_avatar:
			// Assumes the host is MainActivity; the cast throws ClassCastException otherwise.
			MainActivity ac = (MainActivity) getActivity();
			ac.toPersion();
			break;
			
		case R.id.track_record_header_tv_filter:
			// The header filter tap goes to the callback set by the parent; with none it is
			// ignored.
			if(callback != null){
				callback.callback();
			}
			break;
			
		case R.id.track_record_item_iv_share_layout:		
			new ShareViewClickHelper(activity,mLoadDialogManager).shareBabyNewsClick(v);
			break;
			
		case R.id.track_record_item_ll_comment:
			openCommentActivity(v);
			break;

		default:
			break;
		}
	}
	/**
	 * Unlike the media handlers, reads the record from the view's default tag. list.indexOf
	 * matches by equals and gives -1 when absent, so the comment result is then dropped.
	 */
	private void openCommentActivity(View v){
		Object tag = v.getTag();
		if(tag != null && tag instanceof TrackRecord){
			TrackRecord trackRecord = (TrackRecord) tag;
			currentIndex = -1;
			currentIndex = list.indexOf(trackRecord);
			
			Intent intent = new Intent(activity, SendCommentActivity.class);
			intent.putExtra("INTENT_EXTRA_KEY_DATA", trackRecord);
			startActivityForResult(intent, 209);
			activity.overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * Images take precedence: when img_res is non-empty the video is not handled. img_res is
	 * comma-separated, so "a.jpg,b.jpg" gives two urls; the tapped slot and any voice data go to
	 * PicturesActivity.
	 */
	private void VideoOrImageClick(View v, int index) {
		Object tag1 = v.getTag(R.id.tag_first);
		if (tag1 != null && tag1 instanceof TrackRecord) {
			TrackRecord babyNewsBean = (TrackRecord) tag1;
			if (!StringUtils.isEmpty(babyNewsBean.getImg_res())) {
				if (LogUtils.DEBUG) LogUtils.d(TAG, "img=====>"
						+ babyNewsBean.getImg_res());
				ArrayList<String> urls = new ArrayList<String>();
				if (babyNewsBean.getImg_res().indexOf(",") != -1) {
					String[] imgsArr = babyNewsBean.getImg_res().split(",");
					if (imgsArr != null && imgsArr.length > 0) {
						for (String img : imgsArr) {
							urls.add(img);
						}
					}
				} else {
					urls.add(babyNewsBean.getImg_res());
				}
				if (urls.size() > 0) {
					Intent intent = new Intent(activity,
							PicturesActivity.class);
					intent.putExtra("urls", urls);
					if (!StringUtils.isEmpty(babyNewsBean.getVoice_res())) {
						intent.putExtra("audioUrl",
								babyNewsBean.getVoice_res());
						intent.putExtra("audioTime",
								babyNewsBean.getVoice_duration());
					}
					intent.putExtra("index", index);
					IntentUtils.startActivity(activity, intent,
							ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
				}
			} else if (!StringUtils.isEmpty(babyNewsBean.getVideo_res())) {
				// Video needs a MultimediaViewHolder in tag_second so the helper can drive its
				// progress bar and status text.
				Object tag2 = v.getTag(R.id.tag_second);
				if (tag2 != null && tag2 instanceof MultimediaViewHolder) {
					MultimediaViewHolder viewHolder = (MultimediaViewHolder) tag2;
					videoUtils.onClick(babyNewsBean.getVideo_res(),
							viewHolder.pb_downloadprogress,
							viewHolder.tv_downloadstatus);
				}
			}
		}
	}
	/**
	 * Set by the parent fragment and invoked when the header filter view is tapped.
	 */
	private ClickCallback callback;
	public void setCallback(ClickCallback callback) {
		this.callback = callback;
	}
	interface ClickCallback{
		void callback();
	}
}
