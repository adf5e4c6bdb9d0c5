/*
 * Final step of password recovery: it checks that the two typed entries match and posts the first
 * one as the new password. The phone number and verification code sent with it come from the
 * Intent that launched the activity. initView must run before any click, because it binds the
 * fields and reads the extras that the background task later parses. ResetPasswordTask shows the
 * loading dialog, sends the request off the UI thread, and opens LoginActivity when the returned
 * data value is 1.
 */
package cn.galvetor.parent.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.LoadDialogManager;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends FLActivity implements View.OnClickListener{
	private EditText reset_password_et_phonenum,reset_password_et_verification;
	private Button reset_password_bt_next;
	private String tele,code;
	/**
	 * Shared with ResetPasswordTask, which shows the dialog before the request and closes it once
	 * a result arrives.
	 */
	protected LoadDialogManager mLoadDialogManager;
	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.resetpasswordactivity);
		mLoadDialogManager = new LoadDialogManager(this);
		reset_password_et_phonenum=(EditText) findViewById(R.id.reset_password_et_phonenum);
		reset_password_et_verification=(EditText) findViewById(R.id.reset_password_et_verification);
		reset_password_bt_next=(Button) findViewById(R.id.reset_password_bt);
		reset_password_bt_next.setOnClickListener(this);
		// Extras put by RetrievepasswordActivity after the code matched; doInBackground parses
		// both as longs.
		tele=getIntent().getStringExtra("tele");
		code=getIntent().getStringExtra("code");
		return ANIMATION_TYPE.TYPE_BOTTOM_OUT;
	}

	@Override
	public void setListener() {
	}

	@Override
	public void fillData() {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reset_password_bt:
			// The empty-password toast appears only when both fields are empty; if just one is
			// empty, the equality check below fails and the mismatch toast is shown instead.
			if(StringUtils.isEmpty(reset_password_et_phonenum.getText().toString())&&StringUtils.isEmpty(reset_password_et_verification.getText().toString())){
				ToastUtils.showLongToast("密码为空");
			}else{
				// Both fields must hold identical text, e.g. "abc123" in each, before the task
				// starts; the first field's text, trimmed, is what gets sent as newpassword.
				if(reset_password_et_phonenum.getText().toString().equals(reset_password_et_verification.getText().toString())){
					new ResetPasswordTask(mLoadDialogManager).start();
				}else{
					ToastUtils.showLongToast("输入不一致");
				}
			}
			break;
		}
	}
	private class ResetPasswordTask extends BaseTask<String, Void, String>{
		private LoadDialogManager dialogManager;
		public ResetPasswordTask(LoadDialogManager dialogManager) {
			this.dialogManager=dialogManager;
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
			Map<String, String> netParams=new HashMap<String, String>();
			// Long.valueOf throws on a null or non-numeric extra, so tele and code must be digit
			// strings; a value of 0 or below leaves netParams empty, but the request is still
			// posted.
			Long ltele=Long.valueOf(tele);
			Long lcode=Long.valueOf(code);
			if(ltele>0&&lcode>0){
				netParams.put("tele", tele);
				netParams.put("code", code);
				netParams.put("newpassword", reset_password_et_phonenum.getText().toString().trim());
			}
			String[] results=NetUtils.postRequest(FLParametersProxyFactory.getProxy().getContext(), R.string.url_updatepassword, netParams);
			// "1001" in results[0] marks success, and results[1] is then a JSON body whose "data"
			// string is returned; any other code or a JSON parse failure yields null.
			if("1001".equals(results[0])){
				try {
					return new JSONObject(results[1]).getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("devlog", "resetpasswordacvitivi-->"+result);
			if (dialogManager != null) {
				dialogManager.closeLoadDialog();
			}
			// Null covers every failed case; Integer.valueOf throws if data is not an integer
			// string, and only the value 1 shows the success toast and opens login.
			if(result!=null){
				if(Integer.valueOf(result)==1){
					Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
					ToastUtils.showLongToast("密码更改成功");
					startActivity(intent);
				}
			}
		}
	}
}
