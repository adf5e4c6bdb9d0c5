/*
 * First registration screen: it takes an invitation code, rejects an empty field with a toast, and
 * otherwise starts CheckInvitationCodeTask to post the code to the invitation-check URL. Only when
 * the response status is "1001" does the task open RegisterCheckTelActivity. It passes the code
 * under the InvitationCode extra, which the later screens read and forward.
 */
package cn.galvetor.parent.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.parent.R;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity {
	Button nextButton;
	TextView tv_title, tv_left;
	EditText et_invitation;
	RelativeLayout left_buttonLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		tv_title = (TextView) findViewById(R.id.common_view_top_tv_title);
		tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);

		et_invitation = (EditText) findViewById(R.id.register_invitation);
		nextButton = (Button) findViewById(R.id.register_btn_next_to_tel);
		// 标题部分设置
		tv_title.setText(R.string.register_invitation);

		Drawable drawable = RegisterActivity.this.getResources().getDrawable(
				R.drawable.btn_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		// The back action is bound to the surrounding header layout rather than the text view, so
		// a tap anywhere in that area finishes the screen.
		left_buttonLayout = (RelativeLayout) findViewById(R.id.common_view_top_tv_left_layout);
		left_buttonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				RegisterActivity.this.finish();
			}
		});

		// 下一步按钮事件控制
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Empty input never reaches the network; only non-empty text starts a task.
				if (et_invitation.getText() == null
						|| et_invitation.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this,
							R.string.register_can_not_null, Toast.LENGTH_LONG)
							.show();
				} else {
					new CheckInvitationCodeTask(et_invitation.getText()
							.toString()).start();
				}
			}
		});
	}

	private class CheckInvitationCodeTask extends
			BaseTask<String, Void, String> {

		/**
		 * The code is captured when the button is clicked, so later edits affect neither the
		 * request nor the extra passed on.
		 */
		CheckInvitationCodeTask(String invitationCode) {
			this.invitationCode = invitationCode;
		}

		String invitationCode;

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> netParam = new HashMap<String, String>();
			netParam.put("invite_code", invitationCode);
			String[] results = NetUtils.postRequest(
					FLParametersProxyFactory.getProxy().getContext(),
					R.string.url_register_checkinvite, netParam);
			// results[0] is the status and results[1] the response body; the body is only logged
			// here.
			if ("1001".equals(results[0])) {
				System.out.println("this is the result" + results[1]);
			} else {
				System.out.println("there is something wrong!" + results[1]);
			}
			return results[0];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any status other than "1001" leaves the user on this screen with no further message.
			if ("1001".equals(result)) {
				// win
				Intent intent = new Intent(RegisterActivity.this,
						RegisterCheckTelActivity.class);
				// This key must match what RegisterCheckTelActivity reads and forwards to
				// FillInfoActivity.
				intent.putExtra("InvitationCode", invitationCode);
				startActivity(intent);
			}
		}

	}
}
