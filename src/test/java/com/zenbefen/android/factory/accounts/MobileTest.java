/*
 * Walks the mobile-number screens opened from the login screen's phone row, checking each step's
 * toasts and what the content server stored. setUp resets the store, logs out, opens LoginActivity
 * through LoginTest.openLogin and taps the first platform entry, so every test starts on
 * MobileCheckActivity held in check. The helpers chain the screens in the order the app requires:
 * enterMobile leads to MobileSendCodeActivity, enterCode to MobileSetPasswordActivity, and
 * setPassword submits both password fields. smsCode reads the code the server saved for a number.
 */
package com.zenbefen.android.factory.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.zenbefen.android.factory.LoginActivity;
import com.zenbefen.android.factory.MobileCheckActivity;
import com.zenbefen.android.factory.MobileLoginActivity;
import com.zenbefen.android.factory.MobileSendCodeActivity;
import com.zenbefen.android.factory.MobileSetPasswordActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.variable.Variable;

import contentserver.ContentServer;
import contentserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The mobile flows from the login screen's phone row: a new number registers with the code the
 * server sends, a bound one logs in with its password or resets a forgotten one.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileTest {

	private Store store;
	/**
	 * The first screen of every flow, rebuilt by setUp for each test.
	 */
	private MobileCheckActivity check;

	@Before
	public void setUp() throws Exception {
		store = ContentServer.start().store();
		store.reset();
		Ui.loggedOut();
		LoginActivity login = LoginTest.openLogin();
		((LinearLayout) login.findViewById(R.id.login_layout)).getChildAt(0).performClick();
		check = Ui.next(login, MobileCheckActivity.class);
	}

	/** The code the server sent to the mobile, read as the SMS would bring it. */
	private String smsCode(String mobile) throws Exception {
		// The code record is written only when the asynchronous send request reaches the server,
		// so it is polled for.
		Ui.waitFor(() -> store.find("sms_codes", "mobile", mobile) != null);
		return Store.str(store.find("sms_codes", "mobile", mobile), "code");
	}

	/**
	 * Only a number with no member leads to the code screen; a bound number opens
	 * MobileLoginActivity instead, as the second test shows.
	 */
	private MobileSendCodeActivity enterMobile(String mobile) throws Exception {
		View v = check.getWindow().getDecorView();
		Ui.type(v, R.id.tel_login_input_et, mobile);
		Ui.tap(v, R.id.tel_login_ok_btn);
		return Ui.next(check, MobileSendCodeActivity.class);
	}

	/**
	 * Only a code the server accepts moves on to the password screen.
	 */
	private MobileSetPasswordActivity enterCode(MobileSendCodeActivity send, String code) throws Exception {
		Ui.type(send.getWindow().getDecorView(), R.id.tel_confirm_code_et, code);
		Ui.tap(send.getWindow().getDecorView(), R.id.tel_confirm_ok_btn);
		return Ui.next(send, MobileSetPasswordActivity.class);
	}

	/**
	 * There is no wait after the tap, so a caller can read a locally raised toast such as the
	 * mismatch message at once.
	 */
	private void setPassword(MobileSetPasswordActivity set, String pwd, String again) {
		Ui.type(set.getWindow().getDecorView(), R.id.set_pwd_et, pwd);
		Ui.type(set.getWindow().getDecorView(), R.id.set_pwd_again_et, again);
		Ui.tap(set.getWindow().getDecorView(), R.id.set_pwd_login_btn);
	}

	@Test
	public void aNewMobileRegistersWithTheSentCode() throws Exception {
		// Seven digits, "1390000", fail the local format check and no screen is started.
		Ui.type(check.getWindow().getDecorView(), R.id.tel_login_input_et, "1390000");
		Ui.tap(check.getWindow().getDecorView(), R.id.tel_login_ok_btn);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

		MobileSendCodeActivity send = enterMobile("13900000002");
		String code = smsCode("13900000002");
		// The wrong code always differs from the real one: "111111" when the real code is
		// "000000", otherwise "000000".
		Ui.type(send.getWindow().getDecorView(), R.id.tel_confirm_code_et, code.equals("000000") ? "111111" : "000000");
		Ui.tap(send.getWindow().getDecorView(), R.id.tel_confirm_ok_btn);
		Ui.waitFor(() -> "验证码输入不正确".equals(ShadowToast.getTextOfLatestToast()));

		MobileSetPasswordActivity set = enterCode(send, code);
		// The two entries differ only in their last character, and the mismatch is caught before
		// any request is made.
		setPassword(set, "abc123", "abc124");
		assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		setPassword(set, "abc123", "abc123");
		Ui.waitFor(() -> !Variable.SETTING_USER_TOKEN.isEmpty());
		JsonObject m = store.find("users", "mobile", "13900000002");
		assertEquals("abc123", Store.str(m, "password"));
		assertEquals(Store.str(m, "access_token"), Variable.SETTING_USER_TOKEN);
		// The register request must not carry a field named password.
		assertFalse(ContentServer.start().lastQuery("/member/register").contains("password"));
	}

	@Test
	public void aBoundMobileLogsInAndResetsAForgottenPassword() throws Exception {
		View v = check.getWindow().getDecorView();
		Ui.type(v, R.id.tel_login_input_et, "13800000001");
		Ui.tap(v, R.id.tel_login_ok_btn);
		MobileLoginActivity mobileLogin = Ui.next(check, MobileLoginActivity.class);
		View lv = mobileLogin.getWindow().getDecorView();
		// A wrong password leaves the token empty, and the refusal toast arrives asynchronously.
		Ui.type(lv, R.id.login_tel_pwd_et, "wrong1");
		Ui.tap(lv, R.id.login_tel_login_btn);
		Ui.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", Variable.SETTING_USER_TOKEN);
		assertFalse(ContentServer.start().lastQuery("/member/login").contains("password"));

		// The forgotten-password link leads to the code screen for the same number, and the code
		// is read from the store.
		Ui.tap(lv, R.id.login_tel_forgte_layout);
		MobileSendCodeActivity send = Ui.next(mobileLogin, MobileSendCodeActivity.class);
		MobileSetPasswordActivity set = enterCode(send, smsCode("13800000001"));
		// In the reset flow the password screen hides its set_pwd_text.
		assertEquals(View.GONE, set.findViewById(R.id.set_pwd_text).getVisibility());
		setPassword(set, "newpass1", "newpass1");
		// After the reset the app logs in as member 1 with the new password.
		Ui.waitFor(() -> "token-reader-1".equals(Variable.SETTING_USER_TOKEN));
		assertEquals("newpass1", Store.str(store.find("users", "member_id", "1"), "password"));
		assertFalse(ContentServer.start().lastQuery("/member/reset_password").contains("password"));
		assertFalse(ContentServer.start().lastQuery("/member/login").contains("password"));
		assertEquals("13800000001", Variable.SETTING_USER_MOBILE);
		// No member record must have been created with the typed password as its mobile.
		assertNull(store.find("users", "mobile", "wrong1"));
		// The login also saves the member locally as a UserBean.
		assertNotNull(set.fdb.findAll(com.zenbefen.android.factory.bean.UserBean.class).get(0));
	}
}
