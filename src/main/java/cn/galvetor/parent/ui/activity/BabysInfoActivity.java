/*
 * Edits a profile record (real name, English name, sex, birthday, address) and its avatar, with
 * the form pre-filled from the account manager's cached UserInfo and LoginInfo. Saving validates
 * the form in onClick and hands the values to SubmitInfoTask, which posts them and, on a "1001"
 * reply, writes them back into the cached objects and finishes. Avatar changes start from a
 * camera-or-picker dialog and return through onActivityResult as a local file path. That path goes
 * to UploadIconToUpyun, which uploads it to UpYun, records the new key with the server and redraws
 * the image. Both tasks set babyInfoChanged, which finish() turns into RESULT_OK for the caller.
 */
package cn.galvetor.parent.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.upyun.UpYunException;
import cn.galvetor.parent.upyun.UpYunUtils;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.DateTimeUtil;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.SDcardUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;
import cn.galvetor.parent.view.CYListDialog;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 宝贝信息页 
 */

public class BabysInfoActivity extends FLActivity implements View.OnClickListener
{
	private static final String TAG = "<PersonalInfoActivity>";
	private LinearLayout personal_info_layout;
	private ImageView iv_avatar;
	private EditText et_1, et_2, et_4;
	private TextView tv_brthy;
	private RadioGroup rgSex;

	private UserInfo userInfo;
	private LoginInfo loginInfo;

	/**
	 * Birthday in epoch seconds, set by fillData or the date picker; 0 means no date has been
	 * chosen, and the save button refuses to submit then.
	 */
	private long birth;
	/**
	 * Created on first use in showImageSelectDialog and reused for every later avatar tap.
	 */
	private CYListDialog cyListDialog;
	/**
	 * Path the camera writes its photo to. It is set before the camera starts and read back when
	 * request 212 returns, so it is saved and restored across activity recreation.
	 */
	private File imageFile;

	/**
	 * Set by either task after a successful save, so that finish() reports RESULT_OK.
	 */
	private boolean babyInfoChanged;

	/**
	 * Binds the views and builds the title bar; the returned value selects the enter and exit
	 * animation.
	 */
	@Override
	public ANIMATION_TYPE initView()
	{
		setContentView(R.layout.activity_personal_info);

		((TextView) findViewById(R.id.common_view_top_tv_title)).setText(R.string.title_babys_info);
		TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
		// setCompoundDrawables draws a drawable at its bounds, so the bounds are set to its
		// minimum size first; otherwise the back icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		tv_left.setOnClickListener(this);

		TextView tv_right = (TextView) findViewById(R.id.common_view_top_tv_right);
		tv_right.setText(R.string.title_save);
		tv_right.setOnClickListener(this);

		// 显示所有控件
		personal_info_layout = (LinearLayout) findViewById(R.id.personal_info_ed_brothdy_layout);
		personal_info_layout.setVisibility(View.VISIBLE);

		iv_avatar = (ImageView) findViewById(R.id.personal_info_iv_avatar);
		et_1 = (EditText) findViewById(R.id.personal_info_et1);
		et_1.setVisibility(View.VISIBLE);
		et_2 = (EditText) findViewById(R.id.personal_info_et2);
		tv_brthy = (TextView) findViewById(R.id.personal_info_ed_brothdy);

		et_4 = (EditText) findViewById(R.id.personal_info_et4);
		rgSex = (RadioGroup) findViewById(R.id.personal_info_rg);

		return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
	}

