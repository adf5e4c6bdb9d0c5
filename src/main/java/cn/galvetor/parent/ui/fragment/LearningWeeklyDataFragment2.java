/*
 * Shows the logged-in user's weekly learning reports in a pull-to-update grid, and opens a detail
 * or comment screen from it. fillData reads the login info, binds a GridItemAdapter over the
 * shared list, and starts a QueryDataTask. That task fetches JSON from the server, or from the
 * local table when offline, caches successful responses, and merges the results into list in
 * onPostExecute. putExtraNetParams turns the request type into "down" or "up" parameters, keyed on
 * the created_at of the list's last or first item, and adds startTime and endTime as a date
 * window. Of the IFLAccountManager methods, only the weekly holder methods and clearDiskLoginInfo
 * act; the rest are empty or return null.
 */
package cn.galvetor.parent.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.control.GridItemAdapter;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.application.FRAGMENT_TYPE;
import cn.galvetor.parent.bean.AdapterControl;
import cn.galvetor.parent.bean.ICommonList;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.core.impl.FLUnReadMsgManager;
import cn.galvetor.parent.core.IFLAccountManager;
import cn.galvetor.parent.helper.LoadDialogManager;
import cn.galvetor.parent.listener.IFLChangeAccountListener;
import cn.galvetor.parent.listener.IFLLoginListener;
import cn.galvetor.parent.ui.activity.LearningWeeklyDetailActivity;
import cn.galvetor.parent.ui.activity.MainActivity;
import cn.galvetor.parent.ui.activity.SendCommentActivity;
import cn.galvetor.parent.ui.impl.FLPullToUpdateListFragment;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;
import cn.galvetor.parent.view.PullToUpdateGridView;
import cn.galvetor.parent.view.niftydialog.NiftyDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习周报
 */
public class LearningWeeklyDataFragment2 extends FLPullToUpdateListFragment<LearningWeekly> implements IFLAccountManager,View.OnClickListener {

	private static final String TAG = "<LearningWeeklyDataFragment2>";

	private PullToUpdateGridView mGridView;
	/**
	 * Re-read from the account manager on every queryDataFromNet call, on the background thread.
	 */
	private UserInfo userInfo;

	/**
	 * Fragment类型，决定请求地址和提示信息
	 */
	private FRAGMENT_TYPE fragmentType;

	/**
	 * 登录成功后的个人信息
	 */
	private LoginInfo mLoginInfo;

	/**
	 * 封装列表子View的状态信息的JavaBean,用於保存子View显示和隐藏的状态信息，保證GridView的局部刷新
	 */
	private AdapterControl adapterControl = new AdapterControl();

	/**
	 * 记录当前item的索引
	 */
	private int currentIndex;

	private List<LearningWeekly> tempList = null;

	/**
	 * 列表适配器
	 */
	protected GridItemAdapter mAdapter;

	/**
	 * 每次加载任务的时间段；<br>
	 * 首次加载为空；<br>
	 * 重置时置空
	 */
	private String startTime, endTime;
	/**
	 * Updated by MyOnScrollLinstener to the first visible position on every scroll event.
	 */
	private int firstItemIndex;
	/**
	 * The image manager's scroll listener, which MyOnScrollLinstener forwards to; it may be null.
	 */
	private AbsListView.OnScrollListener OnScrollListener;
	/**
	 * A single report set through setWeeklyList; clearDiskLoginInfo uses its weekly_id as the
	 * cache key.
	 */
	private LearningWeekly weekly;
	/**
	 * Shared by the adapter, putExtraNetParams and the task's result handling; it holds
	 * ICommonList so that a TrackRecord placeholder can occupy index 0 for track-record fragments.
	 */
	protected List<ICommonList> list = new ArrayList<ICommonList>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getFragmentType always returns TYPE_LEARNING_WEEKLY, so list index 0 holds a report
		// here, not a TrackRecord placeholder.
		fragmentType = getFragmentType();

