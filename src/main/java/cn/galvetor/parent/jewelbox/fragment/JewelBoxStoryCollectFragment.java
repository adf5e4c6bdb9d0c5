/*
 * Shows the user's collected stories in a list with a play-all button, a count label and
 * pull-to-refresh. Server data comes through four inner BaseTask subclasses: the initial load sets
 * `list` and attaches the adapter, the header and footer refreshes add newer or older items, and a
 * removal task deletes one story. Each result handler updates `list`, `adapter.list` and the count
 * label together. Tapping a row or play-all puts `list` and a start position into PlayerService's
 * static fields and opens MusicPlayerActivity. A long press asks for confirmation before removing
 * a story.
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

/**
 * The fragment registers itself as the click, item-click, long-click and both refresh listeners in
 * onCreateView, so each callback below is driven by one widget.
 */
@SuppressLint("NewApi")
public class JewelBoxStoryCollectFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{

    /**
     * 播放全部的文件
     */
    private TextView playAll;
    /**
     * 刷新控件
     */
    PullToRefreshView mPullToRefreshView;
    /**
     * 显示歌曲的数量
     */
    private TextView musicCounts;
    /**
     * 适配器
     */
    private JewelBoxSongCollectAdapter adapter;
    /**
     * Stays null until the first successful load. It is the same object as adapter.list, and it
     * may also be PlayerService.mp3Infos after a tap or play-all. In-place changes made here
     * (remove, addAll) therefore also change the player's queue.
     */
    protected List<JewelBoxSongGridBean> list;
    /**
     * Position of the last long-pressed row. The confirm dialog and CollectRemoveTask read it.
     */
    private int index;
    private ListView mListView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_jewelbox_collect, container, false);

        // 前端获取数据
        new JewelBoxStoryCollectFragmentTask().execute();
        playAll = (TextView) view.findViewById(R.id.play_all);
        playAll.setText("播放全部");
        playAll.setOnClickListener(this);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view_collect);
        musicCounts = (TextView) view.findViewById(R.id.collect_counts);

        // The list view gets no adapter here. setAdapter is only called after the first load
        // returns data, so the list stays blank until then.
        mListView = (ListView) view.findViewById(R.id.swipemenulistview_collect);

        // No divider and a transparent selector, so rows are drawn without separators or a press
        // highlight.
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setSelector(R.color.transparent);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // 创建适配器
        adapter = new JewelBoxSongCollectAdapter(list, getActivity().getApplicationContext());
        // 上拉加载  下拉刷新
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        return view;
    }

    // 下拉刷新
    public void onHeaderRefresh(PullToRefreshView view) {
        // The refresh is delayed by 500 ms. Whichever task runs, the header indicator is dismissed
        // as soon as the task is started, not when its result arrives.
        mPullToRefreshView.postDelayed(new Runnable() {
            public void run() {
                // With nothing loaded yet there is no newest item to give as refreshTime, so the
                // full initial load runs instead of the "up" request.
                if (list == null || list.isEmpty()) {
                    new JewelBoxStoryCollectFragmentTask().execute();
                } else {
                    new UpJewelBoxStoryCollectFragmentTask().execute();
                }

                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 500);
    }

    // 上拉加载
    public void onFooterRefresh(PullToRefreshView view) {
        this.mPullToRefreshView.postDelayed(new Runnable() {
            public void run() {
                // Loading older items needs the oldest loaded item's created_at, so this only runs
                // when the list has at least one element.
                if (list != null && !list.isEmpty()) {
                    new DownJewelBoxStoryCollectFragmentTask().execute();
                } else {
                    ToastUtils.showShortToast("下拉获取数据~");
                }
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The check compares the track at PlayerService.current with the tapped row by voice_url.
        // On a match, the player is reopened with MSG 4 and its queue is left alone. In every
        // other case, including when nothing has played yet, the queue is replaced.
        if (PlayerService.mp3Infos != null && MusicPlayerActivity.isPlaying == true
                && PlayerService.mp3Infos.get(PlayerService.current).getVoice_url().equals(list.get(position).getVoice_url())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MusicPlayerActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("MSG", 4);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // The player's queue becomes this exact list object, with the tapped position as the
            // current track. Example: tapping row 2 sets current to 2 and starts the activity with
            // MSG 1.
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
     * 长按删除收藏夹
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // The position is saved first, because the dialog callbacks cannot receive it directly.
        index = position;
        dialog();
        return true;
    }

    /**
     * 弹出对话框
     */
    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确认取消收藏吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 请求接口,去除收藏夹
                new CollectRemoveTask().execute();

                // The task was created on the line above, so its story was already taken from
                // list.get(index) before any removal can happen. This toast reads the same row.
                Toast.makeText(getActivity(), list.get(index).getTitle() + "移出收藏夹" + index, Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton("取消",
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
            // The play-all label is the only view this handler is registered on.
            case R.id.play_all:
                PlayAll();
                break;
            default:
                break;
        }
    }

    private void PlayAll() {
        // Like a row tap, this hands over the shared list object, but always starts from the first
        // item.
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
     * 请求接口,去除收藏夹
     *
     */
    private class CollectRemoveTask extends BaseTask<String, Void, String> {
        // The story confirmed in the dialog, taken when the task is created.
        private final JewelBoxSongGridBean story = list.get(index);

        @Override
        protected String doInBackground(String... params) {
            String[] strs;
            String result = null;
            // With no login or user info, no request is sent and result stays null. The result
            // handler then leaves the list unchanged.
            LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
            UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
            if (loginInfo != null && userInfo != null) {
                Map<String, String> netParams = new HashMap<String, String>();
                netParams.put("id", String.valueOf(story.getId()));
                netParams.put("type", "0");
                strs = NetUtils.postRequest(getActivity().getApplicationContext(), R.string.url_jewelbox_is_collect,
                        netParams);
                // strs[0] holds the status code. The other tasks read the payload from strs[1].
                result = strs[0];
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Removes that story, only once the server has removed it.
            if ("1001".equals(result)) {
                list.remove(story);
                // adapter.list is reassigned to keep it aligned with list, even though it is
                // normally the same object already.
                adapter.list = list;
                adapter.notifyDataSetChanged();
                // The count label is rebuilt from the list size after removal. For example, 5
                // stories become "4首".
                musicCounts.setText(list.size() + "首");
            }
        }
    }

    /**
     * 向前台获取数据
     */
    private class JewelBoxStoryCollectFragmentTask extends BaseTask<String, Void, List<JewelBoxSongGridBean>> {

        @Override
        protected List<JewelBoxSongGridBean> doInBackground(String... params) {
            String[] strs;
            List<JewelBoxSongGridBean> jewelBoxSongGridBeen = null;
            Map<String, String> netParams = new HashMap<String, String>();
            strs = NetUtils.postRequest(getActivity().getApplicationContext(), R.string.url_jewelboxstorycollect, netParams);
            // Only status "1001" is parsed. Any other status returns null, which the handler shows
            // as "0首" without replacing the list.
            if ("1001".equals(strs[0])) {
                jewelBoxSongGridBeen = JsonUtils.parseDataToList(strs[1], JewelBoxSongGridBean.class);
            }
            return jewelBoxSongGridBeen;
        }

        @Override
        protected void onPostExecute(List<JewelBoxSongGridBean> result) {
            super.onPostExecute(result);
            if (result != null) {
                adapter.list = result;
                // list is replaced by the new result object, so an older list still held by
                // PlayerService is no longer the one shown.
                list = result;
                // This is the only place the adapter is attached to the list view. Later refreshes
                // only notify it.
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                musicCounts.setText(result.size() + "首");
            } else {
                // Reached on a failed first load, or on a header refresh while empty. Both paths
                // only run when nothing is loaded, so "0首" matches the empty screen.
                musicCounts.setText("0首");
            }

        }
    }

    /**
     * 上拉加载更多数据
     */

    private class DownJewelBoxStoryCollectFragmentTask extends BaseTask<String, Void, List<JewelBoxSongGridBean>> {

        @Override
        protected List<JewelBoxSongGridBean> doInBackground(String... params) {
            String[] strs;
            List<JewelBoxSongGridBean> jewelBoxSongGridBeen = null;
            Map<String, String> netParams = new HashMap<String, String>();
            // The request pages backward from the last, oldest-shown item. onFooterRefresh only
            // starts this task on a non-empty list, so the index size minus one is at least 0.
            netParams.put("refreshTime", String.valueOf(list.get(list.size() - 1).getCreated_at()));
            netParams.put("type", "down");
            strs = NetUtils.postRequest(getActivity().getApplicationContext(), R.string.url_jewelboxstorycollect,
                    netParams);
            if ("1001".equals(strs[0])) {
                jewelBoxSongGridBeen = JsonUtils.parseDataToList(strs[1], JewelBoxSongGridBean.class);
            }
            return jewelBoxSongGridBeen;
        }

        @Override
        protected void onPostExecute(List<JewelBoxSongGridBean> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                // Older items are appended in place. The same list object, and any player queue
                // sharing it, grows.
                list.addAll(result);
                adapter.list = list;
                adapter.notifyDataSetChanged();
                musicCounts.setText(list.size() + "首");
            } else {
                // An empty or failed response still refreshes the adapter and count, then shows
                // the no-more-data toast.
                adapter.list = list;
                adapter.notifyDataSetChanged();
                musicCounts.setText(list.size() + "首");
                Toast.makeText(getActivity(), getActivity().getApplicationContext().getResources().getString(R.string.loading_no_more), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 下拉 更新数据
     */
    private class UpJewelBoxStoryCollectFragmentTask extends BaseTask<String, Void, List<JewelBoxSongGridBean>> {

        @Override
        protected List<JewelBoxSongGridBean> doInBackground(String... params) {
            String[] strs;
            List<JewelBoxSongGridBean> jewelBoxSongGridBeen = null;
            Map<String, String> netParams = new HashMap<String, String>();
            // The request asks for items newer than the first row's created_at. onHeaderRefresh
            // only starts this task when list is non-empty, so index 0 exists.
            netParams.put("refreshTime", String.valueOf(list.get(0).getCreated_at()));
            netParams.put("type", "up");
            strs = NetUtils.postRequest(getActivity().getApplicationContext(), R.string.url_jewelboxstorycollect,
                    netParams);
            if ("1001".equals(strs[0])) {
                jewelBoxSongGridBeen = JsonUtils.parseDataToList(strs[1], JewelBoxSongGridBean.class);
            }
            return jewelBoxSongGridBeen;
        }

        @Override
        protected void onPostExecute(List<JewelBoxSongGridBean> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                // The newer items go in front of those already shown, in a new list. PlayerService
                // keeps the old list if it was playing from it.
                result.addAll(list);
                // The new list object replaces the old one. The adapter is pointed at it on the
                // next line.
                list = result;
                adapter.list = list;
                adapter.notifyDataSetChanged();
                musicCounts.setText(list.size() + "首");
            } else {
                // With nothing newer, or a failed request, the current list is kept and an
                // already-up-to-date toast is shown.
                adapter.list = list;
                adapter.notifyDataSetChanged();
                musicCounts.setText(list.size() + "首");
                Toast.makeText(getActivity(), getActivity().getApplicationContext().getResources().getString(R.string.loading_already_new), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
