/*
 * Runs the main box screen: four tiles that each open a content activity, and four counters filled
 * from the server. onCreateView creates the load dialog manager and starts BoxFragmentMainTask
 * before returning the inflated layout. When user info exists, the task shows the dialog, posts to
 * the count URL with no parameters, and on success writes the counts into the text views that
 * initView looks up. Before each launch, the click handler checks the network and, when it is
 * down, only shows a toast.
 */
package cn.galvetor.parent.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.LoadDialogManager;
import cn.galvetor.parent.jewelbox.activity.JewelBoxBookActivity;
import cn.galvetor.parent.jewelbox.activity.JewelBoxCloudActivity;
import cn.galvetor.parent.jewelbox.activity.JewelBoxSongActivity;
import cn.galvetor.parent.jewelbox.activity.JewelBoxStoryActivity;
import cn.galvetor.parent.jewelbox.bean.JewelBoxMainBean;
import cn.galvetor.parent.ui.IFLHomeFragment;
import cn.galvetor.parent.ui.impl.FLFragment;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面宝盒模块
 */
public class Boxfragment extends FLFragment implements IFLHomeFragment,
        View.OnClickListener {
    /**
     * onClick maps each tile to an activity: box_childrens opens JewelBoxSongActivity, box_stories
     * opens JewelBoxStoryActivity, box_bookreading opens JewelBoxBookActivity and
     * box_cloud_classroom opens JewelBoxCloudActivity.
     */
    private RelativeLayout box_bookreading, box_stories, box_childrens,
            box_cloud_classroom;
    private TextView voice_num, story_num, book_num, video_num;
    /**
     * The manager is created in onCreateView before the task starts, because the task's
     * onPreExecute shows its dialog at once.
     */
    protected LoadDialogManager mLoadDialogManager;

    @Override
    public void initView() {
        box_childrens = (RelativeLayout) getView().findViewById(
                R.id.box_childrens);
        box_stories = (RelativeLayout) getView()
                .findViewById(R.id.box_stories);
        box_bookreading = (RelativeLayout) getView().findViewById(
                R.id.box_bookreading);
        box_cloud_classroom = (RelativeLayout) getView().findViewById(
                R.id.box_cloud_classroom);
        voice_num = (TextView) getView().findViewById(R.id.jewelbox_song_num);
        story_num = (TextView) getView().findViewById(R.id.jewelbox_story_num);
        book_num = (TextView) getView().findViewById(R.id.jewelbox_book_num);
        video_num = (TextView) getView().findViewById(R.id.jewelbox_video_num);
    }

    @Override
    public void setListener() {
        box_childrens.setOnClickListener(this);
        box_stories.setOnClickListener(this);
        box_bookreading.setOnClickListener(this);
        box_cloud_classroom.setOnClickListener(this);
    }

    @Override
    public void fillData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLoadDialogManager = new LoadDialogManager(getActivity());
        // The task starts before the layout is returned, so its result depends on the counter
        // fields being set by the time onPostExecute runs on the main thread.
        new BoxFragmentMainTask().execute();
        return inflater.inflate(R.layout.fragment_box_one, null);
    }

    @Override
    public void changeAccount() {

    }

    @Override
    public void onClick(View v) {
        // Every case repeats the same guard: with no network it shows the network_error toast and
        // returns before any activity starts.
        switch (v.getId()) {
            case R.id.box_childrens:
                if (!NetUtils.checkNetwork(getActivity())) {
                    ToastUtils.showShortToast(R.string.network_error);
                    return;
                }
                Intent intent1 = new Intent(getActivity(),
                        JewelBoxSongActivity.class);
                startActivity(intent1);

                break;
            case R.id.box_stories:
                if (!NetUtils.checkNetwork(getActivity())) {
                    ToastUtils.showShortToast(R.string.network_error);
                    return;
                }
                Intent intent2 = new Intent(getActivity(),
                        JewelBoxStoryActivity.class);
                startActivity(intent2);

                break;
            case R.id.box_bookreading:
                if (!NetUtils.checkNetwork(getActivity())) {
                    ToastUtils.showShortToast(R.string.network_error);
                    return;
                }
                Intent intent3 = new Intent(getActivity(),
                        JewelBoxBookActivity.class);
                startActivity(intent3);

                break;
            case R.id.box_cloud_classroom:
                if (!NetUtils.checkNetwork(getActivity())) {
                    ToastUtils.showShortToast(R.string.network_error);
                    return;
                }
                Intent intent4 = new Intent(getActivity(),
                        JewelBoxCloudActivity.class);
                startActivity(intent4);
                break;
            default:
                break;
        }

    }

    private class BoxFragmentMainTask extends
            BaseTask<String, Void, JewelBoxMainBean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadDialogManager.showLoadDialog();
        }

        @Override
        protected JewelBoxMainBean doInBackground(String... params) {
            JewelBoxMainBean jewelBoxMainBean = null;

            UserInfo userInfo = FLParametersProxyFactory.getProxy()
                    .getAccountManager().getUserInfo();
            // Without user info, the request is skipped and null is returned. onPostExecute then
            // closes the dialog and leaves the counters with their layout text.
            if (userInfo != null) {
                Map<String, String> netParams = new HashMap<String, String>();
                String[] results = NetUtils.postRequest(
                        activity.getApplicationContext(), R.string.url_jewelboxnum,
                        netParams);
                // The second element is parsed as JSON only when the first element equals "1001";
                // any other code yields null.
                if ("1001".equals(results[0])) {
                    jewelBoxMainBean = JsonUtils.parseDataToObject(results[1],
                            JewelBoxMainBean.class);
                }
            }
            return jewelBoxMainBean;
        }

        @Override
        protected void onPostExecute(JewelBoxMainBean result) {
            super.onPostExecute(result);
            mLoadDialogManager.closeLoadDialog();
            if (result != null) {

                // Songs and stories get the unit 首, books 本, videos 个. For example, a story
                // count of 12 shows "12首".
                voice_num.setText(String.valueOf(result.getVoice_num()) + "首");
                story_num.setText(String.valueOf(result.getStory_num()) + "首");
                book_num.setText(String.valueOf(result.getBook_num()) + "本");
                video_num.setText(String.valueOf(result.getVideo_num()) + "个");
            }
        }
    }
}
