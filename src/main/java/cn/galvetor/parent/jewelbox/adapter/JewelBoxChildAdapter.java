/*
 * Binds song grid items to the same cell layout the book grid uses: cover image, title, view count
 * and collect toggle. Covers come through a Volley ImageLoader with a BitmapCache, on a queue
 * built from the application context. Tapping the collect button flips the item's flag locally and
 * redraws the grid. It then starts a task that posts the song id, with type "1" to collect or "0"
 * to remove, to url_jewelbox_is_collect. The tasks send nothing unless both login and user info
 * exist.
 */
package cn.galvetor.parent.jewelbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.parent.R;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.jewelbox.bean.JewelBoxSongGridBean;
import cn.galvetor.parent.jewelbox.holder.JewelBoxGridHolder;
import cn.galvetor.parent.jewelbox.tool.BitmapCache;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.NetUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JewelBoxChildAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Public data source, read by index on every bind and in every click.
	 */
	public List<JewelBoxSongGridBean> list;
	/**
	 * Reassigned on every getView, so it refers only to the cell bound last.
	 */
	private JewelBoxGridHolder holder;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private int mPosition;

	public JewelBoxChildAdapter(List<JewelBoxSongGridBean> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		// The queue is built on the application context, not the context that was passed in.
		mQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	/**
	 * 告诉系统列表项的个数
	 * */
	@Override
	public int getCount() {
		// An empty list gives an empty grid; a null list throws.
		return list.size();
	}

	/**
	 * 返回索引
	 * */
	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates the cell only when no recycled view is offered; otherwise the holder comes from
		// the tag.
		if (convertView == null) {
			holder = new JewelBoxGridHolder();
			convertView = View.inflate(parent.getContext(), R.layout.fragment_jewelbox_left_items, null);
			holder.jewelbox_gridview_items_bg = (ImageView) convertView.findViewById(R.id.jewelbox_gridview_items_bg);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.haveCollect = (ImageView) convertView.findViewById(R.id.haveCollect);
			holder.views = (TextView) convertView.findViewById(R.id.views);
			convertView.setTag(holder);
		} else {
			holder = (JewelBoxGridHolder) convertView.getTag();
		}
		// The same drawable is used while loading and on failure.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.jewelbox_gridview_items_bg, R.drawable.jewelbox_wait, R.drawable.jewelbox_wait);
		String url = list.get(position).getPic();
		// The returned request container is not kept here.
		mImageLoader.get(url, listener);
		holder.title.setText(list.get(position).getTitle().toString());
		holder.views.setText(String.valueOf(list.get(position).getViews()));
		// An alpha of 100 out of 255 leaves the count background about 39% opaque.
		holder.views.getBackground().setAlpha(100);// (0-255)透明度
		// Only 1 shows the collected icon.
		if (list.get(position).getHaveCollect() == 1) {
			holder.haveCollect.setBackgroundResource(R.drawable.slave_true);
		} else {
			holder.haveCollect.setBackgroundResource(R.drawable.slave_flase);
		}

		/**
		 * 收藏按钮监听
		 * */
		holder.haveCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.haveCollect:// 收藏
					// Each task is handed this row's id.
					mPosition = position;
					// A collected item is removed; any other flag value leads to collecting it.
					if (list.get(position).getHaveCollect() == 1) {
						new RemoveCollectTask().execute(String.valueOf(list.get(position).getId()));
						// The redraw runs after this handler returns, and by then the flag below
						// has already changed.
						notifyDataSetChanged();
						list.get(position).setHaveCollect(0);
						Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
					} else {
						// The local flag is set without waiting for the server's answer.
						new IsCollectTask().execute(String.valueOf(list.get(position).getId()));
						notifyDataSetChanged();
						list.get(position).setHaveCollect(1);
						Toast.makeText(context, "已收藏", Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
				}
			}
		});
		return convertView;
	}

	/**
	 * Sends one collect request, with type "1", for the id it is given.
	 */
	private class IsCollectTask extends BaseTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			String response = null;
			// Without both login and user info, nothing is posted and null is returned.
			if (loginInfo != null && userInfo != null) {
				Map<String, String> netParams = new HashMap<String, String>();
				netParams.put("id", params[0]);
				netParams.put("type", "1");
				// The URL comes from a string resource id, and only the first element of the
				// returned array is kept.
				response = NetUtils.postRequest(context, R.string.url_jewelbox_is_collect, netParams)[0];
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Same as IsCollectTask, but type "0" asks to remove the song from the collection.
	 */
	private class RemoveCollectTask extends BaseTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			String response = null;
			if (loginInfo != null && userInfo != null) {
				Map<String, String> netParams = new HashMap<String, String>();
				netParams.put("id", params[0]);
				netParams.put("type", "0");
				response = NetUtils.postRequest(context, R.string.url_jewelbox_is_collect, netParams)[0];
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// The result is not used.
			super.onPostExecute(result);
		}

	}
}
