/*
 * Walks the account flows that end at login or at a password change: registering with an
 * invitation code and a texted code, resetting a forgotten password, changing it from the More
 * screen, and the change forced at first login. Texted codes are read back from `server.codes`,
 * keyed by phone number. Outcomes are checked in toasts, in the stored preference and in the
 * server's parent records.
 */
package cn.galvetor.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvetor.parent.ui.activity.FillInfoActivity;
import cn.galvetor.parent.ui.activity.LoginActivity;
import cn.galvetor.parent.ui.activity.MainActivity;
import cn.galvetor.parent.ui.activity.ModifyPasswordActivity;
import cn.galvetor.parent.ui.activity.MoreActivity;
import cn.galvetor.parent.ui.activity.RegisterActivity;
import cn.galvetor.parent.ui.activity.RegisterCheckTelActivity;
import cn.galvetor.parent.ui.activity.ResetPasswordActivity;
import cn.galvetor.parent.ui.activity.RetrievepasswordActivity;
import cn.galvetor.parent.utils.SP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTestBase {

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps again, as a user would, until the code's answer has come back and the screen opens. */
	private static void tapUntilAScreenStarts(android.view.View button) {
		// Each poll clicks again and stops once the application has recorded a started activity.
		// It only peeks at that start, so `next` can still take it.
		waitFor(() -> {
			button.performClick();
			return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
	}

	@Test
	public void aNewFamilyRegistersWithAnInviteCodeAndLogsIn() {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
				RegisterActivity.class.getName());
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(register, R.id.register_invitation, "KG2026");
		register.findViewById(R.id.register_btn_next_to_tel).performClick();
		// The invitation code is checked on the server first, and only then does the phone screen
		// start.
		waitFor(() -> server.hits("/api/register_checkinvite") > 0);
		RegisterCheckTelActivity tel = nextWhenStarted(RegisterCheckTelActivity.class);
		type(tel, R.id.register_tel, "13800000009");
		tel.findViewById(R.id.getNum).performClick();
		// Asking for a code makes the server store one under that number, which the test then
		// types in.
		waitFor(() -> server.codes.containsKey("13800000009"));
		type(tel, R.id.register_num, server.codes.get("13800000009"));
		tapUntilAScreenStarts(tel.findViewById(R.id.register_btn_next_to_set_info));
		FillInfoActivity info = next(FillInfoActivity.class);
		type(info, R.id.register_nickname, "Dan爸爸");
		type(info, R.id.register_pwd, "secret9");
		type(info, R.id.register_pwd2, "secret9");
		((TextView) info.findViewById(R.id.register_birthday)).setText("2021-3-4");
		// Without a child name, submitting shows the empty-content toast and stays on the screen.
		info.findViewById(R.id.register_btn_submit).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		type(info, R.id.register_child_name, "刘丹");
		info.findViewById(R.id.register_btn_submit).performClick();
		// A successful submit returns to login, and logging in with the new account loads user
		// info carrying the child's name.
		nextWhenStarted(LoginActivity.class);
		login("13800000009", "secret9");
		waitFor(() -> account().getUserInfo() != null);
		assertEquals("刘丹", account().getUserInfo().getRealname());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheTextedCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_tv_forgot_pwd).performClick();
		RetrievepasswordActivity retrieve = next(RetrievepasswordActivity.class);
		type(retrieve, R.id.password_et_phonenum, "13800000002");
		retrieve.findViewById(R.id.password_bt_retrievepwd).performClick();
		waitFor(() -> server.codes.containsKey("13800000002"));
		// A wrong code gives the wrong-code toast and does not move on.
		type(retrieve, R.id.password_et_verification, "000000");
		retrieve.findViewById(R.id.password_bt_next).performClick();
		assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());

		type(retrieve, R.id.password_et_verification, server.codes.get("13800000002"));
		tapUntilAScreenStarts(retrieve.findViewById(R.id.password_bt_next));
		ResetPasswordActivity reset = next(ResetPasswordActivity.class);
		// Both fields of the reset screen take the new password; saving it returns to login.
		type(reset, R.id.reset_password_et_phonenum, "newpass2");
		type(reset, R.id.reset_password_et_verification, "newpass2");
		reset.findViewById(R.id.reset_password_bt).performClick();
		nextWhenStarted(LoginActivity.class);

		// The old password is now refused with the wrong-credentials toast, and no login info is
		// stored.
		login("13800000002", "123456");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(account().getLoginInfo());
		login("13800000002", "newpass2");
		waitFor(() -> account().getLoginInfo() != null);
	}

	@Test
	public void changingThePasswordFollowsItsRulesAndStoresTheNewOne() {
		MainActivity main = loginToMain();
		MoreActivity more = openMore(main);
		more.findViewById(R.id.more_view_3).performClick();
		ModifyPasswordActivity modify = next(ModifyPasswordActivity.class);
		int sent = server.hits("/api/changepassword");
		// Validation runs in order: a new password under 6 characters, a new password equal to the
		// old one, then a mismatched confirmation. None of these sends a request.
		type(modify, R.id.modify_pwd_et_1, "123456");
		type(modify, R.id.modify_pwd_et_2, "12345");
		modify.findViewById(R.id.modify_pwd_btn_submit).performClick();
		assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.modify_pwd_et_2, "123456");
		modify.findViewById(R.id.modify_pwd_btn_submit).performClick();
		assertEquals("新密码不能与旧密码相同", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.modify_pwd_et_2, "654321");
		type(modify, R.id.modify_pwd_et_3, "654320");
		modify.findViewById(R.id.modify_pwd_btn_submit).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.hits("/api/changepassword"));

		type(modify, R.id.modify_pwd_et_3, "654321");
		modify.findViewById(R.id.modify_pwd_btn_submit).performClick();
		waitFor(modify::isFinishing);
		// The saved preference holds the new password in Base64, and the server's record for that
		// user holds it too.
		assertEquals("654321", new String(Base64.decode(SP.getInstance(RuntimeEnvironment.getApplication())
				.getString("password", ""), Base64.DEFAULT)));
		assertEquals("654321", server.find("parents", "username", "13800000001").getString("password"));
	}

	@Test
	public void aFirstLoginAsksForANewPasswordOnce() {
		// Setting firstlogin to 1 sends the login to the change screen. After the change, logging
		// in with the new password reaches `MainActivity`.
		server.find("parents", "username", "13800000001").put("firstlogin", 1);
		login("13800000001", "123456");
		ModifyPasswordActivity modify = nextWhenStarted(ModifyPasswordActivity.class);
		type(modify, R.id.modify_pwd_et_1, "123456");
		type(modify, R.id.modify_pwd_et_2, "654321");
		type(modify, R.id.modify_pwd_et_3, "654321");
		modify.findViewById(R.id.modify_pwd_btn_submit).performClick();
		waitFor(modify::isFinishing);
		login("13800000001", "654321");
		nextWhenStarted(MainActivity.class);
	}
}
