/*
 * Shows one weekly report on three tabs: learning content, attendance and family activities.
 * Checking a header button (rb_1..rb_3) runs onCheckedChanged, which creates that tab's fragment
 * on first use and caches it in mFragmentMap under key 0, 1 or 2. It also mirrors the choice on
 * the disabled rg_nav indicator row and hands the fragment to switchContent, which hides the old
 * fragment and adds or shows the new one. The attendance fragment gets its data from
 * QueryWeeklyDetailTask, which posts weekly_id and sid and fills the cached fragment when it
 * finishes. fillData picks the first tab by checking a header button, which runs the same path as
 * a tap.
 */
package cn.galvetor.parent.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.AboutmeHomework;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.ui.fragment.AttendanceFragment;
import cn.galvetor.parent.ui.fragment.CommentFragment;
import cn.galvetor.parent.ui.fragment.FamilyActivitiesFragment;
import cn.galvetor.parent.ui.fragment.LearningContentFragment;
import cn.galvetor.parent.ui.impl.FLFragmentActivity;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LearningWeeklyDetailActivity extends FLFragmentActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * Weekly report from the intent extra "INTENT_EXTRA_KEY_DATA"; it is passed to the tab
	 * fragments, its weekly_id goes into the detail request, and finish returns it as the result.
	 */
	private LearningWeekly data;

	private RadioButton rb_1; // 学习内容
	private RadioButton rb_2; // 个人签到
	private RadioButton rb_3; // 家庭活动

	private AboutmeHomework homwork;

	/** 显示学习内容的 rb_ightlight */
	private RadioButton rg_nav_1;
	/** 显示个人签到的 rb_ightlight */
	private RadioButton rg_nav_2;
	/** 显示家庭活动的 rb_ightlight */
	private RadioButton rg_nav_3;

	/**
	 * Bottom bar with the camera, video and voice buttons; switchContent shows it only while a
	 * FamilyActivitiesFragment is current.
	 */
	private View view_bottom;
	/** 分情谊框架 */
	private RadioGroup radioGroup;

	/**
	 * Indicator row that mirrors the header selection; its buttons are checked only from code
	 * because they are disabled in initView.
	 */
	private RadioGroup rg_nav;

	private ScrollView mScrollView;

	private AudioHelper audioUtils;

	/**
	 * Fragment currently shown, or null before the first switch; onClick uses it to route the
	 * feedback buttons.
	 */
	private Fragment mContent; // 当前fragment

	/**
	 * Tab fragments keyed 0 (learning content), 1 (attendance) and 2 (family activities), so each
	 * is built once and later only hidden or shown.
	 */
	private SparseArray<Fragment> mFragmentMap = new SparseArray<Fragment>(); // 缓存fragment

	private FamilyActivitiesFragment familyfreagment;
	private RelativeLayout learing_weekly_comment;
	private CommentFragment commentFragment; // 评论

	/** 来源标记，为0时默认显示家庭活动 */
	private int mehometag;

	/** 是否是点击扫描完之后跳转过来的 */
	private int send_int;

	private String sd_content;

	private Long send_data;

	private boolean fmaily_boolean;

	private static final String TAG = "<TrackRecordDataFragment>";

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.activity_learning_weekly_detail);

		// The default is -1, so the family tab is chosen only when a caller passes 0 explicitly.
		mehometag = getIntent().getIntExtra("mehome", -1);

		if (getIntent() != null) {
			Serializable serializable = getIntent().getSerializableExtra("INTENT_EXTRA_KEY_DATA");
			if (serializable != null && serializable instanceof TrackRecord) {
				data = (LearningWeekly) serializable;
			}
			// A value of 1 marks arrival after a scan: fillData then opens the family tab, and
			// sd_content is forwarded to its fragment.
			send_int = getIntent().getIntExtra("send_int", -1);
			sd_content = getIntent().getStringExtra("sd_content");
			send_data = getIntent().getLongExtra("send_data", -1);
		}

		audioUtils = new AudioHelper(getApplicationContext(), R.drawable.voice3, R.anim.anim_playmusic, true);

		radioGroup = (RadioGroup) findViewById(R.id.learing_weekly_detail_rg_header); // 周报分情谊框架
		learing_weekly_comment = (RelativeLayout) findViewById(R.id.learing_weekly_comment); // 评论框
		// The comment box starts hidden.
		learing_weekly_comment.setVisibility(View.GONE);
		((TextView) findViewById(R.id.common_view_top_tv_title)).setText("详情");
		RelativeLayout tvftLayout = (RelativeLayout) findViewById(R.id.common_view_top_tv_left_layout);
		TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
		// 左上角图标

		Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
		// setCompoundDrawables draws using the drawable's own bounds, so without this the back
		// icon would have zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);

		tvftLayout.setOnClickListener(this);
		view_bottom = findViewById(R.id.learing_weekly_detail_bottom);
		/* ScrollView */
		mScrollView = (ScrollView) findViewById(R.id.learing_weekly_detail_sv);
		/* RadioGroup RadioButton */
		rb_1 = (RadioButton) findViewById(R.id.learing_weekly_detail_rb1);
		rb_2 = (RadioButton) findViewById(R.id.learing_weekly_detail_rb2);
		rb_3 = (RadioButton) findViewById(R.id.learing_weekly_detail_rb3);
		/* RadioGroup RadioButton */
		rg_nav = (RadioGroup) findViewById(R.id.learing_weekly_detail_rg_nav);
		rg_nav_1 = (RadioButton) findViewById(R.id.learing_weekly_detail_rg_nav1);
		rg_nav_2 = (RadioButton) findViewById(R.id.learing_weekly_detail_rg_nav2);
		rg_nav_3 = (RadioButton) findViewById(R.id.learing_weekly_detail_rg_nav3);
		// Disabling a RadioGroup does not disable its children, so each indicator button is
		// disabled too; only onCheckedChanged changes them.
		rg_nav.setEnabled(false);

		for (int i = 0; i < rg_nav.getChildCount(); i++) {
			rg_nav.getChildAt(i).setEnabled(false);
		}
		return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
	}

	@Override
	public void setListener() {
		// All three header buttons share one listener, which also keeps them exclusive by hand.
		rb_1.setOnCheckedChangeListener(this);
		rb_2.setOnCheckedChangeListener(this);
		rb_3.setOnCheckedChangeListener(this);

		// These buttons only act when the family activities fragment is current; see onClick.
		findViewById(R.id.learing_weekly_detail_tv_camera).setOnClickListener(this);
		findViewById(R.id.learing_weekly_detail_tv_video).setOnClickListener(this);
		findViewById(R.id.learing_weekly_detail_tv_voice).setOnClickListener(this);
	}

	@Override
	public void fillData() {
		if (getIntent() != null) {
			Serializable serializable = getIntent().getSerializableExtra("INTENT_EXTRA_KEY_DATA");
			if (serializable != null && serializable instanceof LearningWeekly) {
				data = (LearningWeekly) serializable;
			}
		}

		// With mehome 0 or send_int 1 the family tab opens; with both at their default -1,
		// learning content opens.
		if (mehometag == 0 || send_int == 1) {
			rb_3.setChecked(true); // 默认选中家庭活动
			rb_1.setChecked(false);
			rb_2.setChecked(false);
		} else {
			rb_1.setChecked(true); // 默认选中学习内容
		}
	}

	@Override
	public void onClick(View v) {

		// The feedback buttons are ignored unless the current fragment is a
		// FamilyActivitiesFragment; the back area calls the overridden finish below.
		switch (v.getId()) {
		case R.id.learing_weekly_detail_tv_camera:
			if (mContent != null && mContent instanceof FamilyActivitiesFragment) {
				((FamilyActivitiesFragment) mContent).photoFeedback();
			}
			break;
		case R.id.learing_weekly_detail_tv_video:
			if (mContent != null && mContent instanceof FamilyActivitiesFragment) {
				((FamilyActivitiesFragment) mContent).videoFeedback();
			}
			break;
		case R.id.learing_weekly_detail_tv_voice:
			if (mContent != null && mContent instanceof FamilyActivitiesFragment) {
				((FamilyActivitiesFragment) mContent).voiceFeedback();
			}
			break;
		case R.id.common_view_top_tv_left_layout:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Target of the latest tab switch, kept as a field between listener calls.
	 */
	private Fragment to = null;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the other buttons below fires this listener again with isChecked false, which
		// is ignored, so the calls do not recurse.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.learing_weekly_detail_rb1:

				rb_2.setChecked(false);
				rb_3.setChecked(false);

				((RadioButton) rg_nav.getChildAt(0)).setChecked(true);
				// Key 0 holds the learning content fragment, which is given the weekly report when
				// it is created.
				to = mFragmentMap.get(0);
				if (to == null) {
					to = new LearningContentFragment();
					((LearningContentFragment) to).setData(data);
					mFragmentMap.put(0, to);
				}

				rg_nav_1.setVisibility(View.VISIBLE);
				rg_nav_2.setVisibility(View.GONE);
				rg_nav_3.setVisibility(View.GONE);

				if (commentFragment != null) {
					commentFragment.setVisibility(View.GONE);
				}

				break;

			case R.id.learing_weekly_detail_rb2:

				rb_1.setChecked(false);
				rb_3.setChecked(false);

				((RadioButton) rg_nav.getChildAt(1)).setChecked(true);
				// The detail request starts only when the attendance fragment is first created, so
				// it runs at most once per activity instance.
				to = mFragmentMap.get(1);
				if (to == null) {
					to = new AttendanceFragment();
					new QueryWeeklyDetailTask().execute();
					mFragmentMap.put(1, to);
				}

				rg_nav_1.setVisibility(View.GONE);
				rg_nav_2.setVisibility(View.VISIBLE);
				rg_nav_3.setVisibility(View.GONE);

				if (commentFragment != null) {
					commentFragment.setVisibility(View.GONE);
				}

				break;

			case R.id.learing_weekly_detail_rb3:

				rb_1.setChecked(false);
				rb_2.setChecked(false);

				((RadioButton) rg_nav.getChildAt(2)).setChecked(true);
				// Key 2 holds the family activities fragment; after a scan it also receives
				// send_int, sd_content and the report's weekly_id.
				to = mFragmentMap.get(2);
				if (to == null) {
					to = new FamilyActivitiesFragment();

					// 扫描完成之后跳转过来的
					if (send_int == 1) {
						((FamilyActivitiesFragment) to).setContent(send_int, sd_content, data.getWeekly_id());
						((FamilyActivitiesFragment) to).setData(data);
					}
					((FamilyActivitiesFragment) to).setData(data);
					mFragmentMap.put(2, to);
				}

				rg_nav_1.setVisibility(View.GONE);
				rg_nav_2.setVisibility(View.GONE);
				rg_nav_3.setVisibility(View.VISIBLE);

				if (commentFragment != null) {
					commentFragment.setVisibility(View.GONE);
				}

				break;
			}

			// to is non-null after any matched case, because each case either finds a cached
			// fragment or creates one.
			if (to != null) {
				switchContent(mContent, to);
			}
		}
	}

	/**
	 * Loads one weekly report in the background; it returns null unless both login info and user
	 * info exist and the server answers with status "1001".
	 */
	private class QueryWeeklyDetailTask extends BaseTask<String, Void, LearningWeekly> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected LearningWeekly doInBackground(String... params) {
			LearningWeekly weekly = null;
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
			if (loginInfo != null) {
				UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
				if (userInfo != null) {
					Map<String, String> netParams = new HashMap<String, String>();
					netParams.put("weekly_id", Long.toString(data.getWeekly_id()));
					netParams.put("sid", Long.toString(userInfo.getSid()));
					// results[0] holds the status code and results[1] the response body, which is
					// parsed into a LearningWeekly on success.
					String[] results = NetUtils.postRequest(getApplicationContext(), R.string.url_singleweekly,
							netParams);
					if ("1001".equals(results[0])) {
						weekly = JsonUtils.parseDataToObject(results[1], LearningWeekly.class);
					}
				}
			}
			return weekly;
		}

		@Override
		protected void onPostExecute(LearningWeekly result) {
			super.onPostExecute(result);

			// The loading dialog is closed whether or not the request succeeded.
			mLoadDialogManager.closeLoadDialog();
			// 当前页可能已切换，从缓存中取签到页
			// The attendance tab is added in the same click; its view must exist before it is filled.
			getSupportFragmentManager().executePendingTransactions();
			Fragment attendance = mFragmentMap.get(1);
			// A null result, or an attendance slot holding another type, leaves the fragment
			// unfilled.
			if (result != null && attendance instanceof AttendanceFragment) {
				((AttendanceFragment) attendance).setData(result.getReceiving());
			}

		}
	}

	/**
	 * Does nothing when the target is already current. On the first switch from is null, so the
	 * fragment is only added; later, fragments already added are hidden and shown rather than
	 * replaced, so their state survives.
	 */
	public void switchContent(Fragment from, Fragment to) {
		if (mContent != to) {

			if (to instanceof FamilyActivitiesFragment) {
				view_bottom.setVisibility(View.VISIBLE);
			} else {
				view_bottom.setVisibility(View.GONE);
			}

			// mContent is updated before the commit, so onClick sees the new tab at once.
			mContent = to;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				if (from != null) {
					transaction.hide(from).add(R.id.learing_weekly_detail_fl_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
				} else {
					transaction.add(R.id.learing_weekly_detail_fl_content, to).commit();
				}
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}

			// The scroll to the top is delayed 100 ms so it runs after the committed transaction
			// has had time to lay out the new content.
			mScrollView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mScrollView.smoothScrollTo(0, 0);
				}
			}, 100);
		}
	}

	/**
	 * Puts the given fragment in the comment container, replacing whatever was there.
	 */
	public void commitComment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.learing_weekly_detail_fl_comment, fragment).commit();
	}

	@Override
	public void finish() {
		// A result is set only when the comment fragment reports a change; otherwise the caller
		// gets the default cancelled result.
		if (commentFragment != null && commentFragment.getModified()) {
			Intent intent = new Intent();
			intent.putExtra("INTENT_EXTRA_KEY_DATA", data);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
}
