/*
 * Generic list fragment that shows cached JSON first and then refreshes it from the network.
 * onCreateView inflates the shared list layout and records the fragment type, and the base class
 * then calls initView and fillData. fillData starts QueryDataTask only when the network is up and
 * a login exists. The task shows the loading dialog and displays the cache for getTableName on the
 * UI thread. It then posts the request, keeps the cache in step with the reply, and lets
 * onPostExecute choose between an error prompt, a no-data prompt or a refreshed adapter before it
 * closes the dialog.
 */
package cn.galvetor.parent.ui.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.FLBaseAdapter;
import cn.galvetor.parent.application.FRAGMENT_TYPE;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.ui.IFLListFragment;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 列表数据类型基类，实现了IFLListFragment接口，使用了JSON缓存，数据加载类型使用泛型
 * 
 * @see IFLListFragment
 * @see #initView()
 * @see JsonUtils
 * @see FLBaseAdapter
 * 
 */
public abstract class FLListFragment<T> extends FLFragment implements
		IFLListFragment<T> {

	protected List<T> list = new ArrayList<T>();

	protected FLBaseAdapter<T> mAdapter;
	protected ListView mListView;
	/**
	 * Supplies the prompt, URL, no-data and prompt-view resource ids used below.
	 */
	private FRAGMENT_TYPE fragment_LIST;
	/**
	 * This field hides the inherited tv_prompt; the methods here use this one, while
	 * initPromptView fills the base class's field.
	 */
	private TextView tv_prompt;
	private ImageView iv_view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment_LIST = getFragmentType();
		// With a null parent the inflater ignores the root's layout params from the container.
		return inflater.inflate(R.layout.common_view_listview, null);
	}

	@Override
	public void onDestroyView() {
		if (list != null) {
			list.clear();
		}
		// The next view gets a new adapter.
		mAdapter = null;
		super.onDestroyView();
	}

	/**
	 * 初始化视图
	 */
	@Override
	public void initView() {
		// Looked up in the activity's layout, not the fragment's view, so the host layout must
		// contain this id.
		tv_prompt = (TextView) activity
				.findViewById(R.id.common_view_tv_prompt);
		if (tv_prompt.getVisibility() == View.VISIBLE) {
			tv_prompt.setVisibility(View.GONE);
		}
		// getView() is set here because the base class calls initView from onActivityCreated,
		// after onCreateView has returned the view.
		iv_view = (ImageView) getView().findViewById(R.id.iv_view);
		iv_view.setVisibility(View.VISIBLE);
		mListView = (ListView) getView().findViewById(R.id.common_view_lv);
	}

	/**
	 * 填充数据
	 */
	@Override
	public void fillData() {
		// Without a network only a toast appears; no task runs and the prompt is left as it was.
		if (!NetUtils.checkNetwork(getActivity())) {
			ToastUtils.showShortToast(R.string.network_error);
		} else {
			if (FLParametersProxyFactory.getProxy().getAccountManager()
					.getLoginInfo() != null) {
				new QueryDataTask().start();
			} else {
				// Without a login the type's prompt text is shown instead of loading anything.
				tv_prompt.setText(fragment_LIST.getPromptResid());
				if (tv_prompt.getVisibility() == View.GONE) {
					tv_prompt.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * 请求数据异步任务类
	 * 
	 * @see BaseTask
	 * 
	 */
	private class QueryDataTask extends BaseTask<Void, Void, List<T>> {
		private String errorMsg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opened here is closed at the end of onPostExecute on every path.
			mLoadDialogManager.showLoadDialog();
		}

		@Override
		protected List<T> doInBackground(Void... params) {
			String json = FLParametersProxyFactory.getProxy()
					.getDatabaseManager().queryJsonDataByBid(getTableName());
			if (!StringUtils.isEmpty(json)) {
				list = new ArrayList<T>();
				List<T> localList = JsonUtils
						.parseDataToList(json, getClazz());

				if (localList != null && localList.size() > 0) {
					list.add(localList.get(0));
					list.add(localList.get(0));
					for (int i = 0; i < localList.size(); i++) {
						list.add(localList.get(i));
					}
					// doInBackground runs off the UI thread, so adapter and ListView work is
					// posted to it.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mAdapter == null) {
								mAdapter = newAdapter();
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
						}
					});

				}
			}
			// results[0] holds a status code and results[1] the payload or a server message.
			String[] results = NetUtils.postRequest(activity,
					getFragmentType().getUrlResid(), getNetParams());

			// On this code the parsed list is returned even when it is empty or null, but only a
			// non-empty reply replaces the cache, so an empty success keeps the old cache.
			if ("1001".equals(results[0])) {
				List<T> list = JsonUtils.parseDataToList(results[1],
						getClazz());
				if (list != null && list.size() > 0) {
					FLParametersProxyFactory.getProxy().getDatabaseManager()
							.insertJsonData(getTableName(), results[1]);
				}
				return list;
			} else {
				if (!StringUtils.isEmpty(results[1])) {
					// A message containing this text counts as "no data": the cache is dropped and
					// an empty list leads to the no-data prompt.
					if (results[1].contains("没有")) {
						FLParametersProxyFactory.getProxy()
								.getDatabaseManager()
								.deleteJsonDataByBid(getTableName());
						return new ArrayList<T>();
					} else {
						errorMsg = results[1];
						// Both toast calls are the OnUI variants because this still runs on the
						// background thread.
						if (fragment_LIST.getPromptViewResid() > 0) {
							ToastUtils.showTextFromTopOnUI(activity,
									results[1],
									fragment_LIST.getPromptViewResid());
						} else {
							ToastUtils.showShortToastOnUI(activity, results[1]);
						}
						// Null marks a failure; errorMsg is set only when the server sent a
						// message.
						return null;
					}

				} else {
					return null;
				}
			}
		}

		@Override
		protected void onPostExecute(List<T> result) {
			super.onPostExecute(result);
			// The prompt appears only when nothing is shown yet, so cached rows stay visible on
			// failure; for example, with five cached rows and a failed request only the toast
			// appears.
			if (result == null) {
				if (mAdapter == null || mAdapter.getCount() == 0) {
					if (!StringUtils.isEmpty(errorMsg)) {
						tv_prompt.setText(errorMsg);

					} else {
						tv_prompt.setText(R.string.loading_fail);

					}
					if (tv_prompt.getVisibility() == View.GONE) {
						tv_prompt.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// An empty result keeps any rows already shown and shows the no-data text only
				// when the list is empty.
				if (result.size() == 0) {
					if (mAdapter == null || mAdapter.getCount() == 0) {
						tv_prompt.setText(fragment_LIST.getNoDataResid());
						if (tv_prompt.getVisibility() == View.GONE) {
							tv_prompt.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// The field starts empty, so the result is always copied here.
					if (list != null) {
						list.clear();
						list.add(result.get(0));
						list.add(result.get(0));
						for (int i = 0; i < result.size(); i++) {
							list.add(result.get(i));
						}
					}

					// 适配器未创建时新建，否则只刷新数据
					if (mAdapter == null) {
						mAdapter = newAdapter();
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			// Reached on every branch, so the dialog never stays open after the task ends.
			mLoadDialogManager.closeLoadDialog();
		}
	}

}
