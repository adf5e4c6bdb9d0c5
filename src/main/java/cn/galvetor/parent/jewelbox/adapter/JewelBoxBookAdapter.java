/*
 * Binds a list of book grid items to grid cells. Each cell shows a cover fetched through Volley's
 * ImageLoader backed by a BitmapCache, a title, a view count and a collect toggle. getView
 * recycles cells through a holder stored as the view tag and cancels any cover request the cell
 * still has pending before it starts a new one. The collect button flips the item's flag locally
 * and redraws the grid. It then starts a background task that posts the item id with type "1" to
 * collect or "0" to remove. Either task sends nothing when the account has no login or user info.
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
import cn.galvetor.parent.jewelbox.bean.JewelBoxBookGridBean;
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

public class JewelBoxBookAdapter extends BaseAdapter {
    /**
     * Public, and read on every call, so callers can change it and then call notifyDataSetChanged.
     * A null list makes getCount throw.
     */
    public List<JewelBoxBookGridBean> list;// 数据源
    private Context context;
    /**
     * Overwritten on every getView, so it only ever holds the holder of the cell bound last.
     */
    private JewelBoxGridHolder holder;
    private ImageLoader mImageLoader;
    private RequestQueue mQueue;
    private int mPosition;
    public JewelBoxBookAdapter(List<JewelBoxBookGridBean> list,
                               Context context) {
        super();
        this.list = list;
        this.context = context;
        // One request queue per adapter instance. The ImageLoader looks in the BitmapCache before
        // it issues a network request, so a cover already fetched is not downloaded again.
        mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    /**
     * 告诉系统列表项的个数
     */
    @Override
    public int getCount() {
        // An empty list gives an empty grid.
        return list.size();
    }

    /**
     * 返回索引
     */
    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the bean, so code that calls getItem gets an index and
        // must use list.get to reach the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when no recycled view is offered. Otherwise its views come
        // from the tag, without another findViewById.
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
            convertView.setTag(holder);
        } else {
            holder = (JewelBoxGridHolder) convertView.getTag();
        }
        // The placeholder and the error image are the same drawable, so a failed load leaves the
        // waiting image in place.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.jewelbox_gridview_items_bg,
                R.drawable.jewelbox_wait, R.drawable.jewelbox_wait);
        String url = list.get(position).getPic();
        // A reused cell drops the cover it asked for before.
        if (holder.cover != null) {
            holder.cover.cancelRequest();
        }
        // The container is kept so that the next bind of this cell can cancel it. When the bitmap
        // is already cached, Volley hands it to the listener at once.
        holder.cover = mImageLoader.get(url, listener);
        // A null title throws here.
        holder.title.setText(list.get(position).getTitle().toString());
        holder.views.setText(String.valueOf(list.get(position).getViews()));
        // An alpha of 100 out of 255 makes the count's background about 39% opaque.
        holder.views.getBackground().setAlpha(100);//(0-255)透明度
        // Only a value of 1 counts as collected; any other value shows the not-collected icon.
        if(list.get(position).getHaveCollect()==1){
            holder.haveCollect.setBackgroundResource(R.drawable.slave_true);
        }else{
            holder.haveCollect.setBackgroundResource(R.drawable.slave_flase);
        }

        /**
         * 收藏按钮监听
         */
        holder.haveCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.haveCollect://收藏
                        mPosition= position;
                        // The current flag picks the action. A collected item is removed; anything
                        // else is collected.
                        if(list.get(position).getHaveCollect()==1){
                            // The flag is changed locally without waiting for the server. The
                            // task's result is not examined.
                            new RemoveCollectTask().execute(String.valueOf(list.get(position).getId()));
                            list.get(position).setHaveCollect(0);
                            // Redraws the grid so the icon matches the new flag.
                            notifyDataSetChanged();
                            Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
                        }else{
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
     * Posts a collect request for one id, with type "1", to url_jewelboxbook_iscollect.
     */
    private class IsCollectTask extends BaseTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Both account objects must be present, or no request is sent and the task returns
            // null.
            LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
            UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
            String response = null;
            if (loginInfo != null && userInfo != null) {
                Map<String, String> netParams = new HashMap<String, String>();
                netParams.put("id", params[0]);
                netParams.put("type","1");
                // The URL is passed as a string resource id, and the first element of the returned
                // array is taken as the response.
                response = NetUtils.postRequest(context, R.string.url_jewelboxbook_iscollect, netParams)[0];
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // The response is not acted on.
            super.onPostExecute(result);
        }

    }
    /**
     * Same request as IsCollectTask, to the same URL, but with type "0" to remove the item from
     * the collection.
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
                response = NetUtils.postRequest(context, R.string.url_jewelboxbook_iscollect, netParams)[0];
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }
}
