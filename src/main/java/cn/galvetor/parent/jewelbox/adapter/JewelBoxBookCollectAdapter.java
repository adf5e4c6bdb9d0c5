/*
 * Binds the user's collected stories to list rows showing a 1-based rank, the title and the
 * author. Rows are recycled through a JewelBoxSwipeHolder kept in the view tag. No images are
 * loaded and no clicks are handled here.
 */
package cn.galvetor.parent.jewelbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.jewelbox.bean.JewelBoxBookGridBean;
import cn.galvetor.parent.jewelbox.holder.JewelBoxSwipeHolder;

import java.util.List;

/**
 * 我的故事收藏adapter
 */
public class JewelBoxBookCollectAdapter extends BaseAdapter {
    /**
     * Public, so the owner can swap contents and then call notifyDataSetChanged. getCount reads
     * its size on every layout pass.
     */
    public List<JewelBoxBookGridBean> list;// 数据源
    private Context context;
    private JewelBoxSwipeHolder holder;
    private int flagDownload=0;
    public JewelBoxBookCollectAdapter(List<JewelBoxBookGridBean> list,
                                  Context context) {
        super();
        this.list = list;
        this.context = context;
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
        // The id is the position, so it is not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            holder = new JewelBoxSwipeHolder();
            convertView = View.inflate(parent.getContext(),
                    R.layout.fragment_jewelbox_collect_items, null);
            holder.jewel_collect_is_download = (ImageView) convertView
                    .findViewById(R.id.jewel_collect_is_download);
            holder.jewel_collect_position = (TextView) convertView
                    .findViewById(R.id.jewel_collect_position);
            holder.jewel_collect_musicname = (TextView) convertView
                    .findViewById(R.id.jewel_collect_musicname);
            holder.jewel_collect_musicauthor = (TextView) convertView
                    .findViewById(R.id.jewel_collect_musicauthor);
            convertView.setTag(holder);
        } else {
            holder = (JewelBoxSwipeHolder) convertView.getTag();
        }
        // The rank is one-based: position 0 shows "1", position 9 shows "10".
        holder.jewel_collect_position.setText(String.valueOf(position+1));
        // A null title or author throws when toString is called on it.
        holder.jewel_collect_musicname.setText(list.get(position).getTitle()
                .toString());
        holder.jewel_collect_musicauthor.setText(list.get(position)
                .getAuthor().toString());

        return convertView;
    }
}
