/*
 * Renders a story ranking list. Each row shows its rank number, a colored marker and rank text in
 * one of four colors (first, second, third, everyone else). Rows also alternate between two
 * backgrounds and show the author's English name and the school name. Rows are recycled through a
 * holder in the view tag, and every field is set on each bind so that no recycled row keeps
 * another row's look.
 */
package cn.galvetor.parent.jewelbox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.jewelbox.bean.JewelBoxBookDetailListviewBean;
import cn.galvetor.parent.jewelbox.holder.JewelBoxBookDetailsHolder;

import java.util.List;

/**
 * 故事排行listview
 */
public class JewelBoxBookDetailListviewAdapter extends BaseAdapter {
    /**
     * Public data source. getView reads the user and school of each bean.
     */
    public List<JewelBoxBookDetailListviewBean> list;// 数据源
    private Context context;
    private JewelBoxBookDetailsHolder holder;
    private int flag=0;
    public JewelBoxBookDetailListviewAdapter(List<JewelBoxBookDetailListviewBean> list,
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
        return position;
    }

    /**
     * Silences the lint check about color resource ids. The text colors are resolved through
     * getResources().getColor.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when no recycled row is offered. Otherwise the holder is read back from the
        // tag.
        if (convertView == null) {
            holder = new JewelBoxBookDetailsHolder();
            convertView = View.inflate(parent.getContext(),
                    R.layout.fragment_jewelbox_bookdetails_items, null);
            holder.detailsUp= (RelativeLayout) convertView
                    .findViewById(R.id.up);
            holder.detailsDiff = (ImageView) convertView
                    .findViewById(R.id.details_diff);
            holder.detailsTitle = (TextView) convertView.findViewById(R.id.detailsTitle);
            holder.detailsAuthor = (TextView) convertView
                    .findViewById(R.id.detailsAuthor);
            holder.detailsSchool = (TextView) convertView.findViewById(R.id.detailsSchool);
            holder.detailsShow = (ImageView) convertView
                    .findViewById(R.id.detailsShow);
            holder.detailsDownload = (RelativeLayout) convertView
                    .findViewById(R.id.detailsDownload);
            holder.detailsWatch=(RelativeLayout) convertView.findViewById(R.id.detailsWatch);
            holder.view_all=(LinearLayout)convertView.findViewById(R.id.view_all);
            convertView.setTag(holder);
        } else {
            holder = (JewelBoxBookDetailsHolder) convertView.getTag();
        }
        // The "view all" section is hidden on every row, recycled ones included.
        holder.view_all.setVisibility(View.GONE);
        //前三名各用一种颜色，其余用同一种颜色
        if(position == 0){
            holder.detailsDiff.setBackgroundResource(R.color.details_diff_first);
            // detailsTitle holds the rank number, not a story title.
            holder.detailsTitle.setText(String.valueOf(position+1));
            holder.detailsTitle.setTextColor(context.getResources().getColor(R.color.details_diff_first));
        }else if(position == 1){
            holder.detailsDiff.setBackgroundResource(R.color.details_diff_second);
            holder.detailsTitle.setText(String.valueOf(position+1));
            holder.detailsTitle.setTextColor(context.getResources().getColor(R.color.details_diff_second));
        }else if(position == 2){
            holder.detailsDiff.setBackgroundResource(R.color.details_diff_third);
            holder.detailsTitle.setText(String.valueOf(position+1));
            holder.detailsTitle.setTextColor(context.getResources().getColor(R.color.details_diff_third));
        }else{
            holder.detailsDiff.setBackgroundResource(R.color.details_diff_others);
            holder.detailsTitle.setText(String.valueOf(position+1));
            holder.detailsTitle.setTextColor(context.getResources().getColor(R.color.details_diff_others));
        }
        //隔行显示颜色
        if(position%2>0){
            holder.detailsUp.setBackgroundResource(R.color.details_bg_second);
        }else{
            holder.detailsUp.setBackgroundResource(R.color.details_bg_first);
        }
        // A null user, school or name anywhere in these chains throws.
        holder.detailsAuthor.setText(list.get(position).getUser().getEn_name().toString());
        holder.detailsSchool.setText(list.get(position).getSchool().getName().toString());

        return convertView;
    }

}
