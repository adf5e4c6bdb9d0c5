/*
 * fillData opens the growth-record tab, then acts on any push that SplashActivity left pending,
 * then asks for unread counts. Tabs are created on first use into tabs[] and kept, so switching
 * hides one fragment and shows another, while the notices fragment is made fresh each time and
 * removed when left. Every switch goes through showTab, which marks the tab button, resets the
 * shared top bar and then calls display. Unread counts return through onShowUnReadMsg, which
 * stores them in MessageBoxAdapter.unReadMsg for other code and sets each badge. Pushes arriving
 * while the screen is open come in through pushReceiver and take the same path as a launching
 * push.
 */
package cn.galvetor.parent.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.control.MessageBoxAdapter;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.UnReadMsg;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.core.impl.FLUnReadMsgManager;
import cn.galvetor.parent.listener.IFLMsgReceiverListener;
import cn.galvetor.parent.listener.IFLUnReadMsgListener;
import cn.galvetor.parent.receiver.MsgReceiver;
import cn.galvetor.parent.ui.IFLFragment;
import cn.galvetor.parent.ui.IFLHomeFragment;
import cn.galvetor.parent.ui.fragment.Boxfragment;
import cn.galvetor.parent.ui.fragment.LearningWeeklyFragment;
import cn.galvetor.parent.ui.fragment.MessageBoxFragment;
import cn.galvetor.parent.ui.fragment.NotificationFragment;
import cn.galvetor.parent.ui.fragment.PersonalHomepageFragment;
import cn.galvetor.parent.ui.fragment.TrackRecordFragment;
import cn.galvetor.parent.ui.impl.FLFragmentActivity;

import java.util.Arrays;

/**
 * The main screen: the shared top bar, the tab content and the tab bar with its badges. Tabs:
 * growth records, weeklies, media box, personal page, messages (with the notices behind its top
 * bar button). A push opened from the notification bar brings the tab that it names.
 */
