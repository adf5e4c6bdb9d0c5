/*
 * Displays cloud list items in the same grid cell layout as the book and song grids. Each cell
 * shows a cover loaded through a Volley ImageLoader with a BitmapCache, a title and a view count.
 * The layout's flag marker is always shown, and the collect button is always hidden, so cells here
 * have no collect action.
 */
package cn.galvetor.parent.jewelbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.jewelbox.bean.JewelBoxCloudListGridBean;
import cn.galvetor.parent.jewelbox.holder.JewelBoxGridHolder;
import cn.galvetor.parent.jewelbox.tool.BitmapCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.List;

public class JewelBoxCloudListAdapter extends BaseAdapter {
    /**
     * Public data source. getCount and getView read it on every layout pass.
     */
    public List<JewelBoxCloudListGridBean> list;// 数据源
    private Context context;
    private JewelBoxGridHolder holder;
    private ImageLoader mImageLoader;
    private RequestQueue mQueue;
    public JewelBoxCloudListAdapter(List<JewelBoxCloudListGridBean> list,
                               Context context) {
        super();
        this.list = list;
        this.context = context;
        // One request queue per adapter, built on the context that was passed in.
        mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    /**
     * 告诉系统列表项的个数
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * 返回索引
     */
    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled view; otherwise the holder is reused from the
        // tag.
        if (convertView == null) {
            holder = new JewelBoxGridHolder();
            convertView = View.inflate(parent.getContext(),
                    R.layout.fragment_jewelbox_left_items, null);
            holder.jewelbox_gridview_items_bg = (ImageView) convertView
                    .findViewById(R.id.jewelbox_gridview_items_bg);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.haveCollect = (ImageView) convertView
                    .findViewById(R.id.haveCollect);
            holder.views = (TextView) convertView.findViewById(R.id.views);
            // Of the grid adapters here, only this one looks up the flag marker.
            holder.flag = (ImageView) convertView.findViewById(R.id.jewelbox_flag);
            convertView.setTag(holder);
        } else {
            holder = (JewelBoxGridHolder) convertView.getTag();
        }
        // Set on every bind, so the marker shows even in cells recycled from elsewhere.
        holder.flag.setVisibility(View.VISIBLE);
        // The same drawable serves as placeholder and error image.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.jewelbox_gridview_items_bg,
                R.drawable.jewelbox_wait, R.drawable.jewelbox_wait);
        String url = list.get(position).getPic();
        // The cache is checked first, and the request container is not kept.
        mImageLoader.get(url, listener);
        holder.title.setText(list.get(position).getTitle().toString());
        holder.views.setText(String.valueOf(list.get(position).getViews()));
        // An alpha of 100 out of 255 gives about 39% opacity.
        holder.views.getBackground().setAlpha(100);//(0-255)透明度
        // The collect button is hidden on every bind, and no click listener is attached.
        holder.haveCollect.setVisibility(View.GONE);
        return convertView;
    }
}
