/*
 * Collects the last registration step: the password twice, a nickname, the child's name and a
 * birthday chosen from a date dialog. It adds the phone number, invitation code and verification
 * code that the previous screen passed in as extras. The submit listener validates the fields on
 * the UI thread and, if they pass, hands all seven values to CheckRegisterInfoCodeTask, which
 * posts them to the register URL. The response status decides between a success toast followed by
 * the login screen, or a failure toast. Only the date dialog writes the birthday text, so the
 * emptiness check on it also ensures a date was picked.
 */
package cn.galvetor.parent.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.parent.R;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FillInfoActivity extends Activity {
	private LinearLayout birthday;
	private EditText register_pwd, register_pwd2, register_nickname,
			register_child_name;
	private TextView register_birthday;
	private Button submitButton;
	private String telNum;
	private String invitationCode;
	private String code;
	/**
	 * Validation result for the current submit click; it is reset to true at the start of each
	 * click and cleared by any failed check.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fill_info);
		((TextView) findViewById(R.id.common_view_top_tv_title))
				.setText(R.string.register_fill_info);
		TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
		Drawable drawable = getResources()
				.getDrawable(R.drawable.btn_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		tv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				FillInfoActivity.this.finish();
			}
		});
		// These extra keys must match those RegisterCheckTelActivity puts; a missing extra leaves
		// the field null.
		telNum = getIntent().getStringExtra("telNum");
		invitationCode = getIntent().getStringExtra("InvitationCode");
		code = getIntent().getStringExtra("code");
		birthday = (LinearLayout) findViewById(R.id.register_birthday_layout);

		register_pwd = (EditText) findViewById(R.id.register_pwd);
		register_pwd2 = (EditText) findViewById(R.id.register_pwd2);
		register_nickname = (EditText) findViewById(R.id.register_nickname);
		register_child_name = (EditText) findViewById(R.id.register_child_name);
		register_birthday = (TextView) findViewById(R.id.register_birthday);
		submitButton = (Button) findViewById(R.id.register_btn_submit);

		birthday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passing the current time opens the dialog on today; showDatePickerDialog falls
				// back to now only for values of zero or less.
				showDatePickerDialog(System.currentTimeMillis());
			}
		});

		// if is wrong,click Toast;else net and changeActivity
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reset first so a failure from an earlier click doesn't block this one. Both
				// checks run independently, so a mismatched and partly empty form shows two
				// toasts.
				flag = true;

				if (!register_pwd.getText().toString()
						.equals(register_pwd2.getText().toString())) {
					flag = false;
					Toast.makeText(FillInfoActivity.this,
							"your password is not match", Toast.LENGTH_SHORT)
							.show();
				}
				if (register_pwd.getText().toString().equals("")
						|| register_pwd2.getText().toString().equals("")
						|| register_nickname.getText().toString().equals("")
						|| register_child_name.getText().toString().equals("")
						|| register_birthday.getText().toString().equals("")) {
					flag = false;
					Toast.makeText(FillInfoActivity.this,
							R.string.register_can_not_null, Toast.LENGTH_SHORT)
							.show();
				}
				// The network task starts only when neither check cleared the flag; the password
				// sent is the first field, already shown equal to the second.
				if (flag == true) {
					System.out.println("this is the param;电话号:"
							+ telNum
							+ ";邀请码:"
							+ invitationCode
							+ ";昵称:"
							+ register_nickname.getText().toString()
							+ ";孩子姓名:"
							+ register_child_name.getText().toString()
							+ ";生日:"
							+ register_birthday.getText().toString()
							+ ";验证码:" + code);

					new CheckRegisterInfoCodeTask(telNum, invitationCode,
							register_pwd.getText().toString(), register_nickname
									.getText().toString(),
							register_child_name.getText().toString(),
							register_birthday.getText().toString(), code)
							.start();
				}

			}
		});

	}

	/**
	 * Holds its own copies of the form values, captured at click time, so later edits to the
	 * fields don't change what is sent.
	 */
	private class CheckRegisterInfoCodeTask extends
			BaseTask<String, Void, String> {

		CheckRegisterInfoCodeTask(String telNum, String invitationCode,
				String password, String nickName, String childName,
				String birthday, String code) {
			this.telNum = telNum;
			this.invitationCode = invitationCode;
			this.password = password;
			this.nickName = nickName;
			this.childName = childName;
			this.birthday = birthday;
			this.code = code;
		}

		String invitationCode;
		String password;
		String nickName;
		String childName;
		String birthday;
		String code;
		String telNum;

		@Override
		protected String doInBackground(String... params) {
			// Maps the captured values onto the request parameter names; the nickname goes out as
			// en_name and the child's name as realname.
			Map<String, String> netParam = new HashMap<String, String>();
			netParam.put("code", code);
			netParam.put("invite_code", invitationCode);
			netParam.put("tele", telNum);
			netParam.put("birthday", birthday);
			netParam.put("en_name", nickName);
			netParam.put("realname", childName);
			netParam.put("password", password);
			String[] results = NetUtils.postRequest(
					FLParametersProxyFactory.getProxy().getContext(),
					R.string.url_register_invitereg, netParam);
			// Only the first element of the response array is returned; it is the status that
			// onPostExecute compares.
			return results[0];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "1001" is the only result treated as success; any other value, including null, takes
			// the failure branch because equals is called on the constant.
			if ("1001".equals(result)) {
				System.out.println("this is the result" + result);
				Toast.makeText(FillInfoActivity.this,
						R.string.register_success, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(FillInfoActivity.this,
						LoginActivity.class);
				// SINGLE_TOP reuses LoginActivity if it is already on top of the stack instead of
				// creating another instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				System.out.println("there is something wrong!" + result);
				Toast.makeText(FillInfoActivity.this, R.string.register_fail,
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Builds a date dialog preset to the given instant (or to now when milliseconds is zero or
	 * negative) and writes the chosen date into register_birthday as year-month-day.
	 */
	private void showDatePickerDialog(long milliseconds) {
		Calendar c = Calendar.getInstance();
		if (milliseconds > 0) {
			c.setTimeInMillis(milliseconds);
		}
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					// Set on the first onDateSet so any later callback from the same dialog is
					// ignored; every open makes a new dialog and therefore a new listener.
					private boolean mFired;

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						if (!mFired) {
							mFired = true;
							// A fresh Calendar keeps the current time of day, so picking today
							// gives a moment no later than now and is accepted; any later day is
							// refused with a toast and leaves the text unchanged.
							Calendar c = Calendar.getInstance();
							c.set(Calendar.YEAR, year);
							c.set(Calendar.MONTH, monthOfYear);
							c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							if (c.getTimeInMillis() > System
									.currentTimeMillis()) {
								ToastUtils
										.showLongToast(R.string.prompt_date_off);
							} else {

								// monthOfYear is zero-based, so the picker's third month (2) is
								// written as 3; neither month nor day is zero-padded, so month 3,
								// day 5 ends the text with "-3-5".
								register_birthday.setText(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
							}
						}
					}
				}, year, month, day);

		// Outside touches are ignored but Back still cancels; cancelling never calls onDateSet, so
		// the birthday text stays as it was.
		datePickerDialog.setCanceledOnTouchOutside(false);
		datePickerDialog.setCancelable(true);

		datePickerDialog.updateDate(year, month, day);

		// Showing a dialog on a finishing activity is skipped, and any exception from show() is
		// printed rather than allowed to escape the click handler.
		if (!isFinishing()) {
			try {
				datePickerDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
