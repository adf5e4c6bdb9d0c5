/*
 * Shows the detail of one learning weekly and lets the parent sign for it. A caller passes the
 * weekly in through setData before the view is created. onCreateView then starts
 * QueryWeeklyDetailTask and, if the entry has a video, binds a VideoHelper service. The task reads
 * cached JSON from the local database when there is no network, or posts to the server when there
 * is. Its onPostExecute fills the inflated views. Tapping the status view runs SignForTask, which
 * posts the sign-off; on "1001" it marks the held weekly as signed and swaps the status views.
 */
package cn.galvetor.parent.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.MultimediaViewHolder;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.VideoHelper;
import cn.galvetor.parent.listener.IFLBindServiceListener;
import cn.galvetor.parent.ui.impl.FLFragment;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LearningContentFragment extends FLFragment implements View.OnClickListener, IFLBindServiceListener {
	/**
	 * Both are TextViews and stay null until QueryWeeklyDetailTask's initView looks them up;
	 * initSignForStatus relies on that lookup having happened.
	 */
	private TextView tv_status, iv_status;
	private UserInfo userInfo;
	private WebView webView;
	private String studyContent;
	/**
	 * Set through setData. Its weekly_id keys the online query, its video fields decide whether a
	 * VideoHelper is bound, and SignForTask flips its is_appr flag after a successful sign.
	 */
	private LearningWeekly data;
	
	/* 下载视频使用 */
	private VideoHelper videoUtils;

	private MultimediaViewHolder multimediaViewHolder;
	
	/**
	 * Must be called before onCreateView, since onCreateView and the query task both read this
	 * value.
	 */
	public void setData(LearningWeekly data) {
		this.data = data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
		// The query starts before the layout is inflated; results are only bound in onPostExecute
		// once getView() is non-null.
		new QueryWeeklyDetailTask().execute();
		if(data != null){
			// A video entry needs both a thumbnail and a study URL; the list fragment uses the
			// same pair to choose video playback over the picture viewer.
			if(!StringUtils.isEmpty(data.getHomework_video_thumb()) && !StringUtils.isEmpty(data.getStudy_url())){
				videoUtils = new VideoHelper(activity, R.color.progress_start, R.color.progress_bkg, this);
				videoUtils.bindService();
			}
		}
		// With a null root, the layout parameters declared on the layout's root element are not
		// applied.
		return inflater.inflate(R.layout.fragment_learning_content, null);
	}
	
	@Override
	public void onDestroyView() {
		// Releases the service bound in onCreateView; nulling the field afterwards keeps
		// onBindService from reaching a released helper.
		if (videoUtils != null) {
			videoUtils.unbindService();
		}
		videoUtils = null;
		super.onDestroyView();
	}

	@Override
	public void initView() {
		if (data != null) {

		}
	}

	/**
	 * is_appr equal to 1 counts as signed and shows iv_status. Any other value shows tv_status and
	 * routes its clicks to this fragment's onClick.
	 */
	private void initSignForStatus() {
		if (1 == data.getIs_appr()) {
			tv_status.setVisibility(View.GONE);
			iv_status.setVisibility(View.VISIBLE);
		} else {
			iv_status.setVisibility(View.GONE);
			tv_status.setVisibility(View.VISIBLE);
			tv_status.setOnClickListener(this);
		}
	}

	@Override
	public void setListener() {
	}

	@Override
	public void fillData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.learning_weekly_item_tv_status:
			break;
		default:
			break;
		}
	}

	/**
	 * 查询周报详情
	 */

	private class QueryWeeklyDetailTask extends BaseTask<String, Void, LearningWeekly> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected LearningWeekly doInBackground(String... params) {
			// When the network check fails, this falls back to cached JSON; otherwise it asks the
			// server. A null return makes onPostExecute skip binding.
			LearningWeekly leaWeekly_content = null;
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
			LearningWeekly bean = null;
			if (!NetUtils.checkNetwork(FLParametersProxyFactory.getProxy().getContext())) {
				Log.d("TTT", "learning contenfragenment  netutuls not null");
				// The cache row is looked up by table "v1_learning_content" and the student's sid
				// as a string; a parsed bean is also stored on the account manager.
				String json = FLParametersProxyFactory.getProxy().getDatabaseManager()
						.queryJsonDataByBid("v1_learning_content", userInfo.getSid() + "");
				Log.d("TTT", "learning  contenfragenment weekly  json:" + json);
				if (!StringUtils.isEmpty(json)) {
					bean = JsonUtils.parseDataToObject(json, LearningWeekly.class);
					FLParametersProxyFactory.getProxy().getAccountManager().setWeeklyList(bean);
				}
				leaWeekly_content = bean;
			} else {
				// Needs login info. Only a response whose first element is "1001" is parsed, from
				// the second element; any other code leaves the result null.
				if (loginInfo != null) {
					Map<String, String> netParams = new HashMap<String, String>();
					netParams.put("weekly_id", Long.toString(data.getWeekly_id()));
					netParams.put("sid", String.valueOf(userInfo.getSid()));
					LogUtils.i("TTT", "学生ID：：" + netParams.get("sid") + "， 周ID：：" + netParams.get("weekly_id"));
					String[] results = NetUtils.postRequest(activity.getApplicationContext(),
							R.string.url_singleweekly, netParams);
					if ("1001".equals(results[0])) {
						leaWeekly_content = JsonUtils.parseDataToMyObject(results[1]);
					}
				}
			}
			return leaWeekly_content;
		}

		@Override
		protected void onPostExecute(LearningWeekly result) {
			super.onPostExecute(result);
			LogUtils.i("TTT", "解析结果：：：：：：：：" + result);
			// Closes the dialog whatever the outcome; a view already gone draws nothing.
			mLoadDialogManager.closeLoadDialog();
			if(result != null && getView() != null){
				initView(result);
			}
		}

		private void initView(final LearningWeekly result) {
			// Every view is looked up under the fragment's root, which onPostExecute has already
			// checked is non-null.
			ImageView iv_avatar = (ImageView) getView().findViewById(R.id.learning_content_iv_avatar);
			TextView tv_name = (TextView) getView().findViewById(R.id.learning_content_tv_name);
			TextView tv_date = (TextView) getView().findViewById(R.id.learning_content_tv_date);
			TextView tv_weekl = (TextView) getView().findViewById(R.id.learning_content_tv_weekl);
			tv_weekl.setText("" + result.getWeek());
			iv_status = (TextView) getView().findViewById(R.id.learning_content_iv_status);
			tv_status = (TextView) getView().findViewById(R.id.learning_content_tv_status);
			LogUtils.i("TTT", "这个是当前的   result.getIs_appr():" + result.getIs_appr());
			// Only 0 shows the unsigned text here, while initSignForStatus treats only 1 as
			// signed. For example, a value of 2 shows signed here but unsigned there.
			if (result.getIs_appr() == 0) {
				iv_status.setVisibility(View.GONE);
				tv_status.setVisibility(View.VISIBLE);
			} else {
				tv_status.setVisibility(View.GONE);
				iv_status.setVisibility(View.VISIBLE);
			}
			// The listener is attached whatever the status is; each tap starts a new SignForTask
			// with the weekly id as a decimal string.
			tv_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new SignForTask().start(Long.toString(result.getWeekly_id()));
				}
			});
			webView = (WebView) getView().findViewById(R.id.learning_content_webview);
			studyContent = result.getStudy_content();
			// With a null base URL, the study content is rendered as UTF-8 HTML with no origin for
			// relative links.
			webView.loadDataWithBaseURL(null, studyContent, "text/html", "utf-8", null);
			tv_name.setText(result.getEn_name());
			// created_at is in seconds and Date needs milliseconds, so 1400000000 becomes
			// 1400000000000. Zero or a negative value clears the date text.
			if (result.getCreated_at() > 0) {
				tv_date.setText(DateTimeUtil.friendly_time(new Date(result.getCreated_at() * 1000l)));
			} else {
				tv_date.setText(null);
			}

			if (!StringUtils.isEmpty(result.getAvator())) {
				FLParametersProxyFactory.getProxy().getImageManager()
						.displayImage(StringUtils.makeToUpyunKey_thumb(result.getAvator(), "!avatar"), iv_avatar,
								FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
			} else {
				FLParametersProxyFactory.getProxy().getImageManager()
						.displayImage("drawable://" + R.drawable.avatar_default_big, iv_avatar,
								FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
			}
		}
	}

	private class SignForTask extends BaseTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadDialogManager.showLoadDialog();

		}

		@Override
		protected String doInBackground(String... params) {
			// Starts as "1002" so that missing login or user info reports failure without sending
			// a request; only the first element of the response is kept.
			String status = "1002";
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
			if (loginInfo != null && userInfo != null) {
				Map<String, String> netParams = new HashMap<String, String>();
				netParams.put("sid", Long.toString(userInfo.getSid()));
				LogUtils.i("TTT", "学生编号======》" + userInfo.getSid());
				netParams.put("weekly_id", params[0]);
				status = NetUtils.postRequest(activity.getApplicationContext(), R.string.url_weeklyappr, netParams)[0];
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mLoadDialogManager.closeLoadDialog();
			Log.d("yhp", "result----sssss------->" + result);
			// On "1001", the held weekly is marked signed before initSignForStatus reads its
			// is_appr to swap the views.
			if ("1001".equals(result)) {
				System.out.println("data:" + String.valueOf(data));
				if (data != null) {
					data.setIs_appr(1);
				}
				initSignForStatus();
				ToastUtils.showShortToast(R.string.prompt_signfor_success);
			} else {
				ToastUtils.showShortToast(R.string.prompt_signfor_fail);
			}
		}
	}

	@Override
	public void onBindService() {
		// VideoHelper calls this once its service is bound; the study URL is forwarded only when
		// the data, the helper and a view holder are all present.
		if(data != null && videoUtils != null && multimediaViewHolder != null ){
			videoUtils.onGetView(data.getStudy_url(), multimediaViewHolder);
		}
	}
}