public class MainActivity extends FLFragmentActivity implements View.OnClickListener,
		IFLMsgReceiverListener, IFLUnReadMsgListener {

	/**
	 * Index i in TAB_IDS, TITLES and tabs refers to the same tab. The TAB_ constants name four of
	 * those indices; index 2, the media box, is built by the default branch of tab().
	 */
	private static final int[] TAB_IDS = { R.id.main_tab1, R.id.main_tab2, R.id.main_tab3,
			R.id.main_tab4, R.id.main_tab5 };
	private static final int[] TITLES = { R.string.title_track, R.string.title_weekly,
			R.string.title_box, R.string.title_me, R.string.title_message };
	private static final int TAB_TRACK = 0, TAB_WEEKLY = 1, TAB_PERSONAL = 3, TAB_MESSAGE = 4;
	private final Fragment[] tabs = new Fragment[TAB_IDS.length];
	/**
	 * -1 means no tab is current, so the next showTab always runs.
	 */
	private int currentTab = -1;
	/**
	 * The fragment now in main_fl, a tab or the notices; display() hides or removes it when
	 * another one comes in.
	 */
	private Fragment shown;

	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handled like a push that launched the app; a missing pushLocation reads as 0 and
			// changes nothing.
			showPush(intent.getIntExtra("pushLocation", 0));
		}
	};

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.activity_main);
		return ANIMATION_TYPE.TYPE_NONE;
	}

	@Override
	public void setListener() {
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		FLParametersProxyFactory.getProxy().setIFLMsgReceiverListener(this);
		// RECEIVER_NOT_EXPORTED limits the receiver to this app's own broadcasts; it is
		// unregistered in onDestroy.
		registerReceiver(pushReceiver, new IntentFilter(MsgReceiver.JPUSH_NAME), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void fillData() {
		// The growth-record tab is shown first, so a push naming it below is skipped by showTab's
		// same-tab check.
		showTab(TAB_TRACK);
		showPush(SplashActivity.getPush);
		onMsgReceiver();
	}

	/** Shows the tab that a push names: 1 growth records, 2 messages, 3 weeklies. */
	private void showPush(int pushLocation) {
		// Cleared at once, so a pending push is acted on only once even if fillData runs again.
		SplashActivity.getPush = 0;
		if (pushLocation == 1) {
			showTab(TAB_TRACK);
		} else if (pushLocation == 2) {
			showTab(TAB_MESSAGE);
		} else if (pushLocation == 3) {
			showTab(TAB_WEEKLY);
			// The weekly id is consumed as well, so the detail screen opens only once per push.
			if (SplashActivity.weekid > 0) {
				LearningWeekly weekly = new LearningWeekly();
				weekly.setWeekly_id(SplashActivity.weekid);
				SplashActivity.weekid = 0;
				startActivity(new Intent(this, LearningWeeklyDetailActivity.class).putExtra("INTENT_EXTRA_KEY_DATA", weekly));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by id; a view not in TAB_IDS does nothing.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/**
	 * Creates each tab on first use and keeps it. Every index not listed, in practice 2, gets the
	 * box fragment.
	 */
	private Fragment tab(int index) {
		if (tabs[index] == null) {
			switch (index) {
			case TAB_TRACK:
				tabs[index] = new TrackRecordFragment();
				break;
			case TAB_WEEKLY:
				tabs[index] = new LearningWeeklyFragment();
				break;
			case TAB_PERSONAL:
				tabs[index] = new PersonalHomepageFragment();
				break;
			case TAB_MESSAGE:
				tabs[index] = new MessageBoxFragment();
				break;
			default:
				tabs[index] = new Boxfragment();
			}
		}
		return tabs[index];
	}

	/** Resets the top bar, which each tab sets up for itself, and shows the tab. */
	private void showTab(int index) {
		// Choosing the shown tab again does nothing, which also leaves its top bar as the tab set
		// it.
		if (index == currentTab) {
			return;
		}
		currentTab = index;
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		((TextView) findViewById(R.id.common_view_top_tv_title)).setText(TITLES[index]);
		// Clearing text, background, icons and listener means a tab that sets only some of these
		// shows nothing left over from the previous tab.
		for (int id : new int[] { R.id.common_view_top_tv_left, R.id.common_view_top_tv_right }) {
			TextView bar = (TextView) findViewById(id);
			bar.setText(null);
			bar.setBackgroundResource(0);
			bar.setCompoundDrawables(null, null, null, null);
			bar.setOnClickListener(null);
			bar.setVisibility(View.VISIBLE);
		}
		// The notices badge belongs to the message tab only and is set again below when that tab
		// is chosen.
		findViewById(R.id.common_view_top_badge_right).setVisibility(View.GONE);
		if (index == TAB_MESSAGE) {
			// The message centre's notices open from the top bar.
			TextView notices = (TextView) findViewById(R.id.common_view_top_tv_right);
			notices.setText(R.string.title_noti);
			notices.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing currentTab lets the message tab button bring the message tab back;
					// otherwise showTab would treat it as already current.
					currentTab = -1;
					((TextView) findViewById(R.id.common_view_top_tv_title)).setText(R.string.title_noti);
					v.setVisibility(View.GONE);
					findViewById(R.id.common_view_top_badge_right).setVisibility(View.GONE);
					// The notices count is zeroed locally once the notices are opened, so the top
					// bar badge stays hidden on the next visit until new counts arrive.
					MessageBoxAdapter.unReadMsg.setNotice_num(0);
					display(new NotificationFragment());
				}
			});
			// Uses the counts last stored by onShowUnReadMsg, so MessageBoxAdapter.unReadMsg must
			// be non-null here.
			badge(R.id.common_view_top_badge_right, MessageBoxAdapter.unReadMsg.getNotice_num());
		}
		display(tab(index));
	}

	/** Shows the fragment in main_fl; a tab is hidden, not replaced, so that it keeps its views. */
	private void display(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (shown != null) {
			// Tabs are hidden so they keep their state; anything else, which is the notices
			// fragment, is removed.
			if (Arrays.asList(tabs).contains(shown)) {
				transaction.hide(shown);
			} else {
				transaction.remove(shown);
			}
		}
		// A fragment already added only needs showing because its views exist; the first time, it
		// is added into main_fl.
		if (fragment.isAdded()) {
			transaction.show(fragment);
			// the tab sets up the shared top bar again
			((IFLFragment) fragment).initView();
			((IFLFragment) fragment).setListener();
		} else {
			transaction.add(R.id.main_fl, fragment);
		}
		transaction.commit();
		// Remembered after the commit, so the next display() knows what to hide or remove.
		shown = fragment;
	}

	/** Shows the personal page tab. */
	public void toPersion() {
		showTab(TAB_PERSONAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for request code 216 that succeeded and carries data is read.
		if (requestCode == 216 && resultCode == RESULT_OK && data != null) {
			if (data.getBooleanExtra("INTENT_EXTRA_KEY_BABY_SELECT", false)) {
				// Each added tab that is an IFLHomeFragment is told to change account.
				for (Fragment tab : tabs) {
					if (tab instanceof IFLHomeFragment && tab.isAdded()) {
						((IFLHomeFragment) tab).changeAccount();
					}
				}
				if (tabs[TAB_PERSONAL] != null && tabs[TAB_PERSONAL].isAdded()) {
					// a shown tab is not built again: the personal page draws the chosen child's class
					((PersonalHomepageFragment) tabs[TAB_PERSONAL]).fillData();
				}
				// The unread counts are asked for again after the switch.
				onMsgReceiver();
			}
			if (data.getBooleanExtra("INTENT_EXTRA_KEY_CHANGE_INFO", false) && tabs[TAB_PERSONAL] != null
					&& tabs[TAB_PERSONAL].isAdded()) {
				((PersonalHomepageFragment) tabs[TAB_PERSONAL]).onInfoChange();
			}
		}
	}

	/** A push arrived: the unread counts are asked again. */
	@Override
	public void onMsgReceiver() {
		// Passes this activity as the listener, so the answer arrives in onShowUnReadMsg.
		new FLUnReadMsgManager().queryUnReadMsg(this);
	}

	@Override
	public void onShowUnReadMsg(UnReadMsg unReadMsg) {
		// Stored where other code reads the counts, such as the notices badge in showTab.
		MessageBoxAdapter.unReadMsg = unReadMsg;
		// Only a personal tab that has already been created is told about the counts.
		if (tabs[TAB_PERSONAL] != null) {
			((PersonalHomepageFragment) tabs[TAB_PERSONAL]).setUnReadMsg(unReadMsg);
		}
		badge(R.id.main_badge1, unReadMsg.getGrow_num());
		badge(R.id.main_badge2, unReadMsg.getWeekly_num());
		// The message tab's badge sums four counts. Example: 1 + 0 + 2 + 0 = 3 shows it, while all
		// zeros hide it.
		badge(R.id.main_badge5, unReadMsg.getSelf_num() + unReadMsg.getAtme_comment_num()
				+ unReadMsg.getAtme_homework_num() + unReadMsg.getNotice_num());
		// The top bar's notices badge is changed only while the message tab is shown, since
		// another tab may be using that bar.
		if (currentTab == TAB_MESSAGE) {
			badge(R.id.common_view_top_badge_right, unReadMsg.getNotice_num());
		}
	}

	private void badge(int id, int count) {
		// Only shows or hides the badge view; the number itself is not displayed.
		findViewById(id).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(pushReceiver);
		// Cleared only while the listener is still this activity, so a newer listener is not
		// removed.
		if (FLParametersProxyFactory.getProxy().getIFLMsgReceiverListener() == this) {
			FLParametersProxyFactory.getProxy().setIFLMsgReceiverListener(null);
		}
		super.onDestroy();
	}
}
