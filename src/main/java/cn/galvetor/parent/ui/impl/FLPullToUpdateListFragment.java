/*
 * Loads pages of ICommonList items into a pull-to-refresh list, using the network and locally
 * stored JSON. fillData reads the login info, builds the adapter through newAdapter, and registers
 * this fragment as both the list's refresher and the adapter's last-item listener. refresh starts
 * a QueryDataTask of type 1 and onShowLast one of type 2. Each task fetches items off the UI
 * thread, then onPostExecute merges them into the shared list field, updates the prompt text and
 * footer, and sets the adapter's auto-loading state. For TYPE_TRACK_RECORD the list keeps an empty
 * TrackRecord placeholder at index 0.
 */
package cn.galvetor.parent.ui.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.application.FRAGMENT_TYPE;
import cn.galvetor.parent.bean.ICommonList;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.core.impl.FLUnReadMsgManager;
import cn.galvetor.parent.helper.VideoHelper;
import cn.galvetor.parent.ui.IFLHomeFragment;
import cn.galvetor.parent.ui.IFLPullToUpdateListFragment;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;
import cn.galvetor.parent.view.OnShowLast;
import cn.galvetor.parent.view.PullToUpdateListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FLPullToUpdateListFragment<T extends ICommonList> extends FLFragment implements
		PullToUpdateListView.onRefresh, OnShowLast, IFLPullToUpdateListFragment<T>, IFLHomeFragment {
	private FRAGMENT_TYPE fragmentType;
	protected PullToUpdateListView mListView;
	protected AutoLoadingListAdapter<T> mAdapter;
	/**
	 * The items the fragment edits before calling notifyDataSetChanged. The instance is created
	 * once and only emptied on destroy, so it outlives view recreation.
	 */
	protected List<T> list;
	protected VideoHelper videoUtils;
	/**
	 * Null means no signed-in account. refresh and onShowLast then start no task.
	 */
	private LoginInfo mLoginInfo;

	public FLPullToUpdateListFragment() {
		list = new ArrayList<T>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read here, before fillData and initList run, because the placeholder and every prompt,
		// URL and count resource depend on it.
		fragmentType = getFragmentType();
		return inflater.inflate(R.layout.common_view_pull_listview, null);
	}

	@Override
	public void onDestroyView() {
		if (list != null) {
			list.clear();
		}
		if(mAdapter != null){
			mAdapter = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onShowLast(int load) {
		if (mLoginInfo != null) {
			// 2: load more
			new QueryDataTask(2).start();
		} else {
			// Without an account no request is made and the adapter is put in its net-error state
			// instead.
			mAdapter.setNetError(true);
		}
	}

	@Override
	public void refresh() {
		if (mLoginInfo != null) {
			// 1: pull-down refresh
			new QueryDataTask(1).start();
		} else {
			mListView.refreshCompleted();
		}
	}

	@Override
	public void initView() {
		initPromptView();
		mListView = (PullToUpdateListView) getView().findViewById(R.id.homework_lv);
	}

	@Override
	public void setListener() {
	}

	/**
	 * Resets the list to its starting content: empty for most types, or just the placeholder
	 * TrackRecord for TYPE_TRACK_RECORD.
	 */
	public void initList() {
		if (list != null) {
			list.clear();
			if (fragmentType == FRAGMENT_TYPE.TYPE_TRACK_RECORD) {
				list.add((T) new TrackRecord());
			}
		}
	}

	@Override
	public void fillData() {
		mListView.setFooterDividersEnabled(false);
		initList();
		// Must be read before the first refresh, since both request paths check mLoginInfo.
		mLoginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
		mAdapter = newAdapter();
		mListView.setMyAdapter(mAdapter);
		mListView.setRefresher(this);
		mAdapter.setOnShowLast(this);
		// With an account the refresh view is shown. Otherwise the type's no-data text is
		// displayed at once.
		if (mLoginInfo != null) {
			mListView.showRefreshView();
		} else {
			tv_prompt.setText(fragmentType.getNoDataResid());
			tv_prompt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void changeAccount() {
		mListView.setFooterDividersEnabled(false);
		if (list != null) {
			initList();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		mLoginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
		if (mLoginInfo != null) {
			initPromptView(null);
			mListView.showRefreshView();
		} else {
			tv_prompt.setText(R.string.track_record_nodata);
			if (tv_prompt.getVisibility() == View.GONE) {
				tv_prompt.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 
	 * @说明
	 * 
	 *      reqType: 0 普通加载, 1 下拉刷新 (无网络时返回本地存储数据), 2 加载更多
	 * 
	 */
	private class QueryDataTask extends BaseTask<Void, Void, List<T>> {
		/**
		 * 0, 1 or 2 as described above. queryDataFromNet may replace it with the value returned by
		 * putExtraNetParams, so onPostExecute branches on that value.
		 */
		private int reqType;
		/**
		 * Holds the server's error text from queryDataFromNet. It is shown in the prompt when the
		 * list is still empty.
		 */
		private String errorMsg;

		public QueryDataTask(int reqType) {
			this.reqType = reqType;
		}

		@Override
		protected List<T> doInBackground(Void... params) {
			List<T> tempList = null;
			if (reqType == 1) {
				// On the first refresh the cached rows are posted to the UI at once, and control
				// still falls through to the network query below. On later refreshes the cache is
				// used only when there is no network.
				if (isStart && getTableName() != null) {
					String data = FLParametersProxyFactory.getProxy().getDatabaseManager()
							.queryJsonDataByBid(getTableName());
					if (!StringUtils.isEmpty(data)) {
						tempList = parseData(data);
						if (tempList != null && tempList.size() > 0) {
							final List<T> tempListForUI = tempList;
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (isAdded()) {
										if (list != null) {
											initList();
											list.addAll(tempListForUI);
											mAdapter.notifyDataSetChanged();
										}
									}
								}
							});

						}
					}
				} else {
					if (!NetUtils.checkNetwork(FLParametersProxyFactory.getProxy().getContext())) {
						String data = FLParametersProxyFactory.getProxy().getDatabaseManager()
								.queryJsonDataByBid(getTableName());
						if (!StringUtils.isEmpty(data)) {
							tempList = parseData(data);
							// Offline with cached data, the parsed cache is the result. If the
							// cache is empty, the network query is still attempted.
							return tempList;
						}
					}
				}
				tempList = queryDataFromNet();

			} else {
				tempList = queryDataFromNet();
			}
			return tempList;
		}

		@Override
		protected void onPostExecute(List<T> result) {
			super.onPostExecute(result);
			// Only the two refresh types end the pull-down animation. Load-more leaves it alone.
			if (reqType == 0 || reqType == 1) {
				mListView.refreshCompleted();
			}
			if (isAdded()) {
				// Null means the request failed, no account or user was found, or parsing returned
				// null. The failure prompt appears only when the adapter has nothing to show.
				if (result == null) {
					if (mAdapter.getCount() == 0) {
						tv_prompt.setVisibility(View.VISIBLE);
						if (!StringUtils.isEmpty(errorMsg)) {
							tv_prompt.setText(errorMsg);
						} else {
							tv_prompt.setText(R.string.loading_fail);
						}
					}
					mAdapter.setNetError(true);
				} else if (result.size() == 0) {
					if (reqType == 0) {
						if (list != null) {
							initList();
						}
						mAdapter.notifyDataSetChanged();
						tv_prompt.setVisibility(View.VISIBLE);
						tv_prompt.setText(fragmentType.getNoDataResid());
					} else {
						mAdapter.setAutoLoading(false);
					}
				} else {
					if (tv_prompt.getVisibility() == View.VISIBLE) {
						tv_prompt.setVisibility(View.GONE);
					}
					if (reqType == 0 || reqType == 1) {
						// 下拉刷新
						mListView.setFooterDividersEnabled(true);
						if (reqType == 1) {
							if (fragmentType.getPromptViewResid() == 0) {
								ToastUtils.showShortToastOnUI(
										activity,
										String.format(getString(fragmentType.getPromptResid()),
												result.size()));
							} else {
								ToastUtils.showTextFromTop(
										activity,
										String.format(getString(fragmentType.getPromptResid()),
												result.size()), fragmentType.getPromptViewResid());
							}

						}
						if (list != null) {
							// Type 0 replaces the content, while type 1 puts the new items in
							// front of those already present.
							if (reqType == 0) {
								initList();
							}
							if (fragmentType == FRAGMENT_TYPE.TYPE_TRACK_RECORD) {
								// Inserting at 1 keeps the placeholder at index 0.
								list.addAll(1, result);
							} else {
								list.addAll(0, result);
							}
							mAdapter.notifyDataSetChanged();
						}
					} else {
						if (list != null) {
							list.addAll(result);
						}
						mAdapter.setLoading(false);
					}
					// For example, if getDataMaxCounts is 20, a page of 20 turns auto-loading on
					// and a page of 15 does not.
					if (result.size() >= fragmentType.getDataMaxCounts()) {
						mAdapter.setAutoLoading(true);
					} else {
						if (reqType == 0 || reqType == 1) {
							mAdapter.notifyDataSetChanged();
						}
					}
					// When the last visible row reaches the adapter's last position, the bottom
					// view is hidden.
					if (mListView.getLastItemIndex() >= mAdapter.getCount() - 1) {
						if (mListView.getBottomView() != null) {
							mListView.getBottomView().setVisibility(View.GONE);
						}
					}
				}
			}
		}

		private List<T> queryDataFromNet() {
			List<T> tempList = null;
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			if (mLoginInfo != null && userInfo != null) {
				Map<String, String> netParamsMap = new HashMap<String, String>();
				netParamsMap.put("sid", Long.toString(userInfo.getSid()));
				reqType = putExtraNetParams(reqType, netParamsMap);
				String[] results = NetUtils.postRequest(activity.getApplicationContext(),
						fragmentType.getUrlResid(), netParamsMap);
				// "1001" is the only code treated as success. results[1] then holds the JSON
				// payload, and otherwise the error message.
				if ("1001".equals(results[0])) {
					tempList = parseData(results[1]);
					if ((reqType == 1 || reqType == 0) && tempList != null
							&& tempList.size() > 0) {
						// The cache is written only on the first round and only for non-empty
						// refresh results.
						if (isStart && getTableName() != null) {
							FLParametersProxyFactory.getProxy().getDatabaseManager()
									.insertJsonData(getTableName(), results[1]);
						}
						// The first item's creation time is stored per type and per user sid.
						switch (fragmentType) {
							case TYPE_NOTIFICATION: {
								new FLUnReadMsgManager().updateNoticetime(userInfo.getSid(),
										Long.toString(tempList.get(0).getCreated_at()));
								break;
							}
							case TYPE_TRACK_RECORD: {
								new FLUnReadMsgManager().updateGrowtime(userInfo.getSid(),
										Long.toString(tempList.get(0).getCreated_at()));
								break;
							}
							case TYPE_LEARNING_WEEKLY: {
								new FLUnReadMsgManager().updateWeeklytime(userInfo.getSid(),
										Long.toString(tempList.get(0).getCreated_at()));
								break;
							}
							default:
								break;
						}
					}
				} else {
					if (!StringUtils.isEmpty(results[1])) {
						errorMsg = results[1];
						// A message containing this text is treated as an empty result. On the
						// first refresh the cached rows are deleted, and the empty list leads
						// onPostExecute to its no-data branch.
						if (results[1].contains("没有")) {
							if ((reqType == 1 || reqType == 0) && isStart
									&& getTableName() != null) {
								FLParametersProxyFactory.getProxy().getDatabaseManager()
										.deleteJsonDataByBid(getTableName());
							}
							tempList = new ArrayList<T>();
						} else {
							// Other errors show a toast only after the first load. On the first
							// load, errorMsg goes to the prompt instead.
							if (!isStart) {
								if (fragmentType.getPromptViewResid() == 0) {
									ToastUtils.showShortToastOnUI(activity, results[1]);
								} else {
									ToastUtils.showTextFromTopOnUI(activity, results[1],
											fragmentType.getPromptViewResid());
								}
							}
						}
					}
				}
				// Cleared after any reply, so the cache-first display, cache writes and cache
				// deletes each happen only on the first round.
				isStart = false;
			} else {
				// With no login or user info, a toast is shown and null is returned, which sends
				// onPostExecute into its failure branch.
				if (fragmentType.getPromptViewResid() == 0) {
					ToastUtils.showShortToastOnUI(activity, R.string.prompt_login_null);
				} else {
					ToastUtils.showTextFromTopOnUI(activity, R.string.prompt_login_null,
							fragmentType.getPromptViewResid());
				}
			}
			return tempList;
		}

	};
}
