/*
 * Runs the account flows from start to finish against the stub server's users: logging in and the
 * automatic login on a later start, the checks on the login form, the user agreement, choosing and
 * switching a child, the teacher list, and logging out. Each test uses AppTestBase to fill in and
 * click real screens, start the screen the app asks for, and wait on the main looper until the
 * app's state or the stub's request counts show the result.
 */
package cn.galvetor.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.ui.activity.ChangeAccountActivity;
import cn.galvetor.parent.ui.activity.LoginActivity;
import cn.galvetor.parent.ui.activity.MainActivity;
import cn.galvetor.parent.ui.activity.MoreActivity;
import cn.galvetor.parent.ui.activity.SplashActivity;
import cn.galvetor.parent.ui.activity.TeacherHomepageActivity;
import cn.galvetor.parent.ui.activity.UserAgreementActivity;
import cn.galvetor.parent.utils.SP;
import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	@Test
	public void loginOpensTheMainScreenWithTheChildAndTheNextStartLogsInByItself() throws Exception {
		// After logging in, the user id is in memory and the username is stored in shared
		// preferences; the restart below depends on that stored state.
		loginToMain();
		assertEquals(101, account().getUserInfo().getSid());
		assertEquals("13800000001", SP.getInstance(RuntimeEnvironment.getApplication()).getString("username", null));

		// Marks the guide as shown, as loginAndLeave does, before the simulated process restart,
		// so that only the stored login decides where the splash screen goes.
		SP.getInstance(RuntimeEnvironment.getApplication()).commit("shown_guide", 1);
		restartProcess();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Waits for the splash screen to log in again by itself; the test never calls login here.
		waitFor(() -> account().getUserInfo() != null);
		// Moves the looper clock forward 1500 ms so that delayed work the splash screen posted
		// runs before the next started screen is checked.
		advance(1500);
		next(MainActivity.class);
	}

	@Test
	public void loginRefusesEmptyFieldsTheUntickedAgreementAndAWrongPassword() {
		// Counting requests to the login endpoint shows which attempts actually reached the
		// server. The two empty-field attempts and the unticked click send nothing, and only the
		// first click in the login("13800000001", "123456") call goes out, hence sent + 1.
		int sent = server.hits("/api/login");
		login("", "123456");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		login("13800000001", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		LoginActivity unticked = login("13800000001", "123456");
		((CheckBox) unticked.findViewById(R.id.login_cb_agree)).setChecked(false);
		unticked.findViewById(R.id.login_btn_login).performClick();
		assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
		// Waits for that single sent attempt to finish before the count is compared, so a request
		// still in flight cannot make the count unreliable.
		waitFor(() -> account().getLoginInfo() != null);
		assertEquals(sent + 1, server.hits("/api/login"));

		// Clears the login info that attempt stored, so the assertNull below can only pass if the
		// wrong password stores nothing.
		account().clearMemoryLoginInfo();
		login("13800000001", "wrong");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(account().getLoginInfo());
	}

	@Test
	public void agreeingToTheAgreementTicksTheBox() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_tv_look_user_agreement).performClick();
		// The agreement screen's top-right button has to finish it with a result, which
		// returnResult then hands back to the login screen.
		UserAgreementActivity agreement = next(UserAgreementActivity.class);
		agreement.findViewById(R.id.common_view_top_tv_right).performClick();
		returnResult(login, agreement, 202);
		assertTrue(((CheckBox) login.findViewById(R.id.login_cb_agree)).isChecked());
	}

	@Test
	public void aParentWithTwoChildrenChoosesOne() {
		login("13800000002", "123456");
		// A parent with two children gets a choice dialog; pressing the second image button has to
		// select the child whose sid is 202.
		dialogWith(R.id.dialog_imagebutton_tow).findViewById(R.id.dialog_imagebutton_tow).performClick();
		waitFor(() -> account().getUserInfo() != null);
		assertEquals(202, account().getUserInfo().getSid());
		next(MainActivity.class);
	}

	@Test
	public void thePersonalPageListsTheTeachersAndOpensOne() {
		MainActivity main = loginToMain();
		main.toPersion();
		waitFor(() -> main.findViewById(R.id.personal_homepage_gv) != null);
		GridView teachers = main.findViewById(R.id.personal_homepage_gv);
		// Waits until the grid has both adapter rows and two laid-out children, so that
		// performItemClick has a real row to click.
		waitFor(() -> teachers.getAdapter() != null && teachers.getChildCount() == 2);
		shadowOf(teachers).performItemClick(1);
		TeacherHomepageActivity teacher = next(TeacherHomepageActivity.class);
		assertEquals("Tom", ((TextView) teacher.findViewById(R.id.teacher_homepage_header_tv_name)).getText().toString());
	}

	@Test
	public void switchingChildShowsTheChosenChildOnTheMainScreen() {
		login("13800000002", "123456");
		dialogWith(R.id.dialog_imagebutton_one).findViewById(R.id.dialog_imagebutton_one).performClick();
		waitFor(() -> account().getUserInfo() != null);
		MainActivity main = next(MainActivity.class);
		MoreActivity more = openMore(main);
		more.findViewById(R.id.more_view_1).performClick();
		ChangeAccountActivity change = next(ChangeAccountActivity.class);
		// Picks the second row of the child list, and the user id must then change to 202 after
		// the result goes back to the settings screen.
		shadowOf((ListView) change.findViewById(R.id.baby_select_lv)).performItemClick(1);
		returnResult(more, change, 203);
		waitFor(() -> account().getUserInfo().getSid() == 202);
		// The settings screen is closed and its result handed to the main screen, which must then
		// show the new child's data.
		more.finish();
		returnResult(main, more, 216);
		assertEquals(202, account().getUserInfo().getSid());
		// the personal page shows the chosen child's class: Coco's has only Lily
		GridView teachers = main.findViewById(R.id.personal_homepage_gv);
		assertEquals(1, teachers.getAdapter().getCount());
	}

	@Test
	public void logoutClearsTheLoginStopsPushAndOpensTheLoginScreen() {
		MainActivity main = loginToMain();
		MoreActivity more = openMore(main);
		// more_view_8 opens a confirmation dialog; its first button confirms the logout.
		more.findViewById(R.id.more_view_8).performClick();
		dialogWith(R.id.nifty_button1).findViewById(R.id.nifty_button1).performClick();
		// The login info is cleared and the settings screen finishes asynchronously, so the test
		// waits for both before checking stored data and push.
		waitFor(() -> account().getLoginInfo() == null && more.isFinishing());
		assertNull(SP.getInstance(RuntimeEnvironment.getApplication()).getString("username", null));
		assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
		next(LoginActivity.class);
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void returnResult(Activity caller, Activity finished, int requestCode) {
		// Robolectric matches the pending request by intent, so an intent addressed to the
		// finished screen's class is passed along with the result code and data that screen set.
		shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		// The condition is already true, so this only drains the main looper once, letting the
		// caller's result handling run before the test goes on.
		waitFor(() -> true);
	}
}
