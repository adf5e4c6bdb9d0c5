/*
 * Change-password screen with three fields: old, new and confirm. Each field has a clear icon that
 * is shown only while the field holds text. Submit validates the fields in a fixed order and
 * shakes the first bad field with one shared animation. When all checks pass, it starts
 * ModifyPassword, which adds the login token, posts to the change-password URL and, on success,
 * stores the new password Base64-encoded in SP before finishing.
 */
package cn.galvetor.parent.ui.activity;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.SP;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends FLActivity implements
		View.OnClickListener {

	/**
	 * Loaded lazily by startAnimation and then reused for every field that fails validation.
	 */
	private Animation animation;
	/**
	 * et_1 holds the old password and et_2 the new one, matching the oldpwd and newpwd keys sent.
	 * et_3 must equal et_2; each iv_n clears the et_n with the same number.
	 */
	private EditText et_1, et_2, et_3;
	private ImageView iv_1, iv_2, iv_3;

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.activity_modify_password);
		((TextView) findViewById(R.id.common_view_top_tv_title))
				.setText(R.string.title_setting);
		TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		// Here the listener is on the text view itself, so onClick matches
		// common_view_top_tv_left.
		tv_left.setOnClickListener(this);

		et_1 = (EditText) findViewById(R.id.modify_pwd_et_1);
		et_2 = (EditText) findViewById(R.id.modify_pwd_et_2);
		et_3 = (EditText) findViewById(R.id.modify_pwd_et_3);

		iv_1 = (ImageView) findViewById(R.id.modify_pwd_iv_1);
		iv_2 = (ImageView) findViewById(R.id.modify_pwd_iv_2);
		iv_3 = (ImageView) findViewById(R.id.modify_pwd_iv_3);

		return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
	}

	@Override
	public void setListener() {

		iv_1.setOnClickListener(this);
		iv_2.setOnClickListener(this);
		iv_3.setOnClickListener(this);
		findViewById(R.id.modify_pwd_btn_submit).setOnClickListener(this);

		// Shows the clear icon as soon as the field has any text and hides it again when the field
		// becomes empty.
		et_1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					iv_1.setVisibility(View.VISIBLE);
				} else {
					iv_1.setVisibility(View.GONE);
				}
			}
		});

		et_1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					iv_1.setVisibility(View.VISIBLE);
				} else {
					iv_1.setVisibility(View.GONE);
				}
			}
		});

		et_2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					iv_2.setVisibility(View.VISIBLE);
				} else {
					iv_2.setVisibility(View.GONE);
				}
			}
		});

		et_3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					iv_3.setVisibility(View.VISIBLE);
				} else {
					iv_3.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void fillData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_pwd_iv_1:
			// Clearing the field fires its watcher with length 0, which also hides the clear icon.
			et_1.setText(null);
			break;
		case R.id.modify_pwd_iv_2:
			et_2.setText(null);
			break;
		case R.id.modify_pwd_iv_3:
			et_3.setText(null);
			break;
		case R.id.modify_pwd_btn_submit:

			// Checks run in order, and the first failure breaks out of the switch, so one tap
			// reports only one problem. For example, old "abc123" with new "abc12" passes both
			// emptiness checks but stops at the length check with the password_length toast.
			if (StringUtils.isEmpty(et_1.getText().toString())) {
				startAnimation(et_1);
				break;
			}

			if (StringUtils.isEmpty(et_2.getText().toString())) {
				startAnimation(et_2);
				break;
			}

			if (et_2.getText().toString().length() < 6) {
				startAnimation(et_2);
				ToastUtils.showShortToast(R.string.password_length);
				break;
			}

			// A new password identical to the old one is rejected before the confirm field is even
			// looked at.
			if (et_1.getText().toString().equals(et_2.getText().toString())) {
				startAnimation(et_2);
				ToastUtils.showShortToast(R.string.password_repeat);
				break;
			}

			if (StringUtils.isEmpty(et_3.getText().toString())) {
				startAnimation(et_3);
				break;
			}
			// A mismatch only shows a toast; unlike the other failures, no field is shaken.
			if (!et_2.getText().toString().equals(et_3.getText().toString())) {
				ToastUtils.showShortToast(R.string.password_no_equal);
				break;
			}

			// Only the two passwords go into the map; the token is added later inside the task.
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("oldpwd", et_1.getText().toString());
			netParams.put("newpwd", et_2.getText().toString());
			new ModifyPassword().start(netParams);

			break;
		case R.id.common_view_top_tv_left:
			finish();
			break;
		}
	}

	private void startAnimation(View view) {
		if (animation == null) {
			animation = AnimationUtils.loadAnimation(ModifyPasswordActivity.this,
					R.anim.cycle_shake);
		}
		view.startAnimation(animation);
	}

	private class ModifyPassword extends
			BaseTask<Map<String, String>, Void, String> {

		/**
		 * Kept from doInBackground so that onPostExecute can store the password once the server
		 * accepts it.
		 */
		private String newpwd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadDialogManager.showLoadDialog();
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy()
					.getAccountManager().getLoginInfo();
			String status = null;
			// Without login info, no request is made and null is returned, which onPostExecute
			// then reports as a failure.
			if (loginInfo == null) {
				ToastUtils.showShortToastOnUI(ModifyPasswordActivity.this,
						R.string.prompt_login_null);
			} else {
				newpwd = params[0].get("newpwd");
				// The token is written into the same map the caller built, alongside oldpwd and
				// newpwd.
				params[0].put("token", loginInfo.getToken());
				String[] results = NetUtils.postRequest(getApplicationContext(),
						R.string.url_changepassword, params[0]);
				// Only the first element of the response array is used, as the status string.
				status = results[0];
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mLoadDialogManager.closeLoadDialog();
			// Only the status 1001 is treated as success. A null status or any other value shows
			// the failure toast and keeps the screen open.
			if ("1001".equals(result)) {
				ToastUtils.showLongToast(R.string.title_modify_success);
				SP sp = SP.getInstance(FLParametersProxyFactory.getProxy()
						.getContext());
				// The stored password is overwritten with the Base64 form of the new password
				// before the activity closes.
				sp.commit("password",
						Base64.encodeToString(newpwd.getBytes(), Base64.DEFAULT));
				ModifyPasswordActivity.this.finish();
			} else
				ToastUtils.showLongToast(R.string.title_modify_fail);
		}

	}

}
