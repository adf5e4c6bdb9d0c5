/*
 * Binds cloud-list beans to rows showing each poster's avatar, English name, post content and a
 * relative posting time. getView reuses rows through a holder kept in the view's tag and sets
 * every text field on each call, so recycled rows never show text from their previous item.
 * Avatars come from a Volley ImageLoader that the constructor builds over its own request queue,
 * with BitmapCache as its image cache.
 */
package cn.galvetor.parent.jewelbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.jewelbox.bean.JewelBoxCloudListDetailBean;
import cn.galvetor.parent.jewelbox.holder.JewelBoxCloudListHolder;
import cn.galvetor.parent.jewelbox.tool.BitmapCache;
import cn.galvetor.parent.utils.DateTimeUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.Date;
import java.util.List;

public class JewelBoxCloudListDetailAdapter extends BaseAdapter {
	
	/**
	 * Public so callers can swap in another list; getCount and getView read it on every call.
	 */
	public List<JewelBoxCloudListDetailBean> list;
	private Context context;
	/**
	 * Points at the holder of the row being bound and is reassigned at the start of every getView.
	 */
	private JewelBoxCloudListHolder holder;

	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	
	
	public JewelBoxCloudListDetailAdapter(List<JewelBoxCloudListDetailBean> list,Context context) {
		this.list = list;
		this.context = context;
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());

	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the bean, so row data is read through list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no row to recycle, the layout is inflated once and its four views are cached in a
		// holder stored as the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new JewelBoxCloudListHolder();
			convertView = View.inflate(parent.getContext(), R.layout.fragment_jewelbox_cloud_list_items, null);
			holder.userAvator = (ImageView) convertView.findViewById(R.id.cloud_list_image);
			holder.content = (TextView)convertView.findViewById(R.id.cloud_list_content);
			holder.userName = (TextView)convertView.findViewById(R.id.cloud_list_en_name);
			holder.createdAt = (TextView)convertView.findViewById(R.id.cloud_list_created_at);
			convertView.setTag(holder);
		}else{
			holder = (JewelBoxCloudListHolder) convertView.getTag();
		}
		
		// A null URL sets the placeholder directly; otherwise the loader uses the same placeholder
		// as both its default and its error image.
		if (list.get(position).getUser().getAvator() != null) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.userAvator,
					R.drawable.jewelbox_wait, R.drawable.jewelbox_wait);
			String url = list.get(position).getUser().getAvator();
			mImageLoader.get(url, listener);
		} else {
			holder.userAvator.setImageResource(R.drawable.jewelbox_wait);
		}
		
		if (list.get(position).getContent() != null) {
			holder.content.setText(list.get(position).getContent().toString());
		} else {
			holder.content.setText("");
		}
		
		if (list.get(position).getUser().getEn_name() != null) {
			holder.userName.setText(list.get(position).getUser().getEn_name().toString());
		} else {
			holder.userName.setText("");
		}
		
		// created_at 为秒级时间戳
		if ((list.get(position).getCreated_at())!= 0) {
			// Multiplying by 1000L turns seconds into the milliseconds Date expects and keeps the
			// product a long, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms; a zero time
			// leaves the label blank.
			holder.createdAt.setText(DateTimeUtil.friendly_time(new Date(list.get(position).getCreated_at()*1000L)).toString());
		}else{
			holder.createdAt.setText("");
		}
		
		return convertView;
	}

}
