/*
 * Drives the e-line login form, the member centre and the mobile registration and reset screens
 * under Robolectric, against a local content server whose store each test resets and reads back.
 * Each test starts through Ui.loggedOut, then either launches the app or opens the "ucenter"
 * module through AppStart. It types and taps through the Ui helpers and waits on toasts, on the
 * static token in Variable, or on records the server wrote, such as a sent SMS code. The tests
 * share the server's store and Variable's static fields, so setUp must run first in every test.
 */
package com.zenbefen.android.factory.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.MobileCheckActivity;
import com.zenbefen.android.factory.MobileLoginActivity;
import com.zenbefen.android.factory.MobileRegisterForElineActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.eline.LoginForElineActivity;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.variable.Variable;

import contentserver.ContentServer;
import contentserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The e-line screens: LoginFragment (in its own LoginForElineActivity, or as the member module
 * while logged out), UCenterFragment (the member module once logged in) and the mobile
 * registration and reset of MobileRegisterForElineActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ElineTest {

	/**
	 * The content server's store, reset in setUp and read afterwards to check what the screens
	 * sent or to fetch the SMS code the server generated.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		store = ContentServer.start().store();
		// Without the reset, records an earlier test left behind (a registered mobile, a changed
		// password, a stored code) would change what these screens see.
		store.reset();
		Ui.loggedOut();
	}

	/**
	 * The login form fills login_layout with its platform entries after it loads, so this waits
	 * for all five before a test taps a button or reaches for the first entry.
	 */
	private void waitForPlatforms(Activity a) throws Exception {
		LinearLayout plats = a.findViewById(R.id.login_layout);
		Ui.waitFor(() -> plats.getChildCount() == 5);
	}

	@Test
	public void logsInThenTheMemberModuleShowsTheMemberLogsOutToTheFormAndBackIn() throws Exception {
		Activity main = AppStart.launch();
		// The login type in the shared static template map decides which login screen
		// goGoLoginActivity starts, here LoginForElineActivity. It is removed once that screen is
		// open so it cannot steer later tests.
		ConfigureUtils.template_map.put("userLoginType", "login_eline");
		Go2Util.goLoginActivity(main, "ucenter");
		LoginForElineActivity login = Ui.next(main, LoginForElineActivity.class);
		ConfigureUtils.template_map.remove("userLoginType");
		View v = login.getWindow().getDecorView();
		waitForPlatforms(login);
		// The form checks its fields in order: with both empty the user-name toast appears, and
		// only after a name is typed does the password toast appear.
		Ui.tap(v, R.id.login_btn);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		Ui.type(v, R.id.login_user_name, "reader");
		Ui.tap(v, R.id.login_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		Ui.type(v, R.id.login_pwd, "123456");
		Ui.tap(v, R.id.login_btn);
		// The login answer is asynchronous, so the test waits for the stored token of member 1
		// before checking that the login screen finished.
		Ui.waitFor(() -> "token-reader-1".equals(Variable.SETTING_USER_TOKEN));
		assertTrue(login.isFinishing());
		// The login request must not carry a field named password.
		assertFalse(ContentServer.start().lastQuery("/member/login").contains("password"));

		// The stored member is renamed only after the login, so seeing the new name proves that
		// the member centre fetches the profile from the server rather than reusing the login
		// answer.
		store.find("users", "member_id", "1").addProperty("nick_name", "王读者");
		Activity centre = AppStart.openModule("ucenter");
		TextView name = centre.findViewById(R.id.user_center_name);
		Ui.waitFor(() -> "王读者".equals(name.getText().toString()));
		assertEquals("13800000001", ((TextView) centre.findViewById(R.id.user_center_mobile)).getText().toString());

		Ui.tap(centre.getWindow().getDecorView(), R.id.ucenter_exit);
		// Confirming the exit dialog posts work to the main thread, and the idle runs it so that
		// the token, the saved UserBean rows and the toast can be checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Variable.SETTING_USER_TOKEN);
		assertTrue(login.fdb.findAll(UserBean.class).isEmpty());
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());

		// the module now shows the login form, and a login there shows the user centre again
		Ui.waitFor(() -> centre.findViewById(R.id.login_btn) != null && centre.findViewById(R.id.user_center_name) == null);
		View form = centre.getWindow().getDecorView();
		Ui.type(form, R.id.login_user_name, "reader");
		Ui.type(form, R.id.login_pwd, "123456");
		// Logging in inside the module must swap the form back for the user centre, which again
		// shows the renamed nick.
		Ui.tap(form, R.id.login_btn);
		Ui.waitFor(() -> centre.findViewById(R.id.login_btn) == null && centre.findViewById(R.id.user_center_name) != null
				&& "王读者".equals(((TextView) centre.findViewById(R.id.user_center_name)).getText().toString()));
	}

	@Test
	public void theMemberHeaderWithARefusedTokenAndNoSavedMemberOpensNothing() throws Exception {
		Activity centre = AppStart.openModule("ucenter");
		// A token the server refuses; gotoChild reloads the module, so the profile request is made
		// with this token.
		Variable.SETTING_USER_TOKEN = "expired";
		((HomeEvent) centre).gotoChild("ucenter");
		Thread.sleep(500); // the refused profile answer
		// Delivers the refused answer once it has arrived during the sleep, so the header is in
		// its failed state before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		// With a refused token and no saved member, tapping the header must start no activity.
		Ui.tap(centre.getWindow().getDecorView(), R.id.setting_user_center);
		assertNull(shadowOf(centre).getNextStartedActivity());
	}

	@Test
	public void theMemberModuleRegistersAMobileWithTheSentCode() throws Exception {
		Activity module = AppStart.openModule("ucenter");
		waitForPlatforms(module);
		Ui.tap(module.getWindow().getDecorView(), R.id.register_btn);
		MobileRegisterForElineActivity reg = Ui.next(module, MobileRegisterForElineActivity.class);
		View v = reg.getWindow().getDecorView();
		Ui.type(v, R.id.register_mobile_et, "13900000003");
		Ui.type(v, R.id.register_pwd_et, "12345");
		Ui.type(v, R.id.register_verify_et, "1");
		Ui.tap(v, R.id.register_btn);
		// A password of five characters, "12345", fails the 6-14 length rule before any code
		// check, so no request is sent.
		assertEquals("请输入6-14的密码", ShadowToast.getTextOfLatestToast());

		// Sending the code makes the server store it in sms_codes, and the success toast arrives
		// asynchronously.
		Ui.tap(v, R.id.register_send_verify);
		Ui.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		Ui.type(v, R.id.register_pwd_et, "abc123");
		// The code is read from the store, standing in for the SMS the phone would receive.
		Ui.type(v, R.id.register_verify_et, Store.str(store.find("sms_codes", "mobile", "13900000003"), "code"));
		Ui.tap(v, R.id.register_btn);
		Ui.waitFor(() -> !Variable.SETTING_USER_TOKEN.isEmpty());
		// The token the app keeps must be the access token the server gave the new member.
		assertEquals(Variable.SETTING_USER_TOKEN, Store.str(store.find("users", "mobile", "13900000003"), "access_token"));
	}

	@Test
	public void theMemberModuleResetsAForgottenPasswordWithTheSentCode() throws Exception {
		Activity module = AppStart.openModule("ucenter");
		waitForPlatforms(module);
		Ui.tap(module.getWindow().getDecorView(), R.id.forget_btn);
		MobileRegisterForElineActivity reset = Ui.next(module, MobileRegisterForElineActivity.class);
		View v = reset.getWindow().getDecorView();
		Ui.type(v, R.id.register_mobile_et, "13800000001");
		Ui.type(v, R.id.register_pwd_et, "newpass2");
		Ui.tap(v, R.id.register_send_verify);
		// The code record appears only once the send request reaches the server.
		Ui.waitFor(() -> store.find("sms_codes", "mobile", "13800000001") != null);
		String code = Store.str(store.find("sms_codes", "mobile", "13800000001"), "code");
		// The wrong code is chosen so that it always differs from the real one: a real "000000"
		// gets "111111", and any other code gets "000000".
		Ui.type(v, R.id.register_verify_et, code.equals("000000") ? "111111" : "000000");
		Ui.tap(v, R.id.register_btn);
		Ui.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		Ui.type(v, R.id.register_verify_et, code);
		Ui.tap(v, R.id.register_btn);
		Ui.waitFor(reset::isFinishing);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		// The store keeps the member's password as a plain field, so the reset is checked
		// directly.
		assertEquals("newpass2", Store.str(store.find("users", "member_id", "1"), "password"));
	}

	@Test
	public void theMemberModulesPhoneRowOpensTheMobileCheck() throws Exception {
		Activity module = AppStart.openModule("ucenter");
		waitForPlatforms(module);
		((LinearLayout) module.findViewById(R.id.login_layout)).getChildAt(0).performClick();
		Intent intent = shadowOf(module).getNextStartedActivity();
		// Resolves the started intent through the package manager and sets its component, so that
		// Robolectric can build MobileCheckActivity from an explicit intent.
		intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).getComponentInfo().getComponentName());
		MobileCheckActivity check = Robolectric.buildActivity(MobileCheckActivity.class, intent).setup().get();
		Ui.type(check.getWindow().getDecorView(), R.id.tel_login_input_et, "13800000001");
		Ui.tap(check.getWindow().getDecorView(), R.id.tel_login_ok_btn);
		// 13800000001 belongs to the seeded member, so confirming it must lead to the password
		// login screen rather than to code sending.
		Ui.next(check, MobileLoginActivity.class);
	}
}
