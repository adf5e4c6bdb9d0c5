/*
 * Settings menu. onClick routes nine rows to account switching, profile and baby info, password
 * change, update check, cache clearing, feedback, about and logout. Switching accounts chains
 * callbacks: changeAccount leads to ChangeAccountActivity with request 203, and the chosen baby id
 * comes back to onActivityResult. That id triggers login, and onLoginSuccess compares the new sid
 * with currentBid and finishes. finish packs the change flags into the result, and userInfo,
 * loaded in fillData, gates switching and logout.
 */
package cn.galvetor.parent.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.anim.control.Effectstype;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.VersionHelper;
import cn.galvetor.parent.jewelbox.activity.MusicPlayerActivity;
import cn.galvetor.parent.jewelbox.tool.PlayerService;
import cn.galvetor.parent.listener.IFLChangeAccountListener;
import cn.galvetor.parent.listener.IFLLoginListener;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.SDcardUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;
import cn.galvetor.parent.view.niftydialog.NiftyDialogBuilder;

/**
 * 设置
 */
public class MoreActivity extends FLActivity implements View.OnClickListener,
		IFLChangeAccountListener, IFLLoginListener {

	private final static String TAG = "<MoreActivity>";
	/**
	 * Created lazily by whichever of logout or cleanCache runs first, then shared by both.
	 */
	private NiftyDialogBuilder niftyDialogBuilder;
	/**
	 * Filled by fillData and replaced in onLoginSuccess; while it is null, switching and logout
	 * only show the login prompt.
	 */
	private UserInfo userInfo;
	/**
	 * Holds the sid seen before the first switch; 0 means it has not been recorded yet.
	 */
	private long currentBid;

	/**
	 * These two flags only reach the caller through the result that finish sets.
	 */
	private boolean hasChangeBaby;
	private boolean babyInfoChanged;

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.activity_more);
		((TextView) findViewById(R.id.common_view_top_tv_title))
				.setText(R.string.title_more);
		RelativeLayout tv_laftLayout = (RelativeLayout) findViewById(R.id.common_view_top_tv_left_layout);
		TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		tv_laftLayout.setOnClickListener(this);
		return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
	}

	@Override
	public void setListener() {
		findViewById(R.id.more_view_1).setOnClickListener(this);
		findViewById(R.id.more_view_2).setOnClickListener(this);
		findViewById(R.id.more_view_3).setOnClickListener(this);
		findViewById(R.id.more_view_4).setOnClickListener(this);
		findViewById(R.id.more_view_5).setOnClickListener(this);
		findViewById(R.id.more_view_6).setOnClickListener(this);
		findViewById(R.id.more_view_7).setOnClickListener(this);
		findViewById(R.id.more_view_8).setOnClickListener(this);
		findViewById(R.id.more_view_9).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 切换账号
		case R.id.more_view_1:
			// Without user info, the switch flow is not started at all.
			if (userInfo == null) {
				ToastUtils.showShortToast(R.string.login_prompt);
				break;
			}
			if (!StringUtils.isEmpty(String.valueOf(FLParametersProxyFactory
					.getProxy().getAccountManager().getLoginInfo().getUid()))) {
				// The sid is captured only once, so after several switches it still holds the sid
				// from before the first switch. For example, if 5 is recorded and the login
				// returns sid 7, hasChangeBaby becomes true.
				if (currentBid == 0)
					currentBid = userInfo.getSid();
				// The listener must be registered before changeAccount so that its callbacks reach
				// this activity.
				FLParametersProxyFactory.getProxy().getAccountManager()
						.setChangeAccountListener(this);
				FLParametersProxyFactory.getProxy().getAccountManager()
						.changeAccount(mLoadDialogManager);
			}
			break;
		// 个人资料
		case R.id.more_view_2:
			// Profile and baby info share request code 215, so a RESULT_OK from either marks
			// babyInfoChanged and reloads the avatar.
			IntentUtils.startActivityForResult(MoreActivity.this,
					PersonalInfoActivity.class, 215,
					ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
			break;
			// 宝宝资料
        case R.id.more_view_9:
            IntentUtils.startActivityForResult(MoreActivity.this,
                    BabysInfoActivity.class, 215,
                    ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
            break;
		// 修改密码
		case R.id.more_view_3:
			IntentUtils.startActivity(MoreActivity.this,
					ModifyPasswordActivity.class,
					ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
			break;
		// 清除缓存
		case R.id.more_view_5:
			cleanCache();
			break;
		// 升级
		case R.id.more_view_4:
			new VersionHelper(MoreActivity.this)
					.checkUpdateFromServer(mLoadDialogManager);
			break;
		// 意见反馈
		case R.id.more_view_6:
			IntentUtils.startActivity(MoreActivity.this,
					FeedbackActivity.class,
					ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
			break;
		// 关于我们
		case R.id.more_view_7:
			String ss = null;
			try {
				ss = this.getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			IntentUtils.startActivity(MoreActivity.this, AboutUsActivity.class,
					ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
			break;
		// 注销
		case R.id.more_view_8:
			// The player service stop and the isPlaying reset run right after logout is called,
			// even when logout returned early for a missing user.
			logout();
			//暂停听歌台播放
			Intent i = new Intent(this, PlayerService.class);
			stopService(i);
			MusicPlayerActivity.isPlaying = false;
			break;
		case R.id.common_view_top_tv_left_layout:
			// 返回按钮
			finish();
			break;
		}
	}

	@Override
	public void fillData() {
		// Also rerun after a 215 result so that the avatar reflects edited profile data.
		userInfo = FLParametersProxyFactory.getProxy().getAccountManager()
				.getUserInfo();
		setAvatar();
	}

	/**
	 * 设置头像
	 */
	private void setAvatar() {
		ImageView iv_avatar = (ImageView) findViewById(R.id.more_iv_avatar);
		if (userInfo != null && !StringUtils.isEmpty(userInfo.getAvator())) {
			FLParametersProxyFactory
					.getProxy()
					.getImageManager()
					.displayImage(
							StringUtils.makeToUpyunKey_thumb(
									userInfo.getAvator(), "!avatar"),
							iv_avatar,
							FLParametersProxyFactory.getProxy()
									.getImageManager()
									.getOptionsIconParent());
		} else
			FLParametersProxyFactory
					.getProxy()
					.getImageManager()
					.displayImage(
							"drawable://" + R.drawable.avatar_default_parent,
							iv_avatar,
							FLParametersProxyFactory.getProxy()
									.getImageManager()
									.getOptionsIconParent());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 203: {

			if (data != null) {
				// -1 is the fallback when no id was returned; only a real id starts a login, with
				// this activity as the login listener.
				long baby_id = data.getLongExtra(
						"INTENT_EXTRA_KEY_DATA", -1);
				if (baby_id != -1) {
					if (LogUtils.DEBUG)
						LogUtils.d(TAG, "切换账号=====>" + baby_id);
					FLParametersProxyFactory.getProxy().getAccountManager()
							.setLoginListener(this);
					FLParametersProxyFactory
							.getProxy()
							.getAccountManager()
							.login(mLoadDialogManager, baby_id);

				}
			}
		}
			break;
		case 215:
			// Any result other than RESULT_OK leaves babyInfoChanged as it was and skips the
			// reload.
			if (resultCode == RESULT_OK) {
				babyInfoChanged = true;
				if (LogUtils.DEBUG)
					LogUtils.d(TAG, "个人资料修改=====>");
				fillData();
			}
			break;
		}
	}

	@Override
	public void finish() {

		// A result is set only when something changed; otherwise the caller receives the
		// activity's default result.
		if (hasChangeBaby || babyInfoChanged) {
			Intent intent = new Intent();
			intent.putExtra("INTENT_EXTRA_KEY_BABY_SELECT", hasChangeBaby);
			intent.putExtra("INTENT_EXTRA_KEY_CHANGE_INFO",
					babyInfoChanged);
			setResult(RESULT_OK, intent);
		}

		super.finish();
	}

	/* ========================切换账号回调=========================== */

	@Override
	public void onChangeAccountSuccess() {
		// 切换成功，跳转到切换账号界面
		IntentUtils.startActivityForResult(MoreActivity.this,
				ChangeAccountActivity.class, 203,
				ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
	}

	/**
	 * Opens the same account chooser with the same request code as onChangeAccountSuccess.
	 */
	@Override
	public void startChangeAccountActivity() {
		IntentUtils.startActivityForResult(MoreActivity.this,
				ChangeAccountActivity.class, 203,
				ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
	}

	/* ========================登录回调 =========================== */
	@Override
	public void onLoginSuccess(UserInfo userInfo) {
		if (LogUtils.DEBUG)
			LogUtils.d(TAG, "onLoginSuccess=====>");
		// Re-logging into the same baby counts as no change. For example, if currentBid is 5 and
		// the login returns sid 5, hasChangeBaby stays false.
		if (userInfo.getSid() != currentBid) {
			hasChangeBaby = true;
		} else {
			hasChangeBaby = false;
		}
		this.userInfo = userInfo;
		setAvatar();
		// finish runs right after the avatar refresh, handing the flags back to the caller.
		finish();
	}

	/**
	 * A failed login leaves the flags, userInfo and the screen unchanged.
	 */
	@Override
	public void onLoginError() {
	}

	private void logout() {

		if (userInfo == null) {
			ToastUtils.showShortToast(R.string.login_prompt);
			return;
		}

		if (niftyDialogBuilder == null) {
			niftyDialogBuilder = new NiftyDialogBuilder(MoreActivity.this,
					R.style.dialog_untran);
		}
		// The confirmation dialog and the logout work are delegated to the account manager, which
		// receives the shared dialog builder.
		FLParametersProxyFactory.getProxy().getAccountManager()
				.logout(mLoadDialogManager, niftyDialogBuilder, MoreActivity.this);

	}

	/* ========================清除缓存 =========================== */
	/**
	 * 清除缓存
	 */
	private void cleanCache() {

		if (niftyDialogBuilder == null) {
			niftyDialogBuilder = new NiftyDialogBuilder(MoreActivity.this,
					R.style.dialog_untran);
		}
		// The dialog cannot be dismissed by touching outside it; button1 clears the cache and
		// button2 only closes the dialog.
		niftyDialogBuilder
				.withTitle(R.string.dlg_tishi)
				.withMessage(R.string.dialog_word_clean_cache).isCancelableOnTouchOutside(false)
				.withDuration(300).withEffect(Effectstype.SlideBottom)
				.withButton1Text(R.string.dialog_word_clean)
				.withButton2Text(R.string.dialog_word_cancle)
				.setCustomView(R.layout.custom_view, MoreActivity.this)
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing only while the activity is not finishing, and catching
						// errors, ensures the cache task below still starts even if the dismiss
						// throws.
						if (!isFinishing()) {
							try {
								niftyDialogBuilder.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						new DeleteCacheTask().start();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isFinishing()) {
							try {
								niftyDialogBuilder.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

		// The dialog is shown only while the activity is not finishing, and any failure to show it
		// is caught and printed.
		if (!isFinishing()) {
			try {
				niftyDialogBuilder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the loading dialog, clears the cache through SDcardUtils, then closes the dialog and
	 * shows a success toast.
	 */
	private class DeleteCacheTask extends BaseTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadDialogManager.showLoadDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {

			SDcardUtils.clearCache(getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// The success toast is shown unconditionally, since the task returns nothing to check.
			mLoadDialogManager.closeLoadDialog();
			ToastUtils.showShortToast(R.string.cache_clean_success);
		}
	}

}
