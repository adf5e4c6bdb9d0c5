/*
 * Shows the user's collected picture books in a pull-to-refresh list, opens a book's details on
 * tap and removes a book from the collection after a confirmed long press. onCreateView starts a
 * full load. Pulling down then asks for newer books using the first row's created_at, and pulling
 * up asks for older ones using the last row's. Every task posts in doInBackground and changes the
 * list, the adapter and the count label only in onPostExecute, pointing adapter.list at the
 * fragment's list each time. A removal changes the list only after the server reply carries the
 * success status.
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
import cn.galvetor.parent.jewelbox.activity.JewelBoxBookDetailsActivity;
import cn.galvetor.parent.jewelbox.adapter.JewelBoxBookCollectAdapter;
import cn.galvetor.parent.jewelbox.bean.JewelBoxBookGridBean;
import cn.galvetor.parent.jewelbox.tool.PullToRefreshView;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class JewelBoxBookCollectFragment extends Fragment implements
		AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	private ListView mListView;
	/**
	 * First row is the newest and last row the oldest, which the up and down tasks rely on for
	 * refreshTime; null until the first successful load.
	 */
	private List<JewelBoxBookGridBean> list;
	/**
	 * Shows the book count followed by 本 after every load, refresh or removal.
	 */
	private TextView collectCounts;
	private int index;
	private TextView playAll;
	private JewelBoxBookCollectAdapter adapter;
	PullToRefreshView mPullToRefreshView;
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jewelbox_collect, container,false);
		// The adapter is attached to mListView only in this task's onPostExecute, so the list
		// stays blank until a load succeeds.
		new JewelBoxSongCollectFragmentTask().execute();
		
		playAll = (TextView)view.findViewById(R.id.play_all);
		playAll.setText("全部绘本");
		
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view_collect);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		mListView = (ListView) view.findViewById(R.id.swipemenulistview_collect);
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mListView.setSelector(R.color.transparent);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
		
		collectCounts = (TextView)view.findViewById(R.id.collect_counts);
		
		// The list is still null here; every task assigns adapter.list before notifying the
		// adapter.
		adapter = new JewelBoxBookCollectAdapter(list, getActivity().getApplicationContext());
		
		return view;
		
	}
	
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		// After 500 ms an unloaded or empty list gets a full load and a loaded one asks only for
		// newer books; the header is marked complete at once, without waiting for the task.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(list==null || list.isEmpty()){
					new JewelBoxSongCollectFragmentTask().execute();
				}else{
					new UpJewelBoxSongCollectFragmentTask().execute();
				}
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 500);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The down task reads the last row's created_at, so it starts only when at least
				// one book is loaded; otherwise a toast asks for a pull-down.
				if(list==null || list.isEmpty()){
					ToastUtils.showShortToast("下拉获取数据~");
				}else{
					new DownJewelBoxSongCollectFragmentTask().execute();
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 500);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		
		// Copies the tapped book's id, title, author, picture, view count and content_imgs into
		// extras for the details activity.
		Intent intent = new Intent();
		intent.setClass(getActivity(), JewelBoxBookDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("detailsId", list.get(position).getId());
		bundle.putString("detailsTitle", list.get(position).getTitle());
		bundle.putString("detailsAuthor", list.get(position).getAuthor());
		bundle.putString("detailsPic", list.get(position).getPic());
		bundle.putInt("detailsViews", list.get(position).getViews());
		bundle.putString("content_imgs", list.get(position).getContent_imgs());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,long id) {
		
		// index is read by the dialog, and CollectRemoveTask takes its book when created.
		index = position;
		
		dialog();
		
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}
	
	private void dialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
	    builder.setMessage("确认取消收藏吗？");
	    builder.setTitle("提示");
	    builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// Creating the task fixes the book at list[index], the row last long-pressed; the
		    	// toast appears right away, before the server replies.
		    	new CollectRemoveTask().execute();
		    	Toast.makeText(getActivity(), list.get(index).getTitle()+"移出收藏夹"+index, Toast.LENGTH_SHORT).show();
		    }
	    });
	    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		      dialog.dismiss();
		    }
	    });
	    builder.create().show();
	}


	/**
	* 取消收藏
	*/
	private class CollectRemoveTask extends BaseTask<String, Void, String> {
		// The book confirmed in the dialog, taken when the task is created.
		private final JewelBoxBookGridBean book = list.get(index);

		@Override
		protected String doInBackground(String... urls) {
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			String [] response = null;
			// Without both login and user info no request is sent and null is returned, which
			// onPostExecute treats as a failed removal.
			if(loginInfo!=null && userInfo!=null){
				Map<String, String> netParams = new HashMap<String, String>();
				netParams.put("id", String.valueOf(book.getId()));
				netParams.put("type", "0");
				response = NetUtils.postRequest(getActivity().getApplicationContext(), R.string.url_jewelboxbook_iscollect, netParams);
			}
			// Only the status string in the first element is passed on.
			return response==null?null:response[0];
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// The row is removed only once the server has removed the book.
			if ("1001".equals(response)) {
				// Removes the captured bean itself rather than a position, so the book confirmed
				// in the dialog is the one dropped.
				list.remove(book);
				adapter.list = list;
				adapter.notifyDataSetChanged();
				collectCounts.setText(String.valueOf(list.size())+"本");
			}
			
		}
	}

	/**
	* 刷新收藏列表
	*/
	private class JewelBoxSongCollectFragmentTask extends
			BaseTask<String, Void, List<JewelBoxBookGridBean>> {

		@Override
		protected List<JewelBoxBookGridBean> doInBackground(String... urls) {
			
			Map<String, String> netParams = new HashMap<String, String>();
			
			// An empty parameter map marks the full load, unlike the up and down tasks, which send
			// type and refreshTime.
			String[] response = NetUtils.postRequest(getActivity().getApplicationContext(),R.string.url_book_jewelboxcollect, netParams);

			// This local list shadows the fragment's field, which is therefore reached through
			// JewelBoxBookCollectFragment.this in onPostExecute.
			List<JewelBoxBookGridBean> list=null;
			// Only status 1001 leads to parsing response[1]; any other status yields null.
			if ("1001".equals(response[0])) {
				list = JsonUtils.parseDataToList(response[1], JewelBoxBookGridBean.class);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<JewelBoxBookGridBean> list) {
			super.onPostExecute(list);
			if (list != null) {
				adapter.list = list;
				JewelBoxBookCollectFragment.this.list = list;
				// setAdapter runs on each successful full load, including one started by a
				// pull-down on an empty list.
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				collectCounts.setText(String.valueOf(JewelBoxBookCollectFragment.this.list.size())+"本");
			} else {
				// A failed load leaves the list and adapter as they were and shows a zero count.
				collectCounts.setText("0本");
			}
		}
	}
	
	
	/**
	* 加载更早的收藏（type=down）
	*/
	private class DownJewelBoxSongCollectFragmentTask extends
			BaseTask<String, Void, List<JewelBoxBookGridBean>> {

		@Override
		protected List<JewelBoxBookGridBean> doInBackground(String... urls) {
			
			// Runs only after onFooterRefresh has checked the list is non-empty, and reads the
			// list from the background thread.
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("type", "down");
			netParams.put("refreshTime", String.valueOf(list.get(list.size()-1).getCreated_at()));//当前最旧的收藏创建时间
			String[] response = NetUtils.postRequest(getActivity().getApplicationContext(),R.string.url_book_jewelboxcollect, netParams);

			List<JewelBoxBookGridBean> list=null;
			if ("1001".equals(response[0])) {
				list = JsonUtils.parseDataToList(response[1], JewelBoxBookGridBean.class);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<JewelBoxBookGridBean> list) {
			super.onPostExecute(list);
			if (list != null && !list.isEmpty()) {
				
				// Older books are appended, keeping newest-first order; e.g. shown [A, B] plus
				// returned [C] gives [A, B, C].
				JewelBoxBookCollectFragment.this.list.addAll(list);
				adapter.list = JewelBoxBookCollectFragment.this.list;
				adapter.notifyDataSetChanged();
				collectCounts.setText(String.valueOf(JewelBoxBookCollectFragment.this.list.size())+"本");
			} else {
				
				// With nothing older the list is kept, the count is shown again and the
				// loading_no_more message is toasted.
				adapter.list = JewelBoxBookCollectFragment.this.list;
				adapter.notifyDataSetChanged();
				collectCounts.setText(String.valueOf(JewelBoxBookCollectFragment.this.list.size())+"本");
				Toast mToast = Toast.makeText(getActivity(), getActivity().getApplicationContext().getResources().getString(R.string.loading_no_more), Toast.LENGTH_SHORT);
				mToast.show();
			}
		}
	}

	
	/**
	* 获取更新的收藏（type=up）
	*/
	private class UpJewelBoxSongCollectFragmentTask extends
			BaseTask<String, Void, List<JewelBoxBookGridBean>> {

		@Override
		protected List<JewelBoxBookGridBean> doInBackground(String... urls) {
			
			// Runs only after onHeaderRefresh has found the list non-empty, since list.get(0) is
			// read below.
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("type", "up");
			netParams.put("refreshTime", String.valueOf(list.get(0).getCreated_at()));//当前最新的收藏创建时间
			String[] response = NetUtils.postRequest(getActivity().getApplicationContext(),R.string.url_book_jewelboxcollect, netParams);

			List<JewelBoxBookGridBean> list=null;
			if ("1001".equals(response[0])) {
				list = JsonUtils.parseDataToList(response[1], JewelBoxBookGridBean.class);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<JewelBoxBookGridBean> list) {
			super.onPostExecute(list);
			if (list != null && !list.isEmpty()) {
				
				// The newer books go in front of those already shown.
				list.addAll(JewelBoxBookCollectFragment.this.list);
				// The fragment now holds the returned list object; e.g. returned [C, D] and shown
				// [A, B] give [C, D, A, B].
				JewelBoxBookCollectFragment.this.list = list;
				adapter.list = JewelBoxBookCollectFragment.this.list;
				adapter.notifyDataSetChanged();
				collectCounts.setText(String.valueOf(JewelBoxBookCollectFragment.this.list.size())+"本");
			} else {
				
				// With nothing newer the list is unchanged and the loading_already_new message is
				// toasted.
				adapter.list = JewelBoxBookCollectFragment.this.list;
				adapter.notifyDataSetChanged();
				collectCounts.setText(String.valueOf(JewelBoxBookCollectFragment.this.list.size())+"本");
				Toast mToast = Toast.makeText(getActivity(), getActivity().getApplicationContext().getResources().getString(R.string.loading_already_new), Toast.LENGTH_SHORT);
				mToast.show();
			}
		}
	}
}
