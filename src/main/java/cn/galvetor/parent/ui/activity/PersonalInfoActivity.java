/*
 * Lets the signed-in user view and edit their profile: display name, sex, phone, address and
 * avatar picture. fillData copies the cached LoginInfo and UserInfo from the account manager into
 * the form. The save button validates the three text fields and runs SubmitInfoTask. Tapping the
 * avatar opens a dialog that launches the camera or an image picker; onActivityResult turns the
 * returned picture into a file path for UploadIconToUpyun, which uploads it to UpYun and then
 * registers it with the server. Both tasks set babyInfoChanged on success, and finish turns that
 * flag into RESULT_OK for the calling screen.
 */
package cn.galvetor.parent.ui.activity;

import android.content.ContentResolver;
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
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.SDcardUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;
import cn.galvetor.parent.view.CYListDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalInfoActivity extends FLActivity implements View.OnClickListener {
	private static final String TAG = "<PersonalInfoActivity>";
	/**
	 * Bucket name sent in both the upload policy and the upload request; UPLOAD_KEY is only used
	 * in the policy signature.
	 */
	private static final String UPLOAD_BUCKET = "YOUR_UPYUN_BUCKET";
	private static final String UPLOAD_KEY = "YOUR_UPYUN_FORM_API_SECRET";
	private EditText et_2, tv_phone_num,et_4;
	private RadioGroup rgSex;
	private TextView tv_phone;
	private long birth;
	private UserInfo userInfo;
	private ImageView iv_avatar;
	/**
	 * Target file for the camera shot, created just before the camera starts and read back when
	 * request 212 returns.
	 */
	private File imageFile;
	private CYListDialog cyListDialog;
	private LoginInfo loginInfo;
	/**
	 * Set by either task after a successful save so finish can report RESULT_OK.
	 */
	private boolean babyInfoChanged;
	private LinearLayout personal_info_tv_phone_num_layout;
	

	@Override
	public ANIMATION_TYPE initView() {

		setContentView(R.layout.activity_personal_info);
		((TextView) findViewById(R.id.common_view_top_tv_title))
				.setText(R.string.title_personal_info);
		TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
		// setCompoundDrawables draws using the drawable's own bounds, so they are set first;
		// without bounds the back icon has zero size and does not appear.
		Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		tv_left.setOnClickListener(this);
		TextView tv_right = (TextView) findViewById(R.id.common_view_top_tv_right);
		tv_right.setText(R.string.title_save);
		tv_right.setOnClickListener(this);

		personal_info_tv_phone_num_layout = (LinearLayout) findViewById(R.id.personal_info_tv_phone_num_layout);
		personal_info_tv_phone_num_layout.setVisibility(View.VISIBLE);
		iv_avatar = (ImageView) findViewById(R.id.personal_info_iv_avatar);
		et_2 = (EditText) findViewById(R.id.personal_info_et2);
		tv_phone = (TextView) findViewById(R.id.personal_info_tv);
		tv_phone.setText("电话:");
		tv_phone_num = (EditText) findViewById(R.id.personal_info_tv_phone_num);
		et_4 = (EditText) findViewById(R.id.personal_info_et4);
		rgSex = (RadioGroup) findViewById(R.id.personal_info_rg);

		return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;

	}

	@Override
	public void setListener() {
		tv_phone_num.setOnClickListener(this);
		iv_avatar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.personal_info_iv_avatar:

			showImageSelectDialog();

			break;
		case R.id.common_view_top_tv_left:
			finish();
			break;
		case R.id.common_view_top_tv_right:
			// Checks run in the order name, phone, address and only the first empty field is
			// reported; the task starts only when all three have text. Sex is "男" when the first
			// radio child is checked, and "女" in every other case, including when neither is
			// checked.
			if(StringUtils.isEmpty(et_2.getText().toString())){
				ToastUtils.showShortToast(R.string.prompt_enName);
			}else if(StringUtils.isEmpty(tv_phone_num.getText().toString())){
				ToastUtils.showShortToast(R.string.prompt_tele);
			}
			else if(StringUtils.isEmpty(et_4.getText().toString())){
				ToastUtils.showShortToast(R.string.prompt_address);
			}else{
            new SubmitInfoTask().start(et_2.getText().toString(),
							((RadioButton) rgSex.getChildAt(0)).isChecked() ? "男" : "女",
							et_4.getText().toString());
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void fillData() {
		// Without a network nothing is loaded, so the form keeps its layout defaults and loginInfo
		// stays null.
		if (!NetUtils.checkNetwork(this)) {
			ToastUtils.showShortToast(R.string.network_error);
		}
		else {
			userInfo = FLParametersProxyFactory.getProxy().getAccountManager()
					.getUserInfo();
			loginInfo = FLParametersProxyFactory.getProxy().getAccountManager()
					.getLoginInfo();
			
			// A stored avatar name is turned into a thumbnail key with the "!avatar" suffix;
			// otherwise the bundled default drawable is shown.
			if(loginInfo!=null&&!StringUtils.isEmpty(loginInfo.getAvator())){
				FLParametersProxyFactory
				.getProxy()
				.getImageManager()
				.displayImage(StringUtils.makeToUpyunKey_thumb(loginInfo.getAvator(), "!avatar"),
						iv_avatar,
						FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
			}
			else{
				FLParametersProxyFactory
				.getProxy()
				.getImageManager()
				.displayImage(
						"drawable://" + R.drawable.avatar_default_parent, iv_avatar,
						FLParametersProxyFactory.getProxy().getImageManager()
								.getOptionsIconParent());
			}
			
			// The form is filled only when the cached login has a non-empty en_name. A sex of
			// exactly "男" selects the first button; null or any other value selects the second.
			if(loginInfo!=null&&!StringUtils.isEmpty(loginInfo.getEn_name())){

							et_2.setText(loginInfo.getEn_name());
							
             				if ("男".equals(loginInfo.getSex())) {
								((RadioButton) rgSex.getChildAt(0)).setChecked(true);
							} else {
								((RadioButton) rgSex.getChildAt(1)).setChecked(true);
							}
             				// userInfo is dereferenced without a check, so this branch relies on
             				// the account manager returning a UserInfo whenever LoginInfo has a
             				// name.
             				birth = userInfo.getBirthday();
             				
             				tv_phone_num.setText(loginInfo.getTele());
             				et_4.setText(loginInfo.getAddress());
             				
             				
			}

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; its photo path comes back with the new one.
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Brings back the path saved in onSaveInstanceState, so request 212 can still find the
		// captured file after the activity is recreated.
		if (savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
	}

	// 处理拍照或从相册选择的图片并上传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and the avatar is left unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 212 is the request code the camera option uses. The camera wrote to imageFile
				// through EXTRA_OUTPUT, so data is not read here.
				case 212:
					LogUtils.d(TAG, "拍照=====>");
					new UploadIconToUpyun().start(imageFile.getAbsolutePath());
					break;
				// 213 is the request code the picker option uses. There is no break, so it falls
				// into the same path handling as 214.
				case 213:
					LogUtils.d(TAG, "图库=====>");
				case 214:
					LogUtils.d(TAG, "截图=====>");
					Uri imageUrl = data.getData();

						// 4.4 (API 19) 前后获取图片路径的方式不同
						if (Build.VERSION.SDK_INT < 19) {
							// Before API 19 the picker returns a content Uri that can be queried
							// directly for its DATA column, which holds a file path.
							ContentResolver resolver = getApplicationContext().getContentResolver();
							Cursor c = resolver.query(data.getData(), null, null, null, null);
							if (c != null && c.moveToFirst()) {
								String imgUrl = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
								if(!StringUtils.isEmpty(imgUrl)) {
									// The cursor is closed before returning early because the
									// close at the end of this branch would be skipped.
									if (!NetUtils.checkNetwork(getApplicationContext())) {
										ToastUtils.showShortToastOnUI(this, R.string.network_error);
										c.close();
										return;
									}
									new UploadIconToUpyun().start(imgUrl);
								}
							}
							if( c != null && !c.isClosed() ) { c.close(); }

						} else {
							// An ACTION_OPEN_DOCUMENT Uri has a document id of the form "type:id".
							// The part after the colon is the MediaStore _ID, so "image:42" looks
							// up row 42. An id without a colon (not a media document) matches no row.
							String id = DocumentsContract.getDocumentId(imageUrl);
							// Only the DATA column is requested, filtered by _ID, using the number
							// taken from the document id.
							String[] projection = { MediaStore.Images.Media.DATA };
							String sel = MediaStore.Images.Media._ID + "=?";
							Cursor cur = getApplicationContext().getContentResolver().query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, sel,
									new String[] { id.contains(":") ? id.split(":")[1] : "" }, null);
							int columnIndex = cur.getColumnIndex(projection[0]);
							// An empty cursor or an empty path means nothing is uploaded.
							if(cur.moveToFirst()) {
								String filePath = cur.getString(columnIndex);
								if(!StringUtils.isEmpty(filePath)) {
									if(!NetUtils.checkNetwork(getApplicationContext())) {
										ToastUtils.showShortToastOnUI(this, R.string.network_error);
										cur.close();
										return;
									}
									new UploadIconToUpyun().start(filePath);
								}
							}
							cur.close();
						}
						break;
					}
			}
		}

	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = IntentUtils.cropImageIntent(uri, outputX, outputY);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The dialog is built once on first use and reused on later taps; its listener acts on the
	 * tapped position.
	 */
	private void showImageSelectDialog() {
		if (cyListDialog == null) {
			cyListDialog = new CYListDialog(this, false,
					getString(R.string.dlg_tishi), null, new String[] {
							getString(R.string.personal_info_avatar_from_camera),
							getString(R.string.personal_info_avatar_from_photos) },
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							try {
								// Dismiss errors are only logged, so the chosen action still runs.
								cyListDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}

							switch (position) {
							case 0:
								if (DeviceUtils.hasCamera(getApplicationContext())) {
									try {
										imageFile = null;
										// Each capture gets a new file in the cache "/photos"
										// directory, named by the current time in milliseconds
										// plus ".jpg".
										imageFile = new File(SDcardUtils
												.getCachePath(getApplicationContext(),
														 "/photos"),
												System.currentTimeMillis() + ".jpg");
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(imageFile));
										startActivityForResult(intent,
												212);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								 else {
									ToastUtils.showShortToast(R.string.prompt_no_camera);
								}

								break;
							default:
								// Position 1, the photos option, opens a picker. It uses
								// ACTION_GET_CONTENT below API 19 and ACTION_OPEN_DOCUMENT from
								// 19, which matches the two Uri readers in onActivityResult.
								Intent intent = new Intent();
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");
								if (Build.VERSION.SDK_INT < 19){
									intent.setAction(Intent.ACTION_GET_CONTENT);
								} else {
									intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
								}

								startActivityForResult(
										intent,
										213);
								break;
							}
						}
					});
		}

		// The dialog is not shown once the activity is finishing, and show errors are only logged.
		if (!isFinishing()) {
			try {
				cyListDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提交个人信息
	 */
	private class SubmitInfoTask extends BaseTask<String, Void, String> {

		/**
		 * Kept as a field so onPostExecute can copy the values actually sent into the cached
		 * LoginInfo.
		 */
		private Map<String, String> netParams;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadDialogManager.showLoadDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			LoginInfo info = FLParametersProxyFactory.getProxy()
					.getAccountManager().getLoginInfo();
			UserInfo userInfo = FLParametersProxyFactory.getProxy()
					.getAccountManager().getUserInfo();
			// Returns null when either account object is missing; onPostExecute treats that as a
			// failure because null is not "1001".
			if (info != null && userInfo != null) {
				netParams = new HashMap<String, String>();
				netParams.put("tele", tv_phone_num.getText().toString());
				netParams.put("en_name", et_2.getText().toString());
				netParams.put("realname", info.getRealname());
				netParams.put("sex", params[1]);
				netParams.put("address", et_4.getText().toString());
				// The name, phone and address are read from the views rather than from params;
				// only params[1], the sex, is used. The first element of the response array is the
				// status code.
				return NetUtils.postRequest(getApplicationContext(),
						R.string.url_editinfo, netParams)[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mLoadDialogManager.closeLoadDialog();
			// Only "1001" counts as success. Any other status, or null, shows the failure toast
			// and keeps the screen open.
			if ("1001".equals(result)) {
				LoginInfo info = FLParametersProxyFactory.getProxy()
						.getAccountManager().getLoginInfo();
				// Tests the activity's userInfo field loaded in fillData, not a fresh lookup,
				// before updating the shared LoginInfo.
				if (userInfo != null) {
					info.setEn_name(netParams.get("en_name"));
					info.setSex(netParams.get("sex"));
					info.setTele(netParams.get("tele"));
					info.setAddress(netParams.get("address"));

				}
				// Set before finish so that finish reports RESULT_OK.
				babyInfoChanged = true;
				ToastUtils.showShortToast(R.string.prompt_submit_success);
				finish();
			} else {
				ToastUtils.showShortToast(R.string.prompt_submit_fail);
			}
		}
	}

	/**
	 * 上传图片头像
	 */
	private class UploadIconToUpyun extends BaseTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadDialogManager.showLoadDialog();
		}

		/**
		 * @param params
		 *            params[0] = 图片路径
		 * @return 服务器返回的数据，失败时为 1002
		 */
		@Override
		protected String doInBackground(String... params) {
			// 获取Policy
			String policy = "";
			// Expiration in epoch seconds: now in milliseconds divided by 1000, plus 5000000
			// seconds (about 57.9 days).
			long EXPIRATION = System.currentTimeMillis() / 1000 + 5000000;
			try {
				policy = UpYunUtils.makePolicy(StringUtils.makeToSAVE_KEY_IMG(),
						EXPIRATION, UPLOAD_BUCKET);
			} catch (UpYunException e) {
				e.printStackTrace();
			}
			// 获取signature
			String signature = UpYunUtils.signature(policy + "&" + UPLOAD_KEY);
			String[] result = NetUtils.upload(getApplicationContext(), policy,
					signature, UPLOAD_BUCKET, params[0], null);
			// Continues only when the upload status is "1001" and the second element, the stored
			// image name, is non-empty. Every other outcome returns "1002".
			if ("1001".equals(result[0])
					&& !StringUtils.isEmpty(result[1])) {
				if (result != null && !StringUtils.isEmpty(result[1])) {
					return saveDataToServer(result[1]);
				}
			}
			return "1002";
		}

		/**
		 * Registers the uploaded image name with the server. It returns the raw response body from
		 * result[1] on status "1001", or "1002" when the request fails or an account object is
		 * missing.
		 */
		private String saveDataToServer(String avator) {
			LoginInfo info = FLParametersProxyFactory.getProxy()
					.getAccountManager().getLoginInfo();
			UserInfo userInfo = FLParametersProxyFactory.getProxy()
					.getAccountManager().getUserInfo();
			if (info != null && userInfo != null) {
				Map<String, String> netParams = new HashMap<String, String>();
				netParams.put("avator", avator); // 上传成功返回的图片名称
				
				String[] result;
				
	           	result = NetUtils.postRequest(
						getApplicationContext(), R.string.url_changeavator_parent,
						netParams);
	           
				if ("1001".equals(result[0])) {
					return result[1];
				}
			}
			return "1002";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mLoadDialogManager.closeLoadDialog();
			// "1002" means the upload or the registration failed. Any other non-empty result is
			// the server's JSON, whose "data" field holds the new avatar path.
			if ("1002".equals(result)) {
				ToastUtils.showShortToast(R.string.prompt_submit_fail);
			} else if (StringUtils.isEmpty(result) == false) {
				try {
					String base_avator_path = new JSONObject(result)
							.getString("data");
					if (base_avator_path != null) {
						babyInfoChanged = true;

						// loginInfo is the field filled by fillData. If fillData found no network
						// it is null here, so the default drawable is shown even though the upload
						// succeeded.
						if (loginInfo != null) {
							loginInfo.setAvator(base_avator_path);
						}
						if(loginInfo!=null&&!StringUtils.isEmpty(loginInfo.getAvator())){
							FLParametersProxyFactory
							.getProxy()
							.getImageManager()
							.displayImage(StringUtils.makeToUpyunKey_thumb(loginInfo.getAvator(), "!avatar"),
									iv_avatar,
									FLParametersProxyFactory.getProxy().getImageManager().getOptionsIcon());
						}
						else{
							FLParametersProxyFactory
							.getProxy()
							.getImageManager()
							.displayImage(
									"drawable://" + R.drawable.avatar_default_parent, iv_avatar,
									FLParametersProxyFactory.getProxy().getImageManager()
											.getOptionsIconParent());
						}
					
					}
				} catch (Exception e) {
					// A JSON parse error is only logged, and the success toast below is still
					// shown.
					e.printStackTrace();
				}
				ToastUtils.showShortToast(R.string.prompt_submit_success);
			}
		}
	}

	@Override
	public void finish() {
		// The result is set only after a successful save; otherwise the caller receives the
		// platform default, RESULT_CANCELED.
		if (babyInfoChanged) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}

		super.finish();
	}


}
