/*
 * Login screen: it checks the network, the agreement checkbox and that username and password are
 * non-empty, then passes the credentials to the account manager with this activity as its
 * IFLLoginListener. Agreement consent is stored in SP under "AGREE_USER_AGREEMENT" and updated
 * both by the checkbox and by a result from the agreement screen. When the account manager calls
 * startChangeAccountActivity, a dialog shows the first two babies' avatars, and tapping one logs
 * in again with that baby's sid. On success the listener is cleared, a first login goes to
 * ModifyPasswordActivity and any other login to MainActivity, and this screen finishes.
 */
package cn.galvetor.parent.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserBean;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.listener.IFLLoginListener;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.SP;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.List;

public class LoginActivity extends FLActivity implements View.OnClickListener, IFLLoginListener {


	/**
	 * The clear icons are visible only while their field holds at least one character.
	 */
	private View view_del_username; // 清除用户名
	private View view_del_pwd; // 清除密码

	private EditText et_username;
	private EditText et_pwd;
	private CheckBox cb_agree;

	private SP sp;
	/**
	 * Created in startChangeAccountActivity and dismissed in onLoginSuccess.
	 */
	private Dialog changeAccountDialog; // 选择宝贝

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.activity_login);
		sp = SP.getInstance(this);

		TextView tv_forgot_pwd = (TextView) findViewById(R.id.login_tv_forgot_pwd);
		TextView tv_look_user_agreement = (TextView) findViewById(R.id.login_tv_look_user_agreement);
		tv_forgot_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_look_user_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_forgot_pwd.setOnClickListener(this);
		tv_look_user_agreement.setOnClickListener(this);
		view_del_username = findViewById(R.id.login_iv_del_username);
		view_del_pwd = findViewById(R.id.login_iv_del_pwd);
		et_username = (EditText) findViewById(R.id.login_et_username);
		et_pwd = (EditText) findViewById(R.id.login_et_pwd);
		cb_agree = (CheckBox) findViewById(R.id.login_cb_agree);
		// Restores the stored consent, which defaults to false.
		cb_agree.setChecked(sp.getBoolean("AGREE_USER_AGREEMENT", false));
		return ANIMATION_TYPE.TYPE_BOTTOM_OUT;
	}

	@Override
	public void setListener() {
		view_del_username.setOnClickListener(this);
		view_del_pwd.setOnClickListener(this);
		findViewById(R.id.login_btn_login).setOnClickListener(this);
		cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every toggle is written to SP at once, so the choice survives restarts.
				sp.commit("AGREE_USER_AGREEMENT", isChecked);
			}
		});

		et_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing a field with setText(null) brings its length to 0 and hides its icon
				// through this same watcher.
				if (s.length() >= 1) {
					view_del_username.setVisibility(View.VISIBLE);
				} else {
					view_del_username.setVisibility(View.GONE);
				}
			}
		});

		et_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 1) {
					view_del_pwd.setVisibility(View.VISIBLE);
				} else {
					view_del_pwd.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_iv_del_username: // 清除用户名
			et_username.setText(null);
			break;
		case R.id.login_iv_del_pwd: // 清除密码
			et_pwd.setText(null);
			break;
		case R.id.login_tv_forgot_pwd: // 忘记密码
			// The forgot-password and agreement screens share request code 202; onActivityResult
			// checks the agreement flag in either result.
			IntentUtils.startActivityForResult(this, RetrievepasswordActivity.class, 202,
					ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
			break;
		case R.id.login_tv_look_user_agreement: // 查看用户协议
			IntentUtils.startActivityForResult(this, UserAgreementActivity.class, 202,
					ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
			break;
		case R.id.login_btn_login:
			// The checks run in order (network, agreement, username, password), and the first one
			// that fails shows a toast and stops the login.
			if (!NetUtils.checkNetwork(this)) {
				ToastUtils.showLongToastOnUI(this, R.string.network_error);
				return;
			}

			if (!cb_agree.isChecked()) {
				ToastUtils.showShortToast(R.string.user_agreement_agree);
				return;
			} else if (StringUtils.isEmpty(et_username.getText().toString())) {
				ToastUtils.showShortToast(R.string.title_username_null);
				return;
			} else if (StringUtils.isEmpty(et_pwd.getText().toString())) {
				ToastUtils.showShortToast(R.string.title_pwd_null);
				return;
			}
			// The listener is registered before login so the success or account-choice callback
			// reaches this activity.
			FLParametersProxyFactory.getProxy().getAccountManager().setLoginListener(this);
			FLParametersProxyFactory.getProxy().getAccountManager().login(mLoadDialogManager,
					et_username.getText().toString(), et_pwd.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void fillData() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored; for 203 the baby id defaults to -1, which
		// means no choice and no login.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 202:
				if (data != null) {
					if (data.getBooleanExtra("INTENT_EXTRA_KEY_AGREE_USER_AGREEMENT", false)) { // 同意用户协议
						cb_agree.setChecked(true);
						sp.commit("AGREE_USER_AGREEMENT", true);
					}
				}
				break;
			case 203:
				if (data != null) {
					long baby_id = data.getLongExtra("INTENT_EXTRA_KEY_DATA", -1);
					if (baby_id != -1) {
						FLParametersProxyFactory.getProxy().getAccountManager().setLoginListener(this);
						FLParametersProxyFactory.getProxy().getAccountManager().login(mLoadDialogManager, baby_id);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onLoginSuccess(UserInfo userInfo) {
		// The listener is cleared and the account dialog closed because this activity finishes
		// right after.
		FLParametersProxyFactory.getProxy().getAccountManager().setLoginListener(null);
		if (changeAccountDialog != null) {
			changeAccountDialog.dismiss();
		}
		FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();

		// A first-login flag of 1 sends the user to change the password before reaching the main
		// screen.
		if (LoginInfo.getFirstlogin() == 1) {
			IntentUtils.startActivity(this, ModifyPasswordActivity.class, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
		} else {
			IntentUtils.startActivity(this, MainActivity.class, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
		}

		// Turns off this activity's own exit animation before finishing.
		setmAnimationType(ANIMATION_TYPE.TYPE_NONE);
		finish();
	}

	@Override
	public void onLoginError() {

	}

	@Override
	public void startChangeAccountActivity() {
		// The dialog uses a translucent, untitled style and the avatar layout.
		changeAccountDialog = new Dialog(this, R.style.Translucent_NoTitle);
		changeAccountDialog.setContentView(R.layout.dialog_image);
		initDialogView(changeAccountDialog);
		changeAccountDialog.show();
	}

	// 初始化dialog组件
	public void initDialogView(Dialog dialog) {
		// With no login info or no babies the method returns early, so the dialog shows with no
		// avatars or click handlers.
		LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
		if (loginInfo == null || loginInfo.getBabys() == null || loginInfo.getBabys().size() == 0) {
			return;
		}

		ImageView dialog_imagebutton_one = (ImageView) dialog.findViewById(R.id.dialog_imagebutton_one);
		ImageView dialog_imagebutton_two = (ImageView) dialog.findViewById(R.id.dialog_imagebutton_tow);
		List<UserBean> list = loginInfo.getBabys();
		// The first baby's avatar is loaded as a thumbnail key with the "!avatar" suffix, or as
		// the default parent avatar drawable when the avatar is empty.
		final UserBean user = list.get(0);
		System.out.println("dfdfdsfdsfdsfdsfdsfsd");
		if (!StringUtils.isEmpty(user.getAvator())) {

			FLParametersProxyFactory.getProxy()
					.getImageManager()
					.displayImage(StringUtils.makeToUpyunKey_thumb(user.getAvator(), "!avatar"),
							dialog_imagebutton_one,
							FLParametersProxyFactory.getProxy().getImageManager().getOptionsIconParent());

		} else {
			FLParametersProxyFactory.getProxy()
					.getImageManager()
					.displayImage("drawable://" + R.drawable.avatar_default_parent, dialog_imagebutton_one,
							FLParametersProxyFactory.getProxy().getImageManager().getOptionsIconParent());

		}
		dialog_imagebutton_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startLogin(user);

			}
		});

		// The second entry is displayed the same way and logs in with its own sid when tapped.
		final UserBean userBean = list.get(1);
		if (userBean != null) {
			if (!StringUtils.isEmpty(userBean.getAvator())) {

				FLParametersProxyFactory.getProxy()
						.getImageManager()
						.displayImage(StringUtils.makeToUpyunKey_thumb(userBean.getAvator(), "!avatar"),
								dialog_imagebutton_two,
								FLParametersProxyFactory.getProxy().getImageManager().getOptionsIconParent());

			} else {
				FLParametersProxyFactory.getProxy()
						.getImageManager()
						.displayImage("drawable://" + R.drawable.avatar_default_parent, dialog_imagebutton_two,
								FLParametersProxyFactory.getProxy().getImageManager().getOptionsIconParent());

			}
		}

		dialog_imagebutton_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startLogin(userBean);
			}
		});

	}

	/**
	 * Logs in again by the chosen baby's sid, with this activity as the listener, so success
	 * follows the same onLoginSuccess path.
	 */
	public void startLogin(UserBean userBean) {

		FLParametersProxyFactory.getProxy().getAccountManager().setLoginListener(this);
		FLParametersProxyFactory.getProxy().getAccountManager().login(mLoadDialogManager, userBean.getSid());

	}

}