		// Inflated with a null parent, so the layout root's params are not resolved against
		// container.
		return inflater.inflate(R.layout.common_view_pull_gridview, null);
	}

	@Override
	public void initView() {
		initPromptView(getView());
		// setListener and fillData both dereference mGridView, so it must be assigned before they
		// run.
		mGridView = (PullToUpdateGridView) getView().findViewById(
				R.id.homework_lv);
	}

	@Override
	public void setListener() {
		// Captured before the listener is installed so scroll events can be forwarded to it.
		OnScrollListener = FLParametersProxyFactory.getProxy().getImageManager()
				.getScrollListener();
		mGridView.setOnScrollListener(new MyOnScrollLinstener());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(list != null && position<=list.size()){
					// Position 0 opens the personal page instead of a report; the cast requires
					// the host to be MainActivity.
					if(position == 0){
						MainActivity ac=(MainActivity) getActivity();
						ac.toPersion();
					}else{
						// The item is read through the adapter, and only a LearningWeekly opens
						// the detail screen, under request code 218.
						Object object = mGridView.getItemAtPosition(position);
						Log.d("TAG", "object----->"+object);
						if(object != null && object instanceof LearningWeekly){
							currentIndex = position;
							LearningWeekly bean = (LearningWeekly) object;
							Intent intent = new Intent(activity,LearningWeeklyDetailActivity.class);
							intent.putExtra("INTENT_EXTRA_KEY_DATA",bean);
							startActivityForResult(intent,218);
							// Applied right after starting the activity so the slide animation
							// replaces the default transition.
							activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				}
				
			}
		});
	}

	@Override
	public void fillData() {
		// Must be read before getAdapter, because the adapter is built with mLoginInfo.
		mLoginInfo= FLParametersProxyFactory.getProxy().getAccountManager()
				.getLoginInfo();
		mAdapter = getAdapter(); // 初始化Adapter
		mGridView.setAdapter(mAdapter);
		if(mLoginInfo != null){
			// Request type 2 takes the "down" path; on a first load the list is empty, so it sends
			// type=down and sid with no refreshTime, and the results are appended.
			new QueryDataTask(2).start();
		}
		
	}


	/**
	 * 创建网格列表的适配器
	 */
	private GridItemAdapter getAdapter() {
		// The adapter shares list and adapterControl, so changes made to them here show after
		// notifyDataSetChanged.
		return new GridItemAdapter(list, adapterControl, mLoginInfo,this);
	}

	@Override
	public AutoLoadingListAdapter<LearningWeekly> newAdapter() {
		// The base-class adapter is unused; mAdapter from getAdapter drives the grid.
		return null;
	}

	@Override
	public void initList() {
		if (list != null) {
			list.clear();
			// Track-record lists keep index 0 for the thumbnail placeholder, which is why new
			// items are inserted at 1 for that type.
			if (fragmentType == FRAGMENT_TYPE.TYPE_TRACK_RECORD) {
				list.add(new TrackRecord()); // 预留出第一个位置，用于放置痕迹记录的缩略图
			}
		}
	}

	public void setShowImg(boolean showImg) {
		// Takes effect through the adapterControl instance the adapter was built with.
		adapterControl.setShowImg(showImg);

	}
	

	@Override
	public void changeAccount() {
		// Clears the list and re-reads the login, but starts no new query.
		if (list != null) {
			initList();
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		mLoginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();

		if (mLoginInfo != null) {
			initPromptView(null);
		} else {
			// Without a login, only the no-data prompt is shown.
			tv_prompt.setText(R.string.track_record_nodata);
			if (tv_prompt.getVisibility() == View.GONE) {
				tv_prompt.setVisibility(View.VISIBLE);
			}
		}
	}
	

	public boolean isFilterData() {
		return true;
	}

	/**
	 * 重置<br>
	 * 注意：调用 adapter 的 notifyDataSetChanged() , 需要在主线程中执行
	 */
	public void resetData() {
		// Clearing both bounds drops the s and e parameters from later requests.
		startTime = null;
		endTime = null;

		initList();

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		// isStart makes the next "up" request send refreshTime 0 and become a type 0 full reload.
		isStart = true;
		// refresh has an empty body in this class, so no query is started from here.
		refresh();
	}

	/**
	 * 设置查询的时间段，开始时间或结束时间为空则查询全部<br>
	 * 注意：调用 adapter 的 notifyDataSetChanged() , 需要在主线程中执行
	 */
	public void filterData(String startTime, String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;

		initList();

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		refresh();
	}

	@Override
	public int putExtraNetParams(int reqType, Map<String, String> netParamsMap) {
		// Example: with a last item whose created_at is 1500, the request gets type=down and
		// refreshTime=1500, which asks for items older than the tail.
		if (reqType == 2) {
			netParamsMap.put("type", "down");

			if (list != null && list.size() > 0)
				netParamsMap.put("refreshTime",
						Long.toString(list.get(list.size() - 1).getCreated_at()));

			// Both bounds must be non-empty; a single bound is ignored.
			if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
				netParamsMap.put("s", startTime);
				netParamsMap.put("e", endTime);
			}
		} else {
			netParamsMap.put("type", "up");

			if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
				netParamsMap.put("s", startTime);
				netParamsMap.put("e", endTime);
			}

			// Example: reqType 1 with isStart true sends refreshTime "0" and returns 0, so the
			// result replaces the list; otherwise the newest item's created_at is sent.
			if (isStart == true || list == null || list.size() <= 0) {
				netParamsMap.put("refreshTime", "0");
				reqType = 0;
			} else {
				netParamsMap.put("refreshTime",
						Long.toString(list.get(0).getCreated_at()));
			}
		}

		// The caller stores this return value, so a downgraded type also controls how
		// onPostExecute merges the result.
		return reqType;
	}

	@Override
	public List<LearningWeekly> parseData(String json) {
		// parseDataToList may return null; otherwise each bean's id is set from its weekly_id.
		List<LearningWeekly> tempList = JsonUtils.parseDataToList(json,
				LearningWeekly.class);
		if (tempList != null) {
			for (LearningWeekly bean : tempList) {
				bean.setId(bean.getWeekly_id());
			}
			return tempList;
		} else {
			return tempList;
		}
	}

	@Override
	public FRAGMENT_TYPE getFragmentType() {
		return FRAGMENT_TYPE.TYPE_LEARNING_WEEKLY;
	}

	@Override
	public void refresh() {

	}

	@Override
	public Class<LearningWeekly> getClazz() {
		return LearningWeekly.class;
	}

	@Override
	public String getTableName() {
		// Also used as the key for cached JSON in the database manager.
		return "v1_learning_weekly";
	}

	@Override
	public void initPromptView() {
		initPromptView(getView());
	}

	/**
	 * 异步加载数据项
	 */
	private class QueryDataTask extends BaseTask<Void, Void, List<ICommonList>> {
		/**
		 * 0 replaces the list, 1 prepends newer items and shows a count toast, and any other value
		 * appends.
		 */
		private int reqType;
		/**
		 * Set from the server message and shown in the prompt when the grid is empty.
		 */
		private String errorMsg;

		public QueryDataTask(int reqType) {
			this.reqType = reqType;
		}

		

		@Override
		protected List<ICommonList> doInBackground(Void... params) {
			List<ICommonList> resultList = new ArrayList<ICommonList>();
			Log.d("TTT", "reqType:"+reqType);
			if(reqType==1){
				// On a first pull, cached rows are shown at once while the network request is
				// still running.
				if (isStart == true && getTableName() != null) {
					String json = FLParametersProxyFactory.getProxy().getDatabaseManager().queryJsonDataByBid(getTableName());
					Log.d("TTT", "learningweekly   json:"+json);
					if (!StringUtils.isEmpty(json)) {
						final List<LearningWeekly> tempList = parseData(json);
						if (tempList != null && tempList.size() > 0) {
							// The list and adapter are changed on the UI thread, and only while
							// the fragment is added.
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (isAdded() && list != null) {
										initList();
										list.addAll(tempList);
										mAdapter.notifyDataSetChanged();
									}
									
								}
							});
							
						}
					}
				}
				List<LearningWeekly> netList = queryDataFromNet();
				if (netList == null) {
					// Null tells onPostExecute that the load failed.
					return null;
				}
				resultList.addAll(netList);
			}else{
				List<LearningWeekly> netList = queryDataFromNet();
				if (netList == null) {
					return null;
				}
				resultList.addAll(netList);
			}
			return resultList;
		}

		@Override
		protected void onPostExecute(List<ICommonList> result) {
			super.onPostExecute(result);
			if(reqType!=0){
			}
			
			
			if (isAdded()) {
				if (result == null) { // 失败
					// The error prompt appears only if nothing is displayed, so existing items
					// stay visible.
					if (mAdapter.getCount() == 0) {
						tv_prompt.setVisibility(View.VISIBLE);
						if (!StringUtils.isEmpty(errorMsg)) {
							tv_prompt.setText(errorMsg);
						} else {
							tv_prompt.setText(R.string.loading_fail);
						}

					}
					mAdapter.setNetError(true);
				} else if (result.size() == 0) { // 无新数据
					// A fresh load with no data resets the list and shows the type's no-data text.
					if (reqType == 0) { // 直接刷新，初始状态
						if (list != null ) {
							initList();
						}
						mAdapter.notifyDataSetChanged();

						tv_prompt.setVisibility(View.VISIBLE);
						tv_prompt.setText(fragmentType.getNoDataResid());
					} else { // 停止自动加载
						// An empty page for a pull or append turns off further automatic loading.
						mAdapter.setAutoLoading(false);
					}
				} else { // 有新数据
					
					if (tv_prompt.getVisibility() == View.VISIBLE) {
						tv_prompt.setVisibility(View.GONE);
					}
					
					if (reqType == 0
							|| reqType == 1) {
						if (reqType == 1) {
							if (fragmentType.getPromptViewResid() == 0) {
								// The prompt string is formatted with the number of new items.
								ToastUtils.showShortToastOnUI(
										activity,
										String.format(
												getString(fragmentType.getPromptResid()),
												result.size()));
							} else {
								ToastUtils.showTextFromTop(
										activity,
										String.format(
												getString(fragmentType.getPromptResid()),
												result.size()), fragmentType.getPromptViewResid());
							}
						}

						if (list != null) {
							if (reqType == 0)
								initList();

							if (fragmentType == FRAGMENT_TYPE.TYPE_TRACK_RECORD) { // 最新添加的数据放到列表起始位置
								list.addAll(1, result);
							} else {
								list.addAll(0, result);
							}

							mAdapter.notifyDataSetChanged();
						}
					} else {
						// Older items go to the end of the list.
						if (list != null) {
							list.addAll(result);
						}
					}

					if (result.size() < fragmentType.getDataMaxCounts() // 返回数据少于一页
							&& (reqType == 0 || reqType == 1)) {

						mAdapter.notifyDataSetChanged();
					}

					mAdapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * 从网络获取数据，网络不可用时从数据库读取
		 */
		private List<LearningWeekly> queryDataFromNet() {
			// Re-read on every query so that the current account's sid is sent.
			userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			List<LearningWeekly> tempList;
			if (mLoginInfo != null && userInfo != null) {
				tempList = new ArrayList<LearningWeekly>();
				// Offline, cached JSON for this table and sid is used; with no cache the result is
				// null, which means failure.
				if (!NetUtils.checkNetwork(FLParametersProxyFactory.getProxy().getContext())) { // 网络不可用，尝试去数据库取值
					Log.d("TTT", "learning weekly  netutuls not null");
					String json = FLParametersProxyFactory.getProxy().getDatabaseManager()
							.queryJsonDataByBid(getTableName(),userInfo.getSid() + "");
					Log.d("TTT", "learning weekly  json:"+json);
					if (!StringUtils.isEmpty(json)) {
						tempList.addAll(parseData(json));
					} else {
						tempList = null;
					}
				} else {
					Map<String, String> netParamsMap = new HashMap<String, String>();
					netParamsMap.put("sid", Long.toString(userInfo.getSid()));
					// The request type may change here, and it must be settled before the request
					// is sent.
					reqType = putExtraNetParams(reqType, netParamsMap);
					String[] results = NetUtils.postRequest(activity
							.getApplicationContext(), fragmentType.getUrlResid(), netParamsMap);
					Log.d("TTT", "results[111]:"+results[1]);
					// results[0] holds the status code, where "1001" means success, and results[1]
					// holds the body or the message.
					if ("1001".equals(results[0])) {
						tempList = parseData(results[1]);
						if (getTableName() != null) {
							// The raw body is cached, feeding the offline path and the first-pull
							// preload.
							FLParametersProxyFactory.getProxy().getDatabaseManager()
									.insertJsonData(getTableName(), results[1]);
						}
						if ((reqType == 1 || reqType == 0) && tempList != null && tempList.size() > 0) {
							// The newest item's created_at is passed with the sid to
							// FLUnReadMsgManager.updateWeeklytime.
							new FLUnReadMsgManager().updateWeeklytime(userInfo.getSid(),
									Long.toString(tempList.get(0).getCreated_at()));
						}
					} else {
						tempList = null;
						if (!StringUtils.isEmpty(results[1])) {
							errorMsg = results[1];
							// A message containing "没有" counts as an empty result rather than a
							// failure; on a first fresh load the cached table is also deleted.
							if (results[1].contains("没有")) { // 服务器端无数据
								if (reqType == 1
										|| reqType == 0) {
									if (isStart == true && getTableName() != null) {
										FLParametersProxyFactory.getProxy().getDatabaseManager().deleteJsonDataByBid(getTableName());
									}
								}
								tempList = new ArrayList<LearningWeekly>();
							} else {
								// Other errors are toasted only after the first load, since on the
								// first load they show in the prompt instead.
								if (isStart == false) {
									if (fragmentType.getPromptViewResid() == 0) {
										ToastUtils.showShortToastOnUI(activity, results[1]);
									} else {
										ToastUtils.showTextFromTopOnUI(activity, results[1], fragmentType.getPromptViewResid());
									}
								}
							}
						}

					}

					// Cleared after any network attempt, but the offline path leaves it set.
					isStart = false;
				}
			} else {
				// Without login info or user info the query fails with null.
				tempList = null;
			}

			return tempList;
		}
	}

	/**
	 * 滑动监听，转发给图片加载的滑动监听器
	 */
	public class MyOnScrollLinstener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			firstItemIndex = firstVisibleItem;
			if (OnScrollListener != null)
				OnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (OnScrollListener != null)
				OnScrollListener.onScrollStateChanged(view, scrollState);
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.learning_weekly_item_ll_comment://评论
				Log.d("TAG", "-------------");
				openCommentActivity(v);
				break;
		}
	
	}
	
	/**
	 * 打开评论界面
	 * @param v 点击的view
	 */
	private void openCommentActivity(View v){
		Object tag = v.getTag();
		if(tag!=null && tag instanceof LearningWeekly){
			LearningWeekly learningWeekly=(LearningWeekly) tag;
			// Set to -1 by indexOf if the tagged report is not in the list.
			currentIndex = -1;
			currentIndex = list.indexOf(learningWeekly);
			Intent intent = new Intent(activity, SendCommentActivity.class);
			intent.putExtra("INTENT_EXTRA_KEY_DATA", learningWeekly);
			// Request code 209 marks results coming back from the comment screen.
			startActivityForResult(intent, 209);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public void login(LoadDialogManager mLoadDialogManager, long sid) {
		
	}

	@Override
	public void login(LoadDialogManager mLoadDialogManager, String username, String password) {
	
	}

	@Override
	public void login(LoadDialogManager mLoadDialogManager, String username, String password,
			String bid) {
		
	}

	@Override
	public void logout() {
	
	}

	@Override
	public void clearMemoryLoginInfo() {
		// Only drops the held report; no login state is touched.
		weekly = null;
	}

	@Override
	public void clearDiskLoginInfo() {
		if(weekly != null){
			// Deletes the cached row keyed by the held report's weekly_id in the same table that
			// getTableName returns.
			FLParametersProxyFactory.getProxy().getDatabaseManager().deleteJsonDataByBid("v1_learning_weekly", Long.toString(weekly.getWeekly_id()));
		}
		
	}

	@Override
	public LoginInfo getLoginInfo() {
		// Returns null rather than mLoginInfo.
		return null;
	}

	@Override
	public String getBid() {
		return null;
	}

	@Override
	public void setChangeAccountListener(IFLChangeAccountListener changeAccountListener) {
		
	}

	@Override
	public void setLoginListener(IFLLoginListener loginListener) {
		
	}

	@Override
	public void logout(NiftyDialogBuilder niftyDialogBuilder,
			Activity activity) {
		
	}
	@Override
	public void changeAccount(LoadDialogManager mLoadDialogManager) {
		
	}

	@Override
	public void logout(LoadDialogManager mLoadDialogManager,
			NiftyDialogBuilder niftyDialogBuilder, Activity activity) {
		
	}
	@Override
	public void setName(Context context, TextView tv_name) {
		
	}

	@Override
	public void setAvatar(ImageView iv_avatar) {
		
	}

	@Override
	public UserInfo getUserInfo() {
		return null;
	}

	@Override
	public void setUserInfo(UserInfo info) {
	}

	@Override
	public String[] getUsernameAndPassword() {
		return null;
	}
	

	@Override
	public void setWeeklyList(LearningWeekly tempList) {
		// Stores one report, read back by getLearningWeekly and used by clearDiskLoginInfo.
		weekly = tempList;
	}
	@Override
	public LearningWeekly getLearningWeekly() {
		return weekly;
	}
}
