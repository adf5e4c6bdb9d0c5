/*
 * Shows the parent's home page: the parent's avatar, one or two baby avatars with a marker for the
 * baby whose sid matches the current user, a name line, a bottom title and a grid of teachers. The
 * views must exist before the other steps run, so initView has to come before setListener and
 * fillData. The account manager supplies userInfo and loginInfo, which initInfo stores in fields.
 * setBottomTitle, changeAccount and onInfoChange reuse those fields. Grid taps open a teacher's
 * page, and the top-left button opens MoreActivity for a result.
 */
package cn.galvetor.parent.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.control.TeacherAdapter;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.TeacherBean;
import cn.galvetor.parent.bean.UnReadMsg;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.listener.IFLInfoChangeListener;
import cn.galvetor.parent.ui.IFLHomeFragment;
import cn.galvetor.parent.ui.activity.MoreActivity;
import cn.galvetor.parent.ui.activity.TeacherHomepageActivity;
import cn.galvetor.parent.ui.impl.FLFragment;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页
 */
public class PersonalHomepageFragment extends FLFragment implements
		View.OnClickListener, IFLHomeFragment, IFLInfoChangeListener {
	private static final String TAG = "<PersonalHomepageFragment>";
	/**
	 * Holds the teachers shown in the grid. fillData replaces it with userInfo's teachers, or with
	 * null when there is no userInfo, which is why the click handler checks for null.
	 */
	private List<TeacherBean> list = new ArrayList<TeacherBean>();
	private UnReadMsg unReadMsg;
	/**
	 * Set only by initInfo. setBottomTitle reads its babies, so it depends on initInfo having run
	 * at least once.
	 */
	private LoginInfo loginInfo;

	public void setUnReadMsg(UnReadMsg unReadMsg) {
		this.unReadMsg = unReadMsg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout parameters are not resolved against
		// the container.
		return inflater.inflate(R.layout.fragment_personal_homepage, null);
	}

	@Override
	public void initView() {
		// Looks views up through getView(), so it only works after onCreateView has returned the
		// inflated layout.
		iv_avatar = (ImageView) getView().findViewById(
				R.id.personal_homepage_iv_avatar);
		tv_name = (TextView) getView().findViewById(
				R.id.personal_homepage_tv_name);
		// The handwriting font is loaded from the app's assets and applied to the name text only.
		Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/AxureHandwriting-Bold.otf");
		tv_name.setTypeface(mTypeface);
		tv_bottomTitle = (TextView) getView().findViewById(
				R.id.personal_homepage_tv_bottomTitle);
		personal_homepage_baby_one = (ImageView)getView().findViewById(R.id.personal_homepage_baby_one);
		personal_homepage_baby_two = (ImageView)getView().findViewById(R.id.personal_homepage_baby_two);
		heiquerernone = (ImageView)getView().findViewById(R.id.heiquerernone);
		heiquererntow = (ImageView)getView().findViewById(R.id.heiquererntow);
		mGridView = (GridView) getView()
				.findViewById(R.id.personal_homepage_gv);
	}

	private void setTopRightViewListener() {
		TextView tv_right = (TextView) activity
				.findViewById(R.id.common_view_top_tv_right);
		// The button text is "@" followed by the title_me string. The view is hidden, and onClick
		// has no case for its id, so a click would fall through to the default branch.
		tv_right.setText(String.format("@%s", getString(R.string.title_me)));
		tv_right.setBackgroundResource(R.drawable.selector_bkg_top);
		tv_right.setVisibility(View.GONE);
		tv_right.setOnClickListener(this);
	}

	private void setTopLeftViewListener() {
		TextView tv_left = (TextView) activity
				.findViewById(R.id.common_view_top_tv_left);

		RelativeLayout tv_left_layout = (RelativeLayout) activity
				.findViewById(R.id.common_view_top_tv_left_layout);

		Drawable leftDrawable = getResources().getDrawable(
				R.drawable.btn_setting);
		// setCompoundDrawables draws with the bounds already on the drawable, so they are set to
		// its minimum size first. The drawable goes in the right-hand slot, after the text.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		tv_left.setCompoundDrawables(null, null, leftDrawable, null);
		tv_left.setOnClickListener(this);
	}

	@Override
	public void setListener() {
		setTopLeftViewListener();
		setTopRightViewListener();
		// Grid scrolling is handed to the image manager's scroll listener.
		mGridView
				.setOnScrollListener(FLParametersProxyFactory.getProxy()
						.getImageManager().getScrollListener());

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike the notification list, the grid has no header offset, so the position is
				// used as the index directly.
				if (position >= 0 && list != null && position < list.size()) {
					final Intent intent = new Intent(activity,
							TeacherHomepageActivity.class);
					intent.putExtra("INTENT_EXTRA_KEY_DATA",
							(Serializable) list.get(position));
					IntentUtils.startActivity(activity, intent,
							ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
				}
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_view_top_tv_left:
			// Opens MoreActivity expecting a result, under request code 216.
			IntentUtils.startActivityForResult(activity, MoreActivity.class,
					216, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
			break;

		default:
			break;
		}
	}

	/**
	 * The two baby views show the first and second baby's avatars. heiquerernone and heiquererntow
	 * are switched between visible and gone to follow whichever baby's sid matches userInfo.
	 */
	private ImageView iv_avatar, personal_homepage_baby_one, personal_homepage_baby_two,
			heiquerernone, heiquererntow;
	private TextView tv_name;
	private TextView tv_bottomTitle;
	private GridView mGridView;
	private UserInfo userInfo;

	@Override
	public void fillData() {
		// Without a network connection only a toast is shown: initInfo does not run and the grid
		// keeps whatever adapter it had.
		if (!NetUtils.checkNetwork(getActivity())) {
			ToastUtils.showShortToast(R.string.network_error);
		} else {

			initInfo();
			list = userInfo == null ? null : userInfo.getTeachers();
			DisplayMetrics dm = DeviceUtils.getScreenResolution(activity);
			// The item width is the screen width minus dip2px of 50, split four ways. For example,
			// on a 1080-pixel-wide screen where dip2px returns 150, each item is (1080 − 150) / 4
			// = 232 pixels.
			int itemWidth = (dm.widthPixels - DeviceUtils.dip2px(activity
					.getApplicationContext(), 50)) / 4;
			TeacherAdapter adapter = new TeacherAdapter(list, itemWidth);
			mGridView.setAdapter(adapter);
		}

	}

	private void initInfo() {
		// Both records are read fresh on each call. Nothing below runs unless userInfo is present,
		// and after that loginInfo and its babies are dereferenced directly.
		userInfo = FLParametersProxyFactory.getProxy().getAccountManager()
				.getUserInfo();
		loginInfo = FLParametersProxyFactory.getProxy().getAccountManager()
				.getLoginInfo();
		if (userInfo != null) {
			// Exactly one baby hides the second baby view. Any other count takes the two-baby
			// branch, which reads the first two entries.
			if (loginInfo.getBabys().size() == 1) {
				personal_homepage_baby_one.setVisibility(View.VISIBLE);
				personal_homepage_baby_two.setVisibility(View.GONE);
				// The first-baby marker is shown only when the sids match. Otherwise both markers
				// keep their earlier visibility.
				if (loginInfo.getBabys().get(0).getSid() == userInfo.getSid()) {
					heiquerernone.setVisibility(View.VISIBLE);
					heiquererntow.setVisibility(View.GONE);
				}
				Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/AxureHandwriting-Bold.otf");
				// Builds the first baby's en_name, then "的", a space and the kinship. For example,
				// en_name "Amy" and kinship "妈妈" give "Amy的 妈妈".
				tv_name.setText(loginInfo.getBabys().get(0).getEn_name() + "的" + " "+loginInfo.getBabys().get(0).getKinship());
				setBottomTitle();

				// 家长头像
				if (!StringUtils.isEmpty(loginInfo.getAvator())) {
					FLParametersProxyFactory
							.getProxy()
							.getImageManager()
							.displayImage(
									StringUtils.makeToUpyunKey_thumb(loginInfo.getAvator(), "!avatar"),
									iv_avatar,
									FLParametersProxyFactory.getProxy()
											.getImageManager()
											.getOptionsIconParent());
				} else {
					FLParametersProxyFactory
							.getProxy()
							.getImageManager()
							.displayImage(
									"drawable://"
											+ R.drawable.avatar_default_parent,
									iv_avatar,
									FLParametersProxyFactory.getProxy()
											.getImageManager()
											.getOptionsIconParent());
				}

				// 娃娃头像
				if (!StringUtils.isEmpty(loginInfo.getBabys().get(0).getAvator())) {
					// Remote baby avatars use the image manager's icon options, while the default
					// image uses the parent icon options.
					FLParametersProxyFactory
							.getProxy()
							.getImageManager()
							.displayImage(
									StringUtils.makeToUpyunKey_thumb(loginInfo.getBabys().get(0).getAvator(), "!avatar"),
									personal_homepage_baby_one,
									FLParametersProxyFactory.getProxy()
											.getImageManager().getOptionsIcon());
				} else {
					FLParametersProxyFactory
							.getProxy()
							.getImageManager()
							.displayImage(
									"drawable://"
											+ R.drawable.avatar_default_parent,
											personal_homepage_baby_one,
									FLParametersProxyFactory.getProxy()
											.getImageManager()
											.getOptionsIconParent());
				}
			} else {
				if (loginInfo.getBabys().get(0).getSid() == userInfo.getSid()) {
					heiquerernone.setVisibility(View.VISIBLE);
					heiquererntow.setVisibility(View.GONE);
				}
				// Both checks run in order, so if both babies matched the user's sid, the second
				// check would win and marker two would stay visible.
				if (loginInfo.getBabys().get(1).getSid() == userInfo.getSid()) {
					heiquerernone.setVisibility(View.GONE);
					heiquererntow.setVisibility(View.VISIBLE);
				}
				Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/AxureHandwriting-Bold.otf");
				// Even with two babies, the name line is still built from the first baby.
				tv_name.setText(loginInfo.getBabys().get(0).getEn_name() + "的" + " "+loginInfo.getBabys().get(0).getKinship());
				setBottomTitle();
				
				// 家长头像
				if (!StringUtils.isEmpty(loginInfo.getAvator())) {
					FLParametersProxyFactory
							.getProxy()
							.getImageManager()
							.displayImage(
									StringUtils.makeToUpyunKey_thumb(loginInfo.getAvator(), "!avatar"),
									iv_avatar,
									FLParametersProxyFactory.getProxy()
											.getImageManager()
											.getOptionsIconParent());
				} else {
					FLParametersProxyFactory
							.getProxy()
							.getImageManager()
							.displayImage(
									"drawable://"
											+ R.drawable.avatar_default_parent,
									iv_avatar,
									FLParametersProxyFactory.getProxy()
											.getImageManager()
											.getOptionsIconParent());
				}

				// 娃娃头像
				if (!StringUtils.isEmpty(loginInfo.getBabys().get(0).getAvator())) {
					FLParametersProxyFactory
							.getProxy()
							.getImageManager()
							.displayImage(
									StringUtils.makeToUpyunKey_thumb(loginInfo.getBabys().get(0).getAvator(), "!avatar"),
									personal_homepage_baby_one,
									FLParametersProxyFactory.getProxy()
											.getImageManager().getOptionsIcon());
				} else {
					FLParametersProxyFactory
							.getProxy()
							.getImageManager()
							.displayImage(
									"drawable://"
											+ R.drawable.avatar_default_parent,
									personal_homepage_baby_one,
									FLParametersProxyFactory.getProxy()
											.getImageManager()
											.getOptionsIconParent());
				}
				// The second baby's avatar follows the same rule: a thumbnail of the stored
				// avatar, or the default drawable when it is empty.
				if (!StringUtils.isEmpty(loginInfo.getBabys().get(1).getAvator())) {
					FLParametersProxyFactory
							.getProxy()
							.getImageManager()
							.displayImage(
									StringUtils.makeToUpyunKey_thumb(loginInfo.getBabys().get(1).getAvator(), "!avatar"),
									personal_homepage_baby_two,
									FLParametersProxyFactory.getProxy()
											.getImageManager().getOptionsIcon());
				} else {
					FLParametersProxyFactory
							.getProxy()
							.getImageManager()
							.displayImage(
									"drawable://"
											+ R.drawable.avatar_default_parent,
											personal_homepage_baby_two,
									FLParametersProxyFactory.getProxy()
											.getImageManager()
											.getOptionsIconParent());
				}
			}

		}
	}

	private void setBottomTitle() {
		// The test uses userInfo's en_name, but the name shown comes from the first baby in
		// loginInfo. In each branch the first setText is overwritten at once, so only the
		// concatenation stays visible. That is title_understand, then the name or title_people,
		// then title_bunch.
		if (userInfo != null && !StringUtils.isEmpty(userInfo.getEn_name())) {
			tv_bottomTitle.setText(loginInfo.getBabys().get(0).getEn_name());
			tv_bottomTitle.setText(activity
					.getString(R.string.title_understand)
					+ loginInfo.getBabys().get(0).getEn_name()
					+ activity.getString(R.string.title_bunch));

		} else {
			tv_bottomTitle.setText(R.string.title_people);
			tv_bottomTitle.setText(activity
					.getString(R.string.title_understand)
					+ activity.getString(R.string.title_people)
					+ activity.getString(R.string.title_bunch));
		}
	}

	@Override
	public void changeAccount() {
		// Only userInfo is refreshed here. setBottomTitle still reads the babies from the
		// loginInfo saved by the last initInfo, and neither the avatars nor the teacher grid
		// change.
		userInfo = FLParametersProxyFactory.getProxy().getAccountManager()
				.getUserInfo();
		if (LogUtils.DEBUG) {
			LogUtils.d(TAG, "changeAccount=====>");
		}
		setBottomTitle();
	}

	@Override
	public void onInfoChange() {
		if (LogUtils.DEBUG) {
			LogUtils.d(TAG, "个人资料修改=====>");
		}
		// Re-running initInfo reloads both records and redraws the avatars, markers, name line and
		// bottom title. The teacher grid is not rebuilt.
		initInfo();
	}

}
