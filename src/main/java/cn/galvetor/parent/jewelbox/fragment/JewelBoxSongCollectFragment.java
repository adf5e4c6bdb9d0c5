/*
 * Shows the user's collected songs in a pull-to-refresh list that background tasks fill from the
 * collection URL. One task loads the whole collection when the view is created. Pulling the header
 * fetches songs keyed by the created_at of the first row, and pulling the footer fetches songs
 * keyed by the created_at of the last row. All tasks share the list field with the adapter, and a
 * row tap or the play-all label hands that list and a start index to PlayerService's static fields
 * before opening MusicPlayerActivity. A long press asks for confirmation, then a removal task
 * posts the song id and drops the row locally once the server answers 1001.
 */
package cn.galvetor.parent.jewelbox.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.parent.R;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.jewelbox.activity.MusicPlayerActivity;
import cn.galvetor.parent.jewelbox.adapter.JewelBoxSongCollectAdapter;
import cn.galvetor.parent.jewelbox.bean.JewelBoxSongGridBean;
import cn.galvetor.parent.jewelbox.tool.PlayerService;
import cn.galvetor.parent.jewelbox.tool.PullToRefreshView;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class JewelBoxSongCollectFragment extends Fragment implements
		View.OnClickListener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener{
	
	PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private TextView musicCounts,playAll;
	/**
	 * Songs currently shown. It is null until the first full load returns data, then it is
	 * replaced or grown by the load tasks and handed to PlayerService as the play queue.
	 */
	private List<JewelBoxSongGridBean> list;
	/**
	 * Built before any data arrives; only the full-load task sets its list and attaches it to
	 * mListView.
	 */
	private JewelBoxSongCollectAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jewelbox_collect, container, false);
		
		// Starts the full load; its onPostExecute runs on the main thread and fills mListView and
		// musicCounts.
		new JewelBoxSongCollectFragmentTask().execute();
		
		playAll = (TextView) view.findViewById(R.id.play_all);
		playAll.setText("\u64ad\u653e\u5168\u90e8");
		playAll.setOnClickListener(this);
		
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view_collect);
		mListView= (ListView) view.findViewById(R.id.swipemenulistview_collect);
		musicCounts = (TextView) view.findViewById(R.id.collect_counts);
		
		// Removes row dividers and makes the selection highlight transparent.
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mListView.setSelector(R.color.transparent);
		
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		adapter = new JewelBoxSongCollectAdapter(list,getActivity().getApplicationContext());
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		return view;
	}

	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits 500 ms, then asks for newer songs if rows exist and otherwise retries the full
		// load. The header is marked complete as soon as the task is started, not when it
		// finishes.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(list!=null && !list.isEmpty()){
					new UpJewelBoxSongCollectFragmentTask().execute();
				}else{
					new JewelBoxSongCollectFragmentTask().execute();
				}
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 500);

	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With no rows there is no last created_at to page from, so this only shows a toast
		// instead of starting a task.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(list!=null && !list.isEmpty()){
					new DownJewelBoxSongCollectFragmentTask().execute();
				}else {
					ToastUtils.showShortToast("\u4e0b\u62c9\u83b7\u53d6\u6570\u636e~");
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 500);

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// If the tapped song is the one already playing, just open the player screen.
		if(PlayerService.mp3Infos!=null &&
				MusicPlayerActivity.isPlaying &&
				PlayerService.mp3Infos.get(PlayerService.current).getVoice_url().equals(list.get(position).getVoice_url())){
			Intent intent = new Intent();
			intent.setClass(getActivity(), MusicPlayerActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("MSG", 4);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			// The whole shown list becomes the queue, starting at the tapped row; for example,
			// tapping position 3 sets current to 3 and sends MSG 1.
			PlayerService.mp3Infos = list;
			PlayerService.current = position;
			
			Intent intent = new Intent();
			intent.setClass(getActivity(), MusicPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("MSG", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Position of the long-pressed row. The dialog toast reads it, and CollectRemoveTask takes its
	 * song when created.
	 */
	private int index;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		index = position;
		dialog();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("\u786e\u8ba4\u53d6\u6d88\u6536\u85cf\u5417\uff1f");
		builder.setTitle("\u63d0\u793a");
		builder.setPositiveButton("\u786e\u8ba4",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task is created before the toast runs, so it captures the row while
						// that row is still in the list.
						new CollectRemoveTask().execute();
						ToastUtils.showShortToast(list.get(index).getTitle()+"\u5df2\u53d6\u6d88\u6536\u85cf");
					}
				});
		builder.setNegativeButton("\u53d6\u6d88",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_all:
			PlayAll();
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the same queue hand-off as a row tap, but always starts at index 0.
	 */
	private void PlayAll() {
		PlayerService.mp3Infos = list;
		PlayerService.current = 0;
		Intent intent = new Intent();
		intent.setClass(getActivity(), MusicPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("MSG", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Pages using the last row's created_at with type down and appends the results in place. An
	 * empty or failed reply keeps the list and shows the no-more message.
	 */
	private class DownJewelBoxSongCollectFragmentTask extends
			BaseTask<String, Void, List<JewelBoxSongGridBean>> {

		@Override
		protected List<JewelBoxSongGridBean> doInBackground(String... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			// Runs on the background thread; onFooterRefresh starts this task only when list has
			// rows, so the last index exists.
			netParams.put("refreshTime", String.valueOf(list.get(list.size()-1).getCreated_at()));
			netParams.put("type", "down");
			String[] results = NetUtils.postRequest(getActivity()
					.getApplicationContext(), R.string.url_jewelboxcollect,
					netParams);

			List<JewelBoxSongGridBean> JewelBoxSongGridBeanList = null;
			// Only status 1001 in results[0] leads to parsing results[1]; any other code returns
			// null, which onPostExecute handles like an empty reply.
			if ("1001".equals(results[0])) {
				JewelBoxSongGridBeanList = JsonUtils.parseDataToList(
						results[1], JewelBoxSongGridBean.class);
			}
			return JewelBoxSongGridBeanList;
		}

		@Override
		protected void onPostExecute(List<JewelBoxSongGridBean> result) {
			super.onPostExecute(result);
			if(result!=null && !result.isEmpty()){
				// Appending to the same object means a queue already given to PlayerService also
				// sees the added songs.
				list.addAll(result);
				adapter.list = list;
				adapter.notifyDataSetChanged();
				musicCounts.setText(list.size() + "\u9996");
			}else{
				adapter.list = list;
				adapter.notifyDataSetChanged();
				musicCounts.setText(list.size() + "\u9996");
				Toast.makeText(getActivity(), getActivity().getApplicationContext().getResources().getString(R.string.loading_no_more), Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Posts with no paging parameters and replaces list with the whole reply. A null result leaves
	 * list unchanged and sets the count label to zero.
	 */
	private class JewelBoxSongCollectFragmentTask extends
			BaseTask<String, Void, List<JewelBoxSongGridBean>> {

		@Override
		protected List<JewelBoxSongGridBean> doInBackground(String... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			String[] results = NetUtils.postRequest(getActivity()
					.getApplicationContext(), R.string.url_jewelboxcollect,
					netParams);

			List<JewelBoxSongGridBean> JewelBoxSongGridBeanList = null;
			if ("1001".equals(results[0])) {
				JewelBoxSongGridBeanList = JsonUtils.parseDataToList(
						results[1], JewelBoxSongGridBean.class);
			}
			return JewelBoxSongGridBeanList;
		}

		@Override
		protected void onPostExecute(List<JewelBoxSongGridBean> result) {
			super.onPostExecute(result);
			if (result != null) {
				adapter.list = result;
				list = result;
				// This is the only place the adapter is attached, so no rows appear before the
				// first successful full load.
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				musicCounts.setText(result.size() + "\u9996");

			}else{
				musicCounts.setText("0\u9996");
			}

		}
	}
	
	/**
	 * Pages using the first row's created_at with type up. onHeaderRefresh starts this task only
	 * when list has rows.
	 */
	private class UpJewelBoxSongCollectFragmentTask extends
	BaseTask<String, Void, List<JewelBoxSongGridBean>> {

		@Override
		protected List<JewelBoxSongGridBean> doInBackground(String... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("refreshTime", String.valueOf(list.get(0).getCreated_at()));
			netParams.put("type", "up");
			String[] results = NetUtils.postRequest(getActivity()
					.getApplicationContext(), R.string.url_jewelboxcollect,
					netParams);
			
			List<JewelBoxSongGridBean> JewelBoxSongGridBeanList = null;
			if ("1001".equals(results[0])) {
				JewelBoxSongGridBeanList = JsonUtils.parseDataToList(
						results[1], JewelBoxSongGridBean.class);
			}
			return JewelBoxSongGridBeanList;
		}

		@Override
		protected void onPostExecute(List<JewelBoxSongGridBean> result) {
			super.onPostExecute(result);
			if(result!=null && !result.isEmpty()){
				// The newer songs go in front of those already shown, in a new list.
				result.addAll(list);
				// list now refers to a new object, while PlayerService.mp3Infos may still refer to
				// the previous one.
				list = result;
				adapter.list = list;
				adapter.notifyDataSetChanged();
				musicCounts.setText(list.size() + "\u9996");
			}else{
				adapter.list = list;
				adapter.notifyDataSetChanged();
				musicCounts.setText(list.size() + "\u9996");
				Toast.makeText(getActivity(), getActivity().getApplicationContext().getResources().getString(R.string.loading_already_new), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Removes the selected song from the collection.
	 */
	private class CollectRemoveTask extends BaseTask<String, Void, String>{
		// The song confirmed in the dialog, taken when the task is created.
		private final JewelBoxSongGridBean song = list.get(index);

		@Override
		protected String doInBackground(String... params) {
			
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy()
					.getAccountManager().getLoginInfo();
			UserInfo userInfo = FLParametersProxyFactory.getProxy()
					.getAccountManager().getUserInfo();
			
			String result = null;
			// Without login or user info no request is sent, and the null result leaves the list
			// unchanged in onPostExecute.
			if (loginInfo == null || userInfo == null) {
				return result;
			}
			
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("id", String.valueOf(song.getId()));
			netParams.put("type", "0");
			String[] results = NetUtils.postRequest(getActivity()
					.getApplicationContext(), R.string.url_jewelbox_is_collect,
					netParams);
			
			// Only the status code is kept; the response body is not used.
			result = results[0];
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Removes that song, only once the server has removed it.
			if ("1001".equals(result)) {
				// Removes the captured object rather than a position, so rows shifted by other
				// loads meanwhile do not change which song is dropped.
				list.remove(song);
				adapter.list = list;
				adapter.notifyDataSetChanged();
				musicCounts.setText(list.size() + "\u9996");
			}
		}
		
	}
	


}
