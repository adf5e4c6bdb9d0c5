/*
 * Feeds a grid whose cell 0 is a header showing the signed-in user's avatar and name. Each later
 * cell shows one item of gridItemList as a LearningWeekly: its week label, date and comment count.
 * getCount and getItem are overridden to add the header, so cell n maps to gridItemList[n - 1].
 * setLearningWeekly stores the item returned for cell 0 and refreshes the grid. If the account
 * manager has no user info, binding returns no view.
 */
package cn.galvetor.parent.adapter.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.holder.LearningWeeklyHolder;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.bean.AdapterControl;
import cn.galvetor.parent.bean.ICommonList;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class GridItemAdapter extends AutoLoadingListAdapter<LearningWeekly> {
    private View.OnClickListener clickListener;
    private List<ICommonList> gridItemList;
    private LearningWeekly weekly;
    private LoginInfo loginInfo;
    private LearningWeeklyHolder holder;
    private UserInfo userInfo;
    private AdapterControl adapterControl;

    /**
     * The list is kept in gridItemList rather than the inherited list field, and only the
     * overridden count and item methods read it.
     */
    public GridItemAdapter(List<ICommonList> list, AdapterControl adapterControl, LoginInfo mLoginInfo, View.OnClickListener clickListener) {
        this.gridItemList = list;
        this.adapterControl = adapterControl;
        this.clickListener = clickListener;
        this.loginInfo = mLoginInfo;
    }

    @Override
    public int getCount() {
        // One extra cell is counted for the header: 3 items give 4 cells, and a null list gives 0.
        return gridItemList != null ? (gridItemList.size() + 1) : 0;
    }

    @Override
    public Object getItem(int position) {
        // Cell 0 returns the item from setLearningWeekly, which stays null until that method is
        // called.
        return (position == 0) ? weekly : gridItemList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onDestory() {

    }

    public void setLearningWeekly(LearningWeekly _weekly) {
        this.weekly = _weekly;
        notifyDataSetChanged();
    }

    @Override
    public View getMyView(int position, View view, ViewGroup parent) {
        // The user info is read again on every bind, so the header follows account changes after a
        // refresh.
        userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
        LearningWeekly data;
        if (userInfo == null) {
            return null;
        }
        // A fresh holder is only filled when a view is inflated; for a recycled view it is
        // replaced by that view's tag.
        holder = new LearningWeeklyHolder();
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.learning_weekly_item_gridview, null);
            holder.tv_tag = (TextView) view.findViewById(R.id.learning_weekly_item_tv_tag);
            holder.iv_avatar = (ImageView) view.findViewById(R.id.learning_weekly_item_iv_avatarz);
            holder.tv_name = (TextView) view.findViewById(R.id.learning_weekly_item_tv_name);
            holder.tv_date = (TextView) view.findViewById(R.id.learning_weekly_item_tv_date);
            holder.view_comment = view.findViewById(R.id.learning_weekly_item_ll_comment);
            holder.tv_comment = (TextView) view.findViewById(R.id.learning_weekly_item_tv_comment);
            holder.tv_name.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (LearningWeeklyHolder) view.getTag();
        }
        // A recycled view may have been a header cell or an item cell before, so every visibility
        // is set both ways.
        if (position > 0) {
            (holder.tv_tag).setVisibility(View.VISIBLE);
            holder.iv_avatar.setVisibility(View.GONE);
            holder.tv_name.setVisibility(View.GONE);
            holder.view_comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_date.setVisibility(View.VISIBLE);
        } else {
            holder.tv_date.setVisibility(View.GONE);
            holder.tv_tag.setVisibility(View.GONE);
            holder.iv_avatar.setVisibility(View.VISIBLE);
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.view_comment.setVisibility(View.GONE);
            holder.tv_comment.setVisibility(View.GONE);
        }

        if (position == 0) {
            // The header avatar and name are bound only when adapterControl.isShowImg() is true;
            // otherwise the cell keeps whatever it showed before.
            if (adapterControl.isShowImg()) {
                if (!StringUtils.isEmpty(userInfo.getAvator())) {
                    FLParametersProxyFactory.getProxy().getImageManager().displayImage(StringUtils.makeToUpyunKey_thumb(userInfo.getAvator(), "!avatar"), holder.iv_avatar, FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
                } else {
                    FLParametersProxyFactory.getProxy().getImageManager().displayImage("drawable://" + R.drawable.avatar_default_big, holder.iv_avatar, FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
                }
                holder.tv_name.setText(userInfo.getEn_name());
            }

        } else if ((data = (LearningWeekly) gridItemList.get(position - 1)) != null) {
            // The week number is put into the format_weakly_order string resource.
            holder.tv_tag.setText(String.format(parent.getContext().getString(R.string.format_weakly_order), data.getWeek()));
            if (data.getCreated_at() > 0) {
                // Seconds become milliseconds through the long multiply, and are shown with the
                // grid's own friendly format; zero or less clears the date.
                holder.tv_date.setText(DateTimeUtil.friendly_time_gridview(new Date(data.getCreated_at() * 1000L)));
            } else {
                holder.tv_date.setText(null);
            }
            // The comment area carries this cell's LearningWeekly as its tag, so the one shared
            // clickListener can tell from the clicked view which week it belongs to.
            holder.view_comment.setTag(data);
            holder.view_comment.setOnClickListener(clickListener);
            // Counts of zero or below are all shown as "0".
            if (data.getNum() > 0) {
                holder.tv_comment.setText(Integer.toString(data.getNum()));
            } else {
                holder.tv_comment.setText("0");
            }
        }
        return view;
    }
}
