/*
 * First step of password recovery: the user enters a phone number, requests a code, then types the
 * code to move on to ResetPasswordActivity. GetVerificationTask posts the number to the
 * forget-password URL and, on success, starts the 60-second TimeCount that locks the request
 * button. It also stores the returned data string under the "retrieve" key in SP. The next button
 * hashes a fixed prefix plus the typed code with MD5Utils and compares the result with that stored
 * value, so a code must have been requested before next can succeed. The clear icons and the
 * TextWatchers only show, hide and empty the two inputs.
 */
package cn.galvetor.parent.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.LoadDialogManager;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.AppManager;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.MD5Utils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.SP;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievepasswordActivity extends FLActivity implements View.OnClickListener{
	private EditText password_et_phonenum,password_et_verification;
	private Button password_bt_retrievepwd,password_bt_next;
	private LoginInfo loginInfo;
	private TimeCount time;
	/**
	 * Server data value from the last successful code request, also persisted under "retrieve" so
	 * it outlives this activity instance.
	 */
	private String retrieve;
	private View view_del_username,view_del_pwd;
	/**
	 * Passed to GetVerificationTask, which skips the loading dialog whenever this is null.
	 */
	protected LoadDialogManager mLoadDialogManager;
	@Override
	public ANIMATION_TYPE initView() {// 初始化控件
		setContentView(R.layout.retrievepasswordactivity);
		loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
		password_et_phonenum=(EditText) findViewById(R.id.password_et_phonenum);
		password_et_verification=(EditText) findViewById(R.id.password_et_verification);
		// 60000 ms total with 1000 ms ticks gives a per-second countdown on the request button.
		time=new TimeCount(60000, 1000);
		password_bt_retrievepwd=(Button) findViewById(R.id.password_bt_retrievepwd);
		password_bt_retrievepwd.setText("获取验证码");
		password_bt_next=(Button) findViewById(R.id.password_bt_next);
		view_del_username = findViewById(R.id.password_iv_del_username);
		view_del_pwd = findViewById(R.id.password_iv_del_pwd);
		password_bt_retrievepwd.setOnClickListener(this);
		password_bt_next.setOnClickListener(this);
		return ANIMATION_TYPE.TYPE_BOTTOM_OUT;
	}
	@Override
	public void setListener() {
		// These views are bound in initView, so that method must have run before this one.
		view_del_username.setOnClickListener(this);
		view_del_pwd.setOnClickListener(this);
		password_et_phonenum.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the field holds at least one character.
				if (s.length() >= 1) {
					view_del_username.setVisibility(View.VISIBLE);
				} else {
					view_del_username.setVisibility(View.GONE);
				}
			}
		});
		password_et_verification.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			public void afterTextChanged(Editable s) {
				// Same rule for the code field's clear icon.
				if (s.length() >= 1) {
					view_del_pwd.setVisibility(View.VISIBLE);
				} else {
					view_del_pwd.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	public void fillData() {
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.password_iv_del_username:
			// Clearing the text fires afterTextChanged with an empty field, which hides this icon
			// again.
			password_et_phonenum.setText(null);
			break;
		case R.id.password_iv_del_pwd:
			password_et_verification.setText(null);
			break;
		case R.id.password_bt_retrievepwd:
			// An empty number and a number that fails StringUtils.isPhoneNumber get separate
			// toasts; only a valid number starts the request.
			if(StringUtils.isEmpty(password_et_phonenum.getText().toString())){
				Toast.makeText(getApplicationContext(), "电话不能为空", Toast.LENGTH_LONG).show();
			}else{
				if(!StringUtils.isPhoneNumber(password_et_phonenum.getText().toString())){
					Toast.makeText(getApplicationContext(), "输入不正确", Toast.LENGTH_LONG).show();
				}else{
					new GetVerificationTask(mLoadDialogManager).start();
				}
			}
			break;
		case R.id.password_bt_next:
			// The MD5 of this fixed prefix plus the typed code must equal the stored "retrieve"
			// value for the code to be accepted.
			String key="VERIFY_SALT_PLACEHOLDER_";
			String setkey=key+password_et_verification.getText().toString();
			String get_md5=MD5Utils.md5(setkey);
			// Reads the persisted value with the current field as the fallback, so a code
			// requested before the activity was recreated can still match.
			retrieve=SP.getInstance(getApplicationContext()).getString("retrieve", retrieve);
			Log.d("devlog", "md5------->");
			if(get_md5.equals(retrieve)){
				Log.d("devlog", "retrieve-->");
				Intent intent=new Intent(this, ResetPasswordActivity.class);
				// Number and code are passed unchanged; ResetPasswordActivity parses both as
				// longs, so they must be digit strings.
				intent.putExtra("tele", password_et_phonenum.getText().toString());
				intent.putExtra("code", password_et_verification.getText().toString());
				startActivity(intent);
			}else{
				ToastUtils.showLongToast("验证码输入有误");
			}
			break;
		}
	}
	
	private class GetVerificationTask extends BaseTask<String, Void, String>{
		private LoadDialogManager dialogManager;
		public GetVerificationTask(LoadDialogManager dialogManager) {
			this.dialogManager = dialogManager;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			if (dialogManager != null) {
				dialogManager.showLoadDialog();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("tele", password_et_phonenum.getText().toString());
			String[] results = NetUtils.postRequest(FLParametersProxyFactory.getProxy().getContext(), R.string.url_forgetpassword, netParams);
			// On "1001" the countdown starts and the "data" string is returned. On any other code,
			// results[1] is toasted on the current activity through showLongToastOnUI, since this
			// method runs off the UI thread.
			if ("1001".equals(results[0])) {
				time.start();
				try {
					return new JSONObject(results[1]).getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Activity activity = AppManager.getAppManager().currentActivity();
				if (activity != null) {
					ToastUtils.showLongToastOnUI(activity, results[1]);
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialogManager != null) {
				dialogManager.closeLoadDialog();
			}
			// Only a non-null data value overwrites the stored value, so a failed request leaves
			// the previous one in place for the next button.
			if (result != null) {
				retrieve = result;
				SP.getInstance(getApplicationContext()).put("retrieve", retrieve);
			}
		}
	}
	 /**
	  * Drives the request button while a code is pending: each tick disables it and shows the
	  * remaining seconds, and onFinish re-enables it with retry text.
	  */
	 class TimeCount extends CountDownTimer {       
			 public TimeCount(long millisInFuture, long countDownInterval) {         
			  super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔       
			  }      
			 @Override      
			 public void onFinish() {//计时完毕时触发             
				 password_bt_retrievepwd.setText("重新获取");
				 password_bt_retrievepwd.setClickable(true);      
				 }     
			 @Override      
			 public void onTick(long millisUntilFinished){//计时过程显示    
				 password_bt_retrievepwd.setClickable(false);
				 // Integer division truncates the remaining time, e.g. 59400 ms left shows
				 // "59秒后重新获取".
				 password_bt_retrievepwd.setText(millisUntilFinished /1000+"秒"+"后重新获取");      
				 }  
	 }
}
