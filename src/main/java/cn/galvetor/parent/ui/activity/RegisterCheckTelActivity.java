/*
 * Second registration step: the user enters a phone number, requests a verification code, then
 * types that code before moving on. Requesting posts the number via CheckTelCodeTask and starts
 * CountThread, whose once-per-second messages to handler hide the request button and show a
 * countdown until it reaches zero. The task stores the digest from the response's data field in
 * afterMd5String. The next button digests the fixed prefix plus the typed code with getKeyedDigest
 * and proceeds only on a match. It then opens FillInfoActivity with the phone number, the
 * forwarded invitation code and the typed code.
 */
package cn.galvetor.parent.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.parent.R;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.NetUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCheckTelActivity extends Activity {
	private Button next;
	private EditText telNum;
	private EditText codeNum;
	private TextView getNum;
	private TextView getNum_wait;
	/**
	 * Null until a code request succeeds; it holds the last digest received, so a newer successful
	 * request replaces it.
	 */
	private String afterMd5String;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_check_tel);
		((TextView) findViewById(R.id.common_view_top_tv_title))
				.setText(R.string.register_check_tel);
		TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
		Drawable drawable = getResources().getDrawable(
				R.drawable.btn_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		next = (Button) findViewById(R.id.register_btn_next_to_set_info);
		getNum = (TextView) findViewById(R.id.getNum);
		getNum_wait = (TextView) findViewById(R.id.getNum_wait);
		telNum = (EditText) findViewById(R.id.register_tel);
		codeNum = (EditText) findViewById(R.id.register_num);
		tv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RegisterCheckTelActivity.this.finish();
			}
		});
		getNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A non-empty number starts both the request and the countdown; the countdown does
				// not wait for the response.
				if (!telNum.getText().toString().equals("")) {
					String telNumString = telNum.getText().toString();
					new CheckTelCodeTask(telNumString).start();
					new CountThread().start();

				} else {
					Toast.makeText(RegisterCheckTelActivity.this,
							R.string.register_can_not_null, Toast.LENGTH_SHORT)
							.show();

				}

			}
		});
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!codeNum.getText().toString().equals("")) {

					// The null check keeps the next step closed until a digest has arrived; the
					// comparison is case-sensitive against the lowercase hex that getKeyedDigest
					// produces.
					if (afterMd5String != null
							&& afterMd5String.equals(getKeyedDigest("firstleapkey_"
							+ codeNum.getText().toString(), ""))) {
						Intent intent = new Intent(RegisterCheckTelActivity.this,
								FillInfoActivity.class);
						// The phone number is read from the field at this moment and sent with the
						// typed code.
						intent.putExtra("telNum", telNum.getText().toString());
						intent.putExtra("InvitationCode", getIntent()
								.getStringExtra("InvitationCode"));
						intent.putExtra("code", codeNum.getText().toString());
						startActivity(intent);

					} else {
						Toast.makeText(RegisterCheckTelActivity.this, "验证码不对",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(RegisterCheckTelActivity.this,
							R.string.register_can_not_null, Toast.LENGTH_SHORT)
							.show();

				}

			}
		});

		// Runs on the thread that created it, so CountThread changes views only through these
		// messages. An arg1 above zero shows the wait text plus, say, "60s" and hides the request
		// button; zero restores the button.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.arg1 > 0) {
					getNum_wait.setVisibility(View.VISIBLE);
					getNum_wait.setText(getString(R.string.register_wait) + msg.arg1 + "s");
					getNum.setVisibility(View.GONE);
				} else {
					getNum_wait.setVisibility(View.GONE);
					getNum.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	/**
	 * Feeds strSrc and then key into one MD5 digest, both as UTF-8, and returns it as lowercase
	 * hex, or null if encoding or hashing throws.
	 */
	public String getKeyedDigest(String strSrc, String key) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(strSrc.getBytes("UTF8"));
			String strDes = "";
			byte[] temp = md5.digest(key.getBytes("UTF8"));
			// OR-ing with 0xFFFFFF00 makes toHexString always give eight characters, and
			// substring(6) keeps the last two, so byte 0x0A gives "ffffff0a" and then "0a"; each
			// byte adds exactly two digits, 32 in all.
			for (int i = 0; i < temp.length; i++)
				strDes += Integer.toHexString((temp[i] & 0xFF) | 0xFFFFFF00)
						.substring(6);
			System.out.println("MD5 key = " + strDes);
			return strDes;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private class CheckTelCodeTask extends BaseTask<String, Void, String> {

		CheckTelCodeTask(String tel) {
			this.tel = tel;
		}

		String tel;

		@Override
		protected String doInBackground(String... params) {
			String md5String = null;

			Map<String, String> netParam = new HashMap<String, String>();
			netParam.put("tele", tel);
			String[] results = NetUtils.postRequest(
					FLParametersProxyFactory.getProxy().getContext(),
					R.string.url_register_telcheck, netParam);
			// Only a "1001" status is parsed; the digest is the string under data in the JSON
			// body, and a parse failure or any other status returns null.
			if ("1001".equals(results[0])) {
				System.out.println("this is the result" + results[1]);
				try {
					md5String = new JSONObject(results[1])
							.getString("data");
				} catch (JSONException e) {
                    e.printStackTrace();
				}
			} else {
				System.out.println("there is something wrong!" + results[1]);
			}

			return md5String;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result keeps any earlier digest, so a failed re-request leaves the previously
			// received digest in place.
			if (result != null) {
				afterMd5String = result;
				System.out.println("afterMd5String = " + afterMd5String);
			}
		}

	}

	class CountThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Counts 60 down to 0, sending 61 messages one second apart; the final 0 brings the
			// request button back, so it stays hidden for about a minute.
			for (int i = 60; i >= 0; i--) {
				try {
					Message msg = Message.obtain();
					msg.arg1 = i;
					handler.sendMessage(msg);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the countdown early, leaving the views as the last message
					// set them.
					break;
				}
			}
		}
	}
}
