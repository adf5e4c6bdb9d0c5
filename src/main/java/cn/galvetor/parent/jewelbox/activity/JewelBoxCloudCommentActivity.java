/*
 * Lets the user write a comment on a cloud-classroom video whose id arrives in the launching
 * Intent, posts it through SendcommentTask, and returns a refresh result to the caller.
 */
package cn.galvetor.parent.jewelbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 宝盒-CLOUD CLASSROOM-评论界面
 */
public class JewelBoxCloudCommentActivity extends Activity implements View.OnClickListener {

	private TextView btnBack, btnComment;
	private TextView title;
	private EditText content;
	
	private int video_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jewelbox_cloud_comment);
		findViewById();
		addOnClickListener();
		getDataFromBundle();
		initView();
	}
	
	private void findViewById() {
		btnBack = (TextView) findViewById(R.id.musicPlayer_backBtn);
		btnComment = (TextView) findViewById(R.id.musicPlayer_comment);
		title = (TextView) findViewById(R.id.musicPlayer_title);
		content = (EditText) findViewById(R.id.jewelbox_cloud_comment_content);
	}
	
	private void addOnClickListener() {
		btnBack.setOnClickListener(this);
		btnComment.setOnClickListener(this);
	}

	private void initView() {
		title.setText("发表评论");
		btnComment.setText("发送");
		btnBack.setBackgroundResource(R.drawable.backbtn);
	}
	
	private void getDataFromBundle() {
		Bundle bundle = getIntent().getExtras();
		// A missing id extra reads as 0.
		video_id = bundle.getInt("id");
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.musicPlayer_backBtn:
				finish();
				break;
				
			case R.id.musicPlayer_comment:
				// StringUtils.isEmpty is applied to the raw text; empty input only shows a toast
				// and keeps the screen open.
				if (StringUtils.isEmpty(content.getText().toString())) {
					ToastUtils.showShortToast("内容不能为空~");
				} else {
					// The result is set and the screen finishes right after the task starts, so
					// the caller gets RESULT_OK with the refresh_true extra before the post
					// completes. The outcome toast comes later from onPostExecute.
					new SendcommentTask().execute();
					Intent intent = new Intent();
					intent.putExtra("refresh_true", "refresh");
					this.setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
				
			default:
				break;
		}
	}
	
	private class SendcommentTask extends BaseTask<String, Void, String> {
		/** 发送评论 **/
		protected String doInBackground(String... arg0) {
			String resultCode = null;
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			// Both login info and user info are required; otherwise resultCode stays null.
			if ((loginInfo != null) && (userInfo != null)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("video_id", String.valueOf(video_id));
				params.put("content", content.getText().toString());
				String[] result = NetUtils.postRequest(getApplicationContext(), R.string.url_jewelboxcloud_list_sendcomment, params);
				resultCode = result[0];
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(String resultCode) {
			super.onPostExecute(resultCode);
			// Any code other than "1001", including null, shows the failure toast.
			if ("1001".equals(resultCode)) {
				ToastUtils.showShortToast("评论已发送");
			} else {
				ToastUtils.showShortToast("评论失败，请检查网络~");
			}
		}
	}

}