	/**
	 * Relies on tv_brthy and iv_avatar already being bound by initView.
	 */
	@Override
	public void setListener()
	{
		tv_brthy.setOnClickListener(this);
		iv_avatar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.personal_info_iv_avatar:
			showImageSelectDialog();
			break;

		case R.id.personal_info_ed_brothdy:
			// The picker opens only once fillData has loaded userInfo, and it starts at the stored
			// birthday.
			if (userInfo != null)
			{
				showDatePickerDialog(userInfo.getBirthday());
			}
			break;

		case R.id.common_view_top_tv_left:
			finish();
			break;

		case R.id.common_view_top_tv_right:
			// Checks run in this order; the first empty field, or a birthday still at 0, shows its
			// prompt and nothing is sent.
			if (StringUtils.isEmpty(et_1.getText().toString()))
			{
				ToastUtils.showShortToast(R.string.prompt_realName);
			}
			else if (StringUtils.isEmpty(et_2.getText().toString()))
			{
				ToastUtils.showShortToast(R.string.prompt_enName);
			}
			else if (birth <= 0)
			{
				ToastUtils.showShortToast(R.string.prompt_bith);
			}
			else if (StringUtils.isEmpty(et_4.getText().toString()))
			{
				ToastUtils.showShortToast(R.string.prompt_address);
			}
			else
			{
				// Array order matters: 0 realname, 1 en_name, 2 sex ("男" if the first radio button
				// is checked, else "女"), 3 birth in seconds, 4 address. doInBackground reads these
				// by index.
				new SubmitInfoTask().start(new String[]
				{ et_1.getText().toString(), et_2.getText().toString(), ((RadioButton) rgSex.getChildAt(0)).isChecked() ? "男" : "女", Long.toString(birth), et_4.getText().toString() });
			}
			break;
		}

	}

	@Override
	public void fillData()
	{
		// Both objects are cached by the account manager; the tasks below update the same
		// instances in place.
		userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
		loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();

		// Falls back to the default drawable when there is no userInfo or no avatar key.
		if (userInfo != null && !StringUtils.isEmpty(userInfo.getAvator()))
		{
			FLParametersProxyFactory.getProxy().getImageManager()
					.displayImage(StringUtils.makeToUpyunKey_thumb(userInfo.getAvator(), "!avatar"), iv_avatar,
							FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
		}
		else
		{
			FLParametersProxyFactory.getProxy().getImageManager()
					.displayImage("drawable://" + R.drawable.avatar_default_parent, iv_avatar,
							FLParametersProxyFactory.getProxy().getImageManager().getOptionsIconParent());
		}
		// The form is filled only when an English name exists; otherwise it stays blank and birth
		// stays 0, so a date must be picked before saving.
		if (userInfo != null && !StringUtils.isEmpty(userInfo.getEn_name()))
		{
			et_1.setText(userInfo.getRealname());
			et_2.setText(userInfo.getEn_name());
			if ("男".equals(userInfo.getSex()))
			{
				((RadioButton) rgSex.getChildAt(0)).setChecked(true);
			}
			else
			{
				((RadioButton) rgSex.getChildAt(1)).setChecked(true);
			}
			// Copying the stored birthday lets an untouched form pass the birth > 0 check.
			birth = userInfo.getBirthday();
			tv_brthy.setText(DateTimeUtil.formatToDate(userInfo.getBirthday()));
			et_4.setText(loginInfo.getAddress());
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; its photo path comes back with the new one.
		if (imageFile != null)
		{
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera path so that request 212 can still find the photo after recreation.
		if (savedInstanceState.getString("imageFile") != null)
		{
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results return here, so data and imageFile are only read on RESULT_OK.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
		case 212:
			LogUtils.d(TAG, "拍照=====>");
			// The camera has already written the photo to imageFile through EXTRA_OUTPUT, so its
			// path is uploaded directly.
			new UploadIconToUpyun().start(imageFile.getAbsolutePath());
			break;

		case 213:
			LogUtils.d(TAG, "图库=====>");
		// Case 213 has no break, so a picker result runs this same path-resolving code.
		case 214:
			LogUtils.d(TAG, "截图=====>");
			String imgUrl;
			Uri imageUrl = data.getData();
			// Below API 19 the returned URI is queried directly, and its "_data" column holds the
			// file path.
			if (Build.VERSION.SDK_INT < 19)
			{

				Cursor cursor =
						getApplicationContext().getContentResolver()
								.query(data.getData(), null, null, null, null);
				if (cursor.moveToFirst())
				{
					imgUrl = cursor.getString(cursor.getColumnIndex("_data"));
					if (!StringUtils.isEmail(imgUrl))
					{
						if (NetUtils.checkNetwork(getApplicationContext()))
						{
							new UploadIconToUpyun().start(imgUrl);

						}
						else
						{
							ToastUtils.showShortToastOnUI(this, R.string.network_error);
							// Closed here because the early return skips the close below.
							cursor.close();
							return;
						}
					}
				}

				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
			else
			{
				// 4.4 及以上返回文档 URI，需按文档 ID 查询图片路径; an id without a colon (not a media
				// document) matches no image
				String docId = DocumentsContract.getDocumentId(imageUrl);
				// For example, a document id "image:42" gives "42", which is matched against _ID
				// in the external images table to fetch the DATA path.
				String id = docId.contains(":") ? docId.split(":")[1] : "";
				String[] column =
				{ MediaStore.Images.Media.DATA };
				String sel = MediaStore.Images.Media._ID + "=?";

				Cursor cursor =
						getApplicationContext().getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
										new String[]
										{ id }, null);
				// The DATA column index is looked up once, before the first row is read.
				int column_index = cursor.getColumnIndex(column[0]);

				if (cursor.moveToFirst())
				{
					imgUrl = cursor.getString(column_index);

					if (!StringUtils.isEmail(imgUrl))
					{
						if (NetUtils.checkNetwork(getApplicationContext()))
						{
							new UploadIconToUpyun().start(imgUrl);

						}
						else
						{
							// Closed here for the same reason as above: the early return skips the
							// final close.
							ToastUtils.showShortToastOnUI(this, R.string.network_error);
							cursor.close();
							return;
						}
					}
				}
				cursor.close();
			}

			break;
		}
	}

	/**
	 * Builds a crop intent of the given output size through IntentUtils and starts it under the
	 * caller's request code, so the result returns through onActivityResult.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode)
	{
		Intent intent = IntentUtils.cropImageIntent(uri, outputX, outputY);
		startActivityForResult(intent, requestCode);
	}


	/**
	 * 显示图片选择对话框
	 */
	private void showImageSelectDialog()
	{
		if (cyListDialog == null)
		{
			cyListDialog =
					new CYListDialog(BabysInfoActivity.this, false, getString(R.string.dlg_tishi), null,
							new String[]
							{ getString(R.string.personal_info_avatar_from_camera),
									getString(R.string.personal_info_avatar_from_photos) },
							new AdapterView.OnItemClickListener()
							{
								@Override
								public void onItemClick(final AdapterView<?> parent, View view, int position, long id)
								{
									try
									{
										// Dismissed first so the list is gone before another
										// activity opens.
										cyListDialog.dismiss();
									}
									catch (Exception e1)
									{
										e1.printStackTrace();
									}

									switch (position)
									{

									// Position 0 matches the camera entry, which is first in the
									// item array above.
									case 0:
										if (!DeviceUtils.hasCamera(getApplicationContext()))
										{
											ToastUtils.showShortToast(R.string.prompt_no_camera);
											return;
										}
										try
										{
											imageFile = null;
											// Each shot gets a new file in the cache "/photos"
											// folder, named by the current time in milliseconds.
											imageFile =
													new File(SDcardUtils.getCachePath(getApplicationContext(),
															"/photos"), System.currentTimeMillis() + ".jpg");

											Intent openCameraIntent =
													new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

											openCameraIntent
													.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
											startActivityForResult(openCameraIntent, 212);

										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
										break;
									// Any other position opens the picker: ACTION_GET_CONTENT
									// before API 19, ACTION_OPEN_DOCUMENT from 19 on.
									// onActivityResult decodes the returned URI by the same API
									// split.
									default:
										Intent intent = new Intent();
										intent.addCategory(Intent.CATEGORY_OPENABLE);
										intent.setType("image/*");
										if (Build.VERSION.SDK_INT < 19)
										{
											intent.setAction(Intent.ACTION_GET_CONTENT);
										}
										else
										{
											intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
										}
										startActivityForResult(intent, 213);
										break;
									}

								}
							});
		}
		// A dialog is not shown on a finishing activity, and any other failure to show is caught.
		if (!isFinishing())
		{
			try
			{
				cyListDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * seconds is in epoch seconds; a value of 0 or less leaves the picker on today. For example,
	 * 1000000000 becomes 1000000000000 ms.
	 */
	private void showDatePickerDialog(long seconds)
	{

		final Calendar c = Calendar.getInstance();
		if (seconds > 0)
		{
			c.setTimeInMillis(1000 * seconds);
		}
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);

		DatePickerDialog datePickerDialog =
				new DatePickerDialog(BabysInfoActivity.this, new DatePickerDialog.OnDateSetListener()
				{
					// Only the first onDateSet call per dialog is acted on; any later call is
					// ignored.
					private boolean mFired;

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						if (!mFired)
						{
							mFired = true;
							// The new Calendar keeps the current time of day, and only year, month
							// and day are replaced.
							Calendar c = Calendar.getInstance();
							c.set(Calendar.YEAR, year);
							c.set(Calendar.MONTH, monthOfYear);
							c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							// A future date shows a warning and leaves birth and the label
							// unchanged.
							if (c.getTimeInMillis() > System.currentTimeMillis())
							{
								ToastUtils.showLongToast(R.string.prompt_date_off);
							}
							else
							{
								// Stored in seconds to match UserInfo.getBirthday. The label shows
								// months 1-based, so monthOfYear 0 displays as 1.
								birth = c.getTimeInMillis() / 1000;
								tv_brthy.setText(year + "." + (monthOfYear + 1) + "." + dayOfMonth);
								if (LogUtils.DEBUG)
								{
									LogUtils.d(TAG, "birth=====>" + birth);
								}
							}
						}

					}
				}, year, month, day);
		datePickerDialog.setCanceledOnTouchOutside(false);
		datePickerDialog.setCancelable(true);
		datePickerDialog.updateDate(year, month, day);

		if (!isFinishing())
		{
			try
			{
				datePickerDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reached both from the back button and after a successful save; RESULT_OK is set only when
	 * something was saved, otherwise the platform's default result stands.
	 */
	@Override
	public void finish()
	{
		if (babyInfoChanged)
		{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	/**
	 * Posts the edited fields. doInBackground returns the first element of the response, and
	 * onPostExecute treats "1001" as success.
	 */
	private class SubmitInfoTask extends BaseTask<String, Void, String>
	{
		/**
		 * Kept on the task so that onPostExecute copies exactly the posted values into the cache.
		 */
		private Map<String, String> netParams;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mLoadDialogManager.showLoadDialog();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Re-reads the cached objects. If either is missing, the result is null, which is not
			// "1001", so the failure toast shows.
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			if (loginInfo != null && userInfo != null)
			{

				netParams = new HashMap<String, String>();
				// sid identifies the record; the other values come by index from the array built
				// in onClick.
				netParams.put("sid", Long.toString(userInfo.getSid()));
				netParams.put("en_name", params[1]);
				netParams.put("realname", params[0]);
				netParams.put("birthday", params[3]);
				netParams.put("sex", params[2]);
				netParams.put("address", params[4]);
				return NetUtils.postRequest(getApplicationContext(), R.string.url_editinfo, netParams)[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			mLoadDialogManager.closeLoadDialog();
			if ("1001".equals(result))
			{
				UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
				if (userInfo != null)
				{
					// Only runs on success; loginInfo below is the activity's field loaded in
					// fillData, not the local in doInBackground.
					userInfo.setRealname(netParams.get("realname"));
					userInfo.setEn_name(netParams.get("en_name"));
					userInfo.setSex(netParams.get("sex"));
					// The birthday was posted as a seconds string and is parsed back to a long
					// here.
					userInfo.setBirthday(Long.parseLong(netParams.get("birthday")));
				}
				if (loginInfo != null)
				{
					loginInfo.setAddress(netParams.get("address"));
				}
				babyInfoChanged = true;

				ToastUtils.showShortToast(R.string.prompt_submit_success);
				// babyInfoChanged is already set, so this finish reports RESULT_OK.
				finish();
			}
			else
			{

				ToastUtils.showShortToast(R.string.prompt_submit_fail);
			}

		}
	}

	/**
	 * Uploads a local image to UpYun, then records the returned key with the server. The result is
	 * the server's response body, or "1002" if either step fails.
	 */
	private class UploadIconToUpyun extends BaseTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mLoadDialogManager.showLoadDialog();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String policy = "";
			// Policy expiry in epoch seconds: now plus 5,000,000 s, about 57.9 days.
			long EXPIRATION = System.currentTimeMillis() / 1000 + 5000000;
			try
			{
				policy = UpYunUtils.makePolicy(StringUtils.makeToSAVE_KEY_IMG(), EXPIRATION, "YOUR_UPYUN_BUCKET");
			}
			catch (UpYunException e)
			{
				e.printStackTrace();
			}
			// The signature is computed over the policy and the form key joined by "&".
			String signature = UpYunUtils.signature(policy + "&" + "YOUR_UPYUN_FORM_API_KEY");
			String[] upyunResults =
					NetUtils.upload(getApplicationContext(), policy, signature, "YOUR_UPYUN_BUCKET", params[0],
							null);
			// The upload returns [0] as a status and [1] as the stored key; only "1001" with a
			// non-empty key goes on to the server call.
			if ("1001".equals(upyunResults[0]) && !StringUtils.isEmpty(upyunResults[1])
					&& !StringUtils.isEmpty(upyunResults[1]))
			{
				return saveDataToServer(upyunResults[1]);
			}
			return "1002";
		}

		/**
		 * Posts sid and the new avatar key. Returns the response body on "1001", otherwise the
		 * same "1002" marker as a failed upload.
		 */
		private String saveDataToServer(String avator)
		{
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			if (loginInfo != null && userInfo != null)
			{

				Map<String, String> netParams = new HashMap<String, String>();
				netParams.put("sid", Long.toString(userInfo.getSid()));
				netParams.put("avator", avator);
				String[] results =
						NetUtils.postRequest(getApplicationContext(), R.string.url_changeavator_student, netParams);
				if ("1001".equals(results[0]))
				{
					return results[1];
				}
			}
			return "1002";

		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			mLoadDialogManager.closeLoadDialog();
			// "1002" marks failure from either step; any other non-empty result is parsed as JSON,
			// whose "data" field is the avatar key.
			if ("1002".equals(result))
			{

				ToastUtils.showShortToast(R.string.prompt_submit_fail);
			}
			else if (!StringUtils.isEmpty(result))
			{
				try
				{

					JSONObject json = new JSONObject(result);
					String avator = json.getString("data");
					if (avator != null)
					{
						babyInfoChanged = true;

						if (userInfo != null)
						{
							// Updates the matching baby entry in loginInfo: index 0 when its sid
							// equals userInfo's, otherwise index 1.
							if (loginInfo.getBabys().get(0).getSid() == userInfo.getSid())
							{
								loginInfo.getBabys().get(0).setAvator(avator);
							}
							else
							{
								loginInfo.getBabys().get(1).setAvator(avator);
							}

							userInfo.setAvator(avator);
						}
						// Redraws the avatar from the thumbnail key, the same way fillData does.
						if (userInfo != null && !StringUtils.isEmpty(userInfo.getAvator()))
						{
							FLParametersProxyFactory.getProxy().getImageManager()
									.displayImage(StringUtils.makeToUpyunKey_thumb(userInfo.getAvator(),
											"!avatar"), iv_avatar,
											FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
						}
						else
						{
							FLParametersProxyFactory.getProxy().getImageManager()
									.displayImage("drawable://" + R.drawable.avatar_default_parent, iv_avatar,
											FLParametersProxyFactory.getProxy().getImageManager()
													.getOptionsIconParent());
						}

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				ToastUtils.showShortToast(R.string.prompt_submit_success);
			}

		}
	}

}
