/*
 * Fills RegisterActivity's form, opened from the login screen, and checks both the form's local
 * rules and the server's answer. setUp resets the store, logs out, opens the login screen and taps
 * its register button, keeping the form's decor view. submit types the name, email and password,
 * lets the main looper's clock run past the button's tap guard, and taps submit.
 */
package com.zenbefen.android.factory.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.zenbefen.android.factory.LoginActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.RegisterActivity;
import com.zenbefen.android.factory.variable.Variable;

import contentserver.ContentServer;
import contentserver.Store;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** RegisterActivity, opened from the login screen's register button. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private Store store;
	/**
	 * Kept so that a test can check the login screen finished once registration has logged the
	 * member in.
	 */
	private LoginActivity login;
	private View form;

	@Before
	public void setUp() throws Exception {
		store = ContentServer.start().store();
		store.reset();
		Ui.loggedOut();
		login = LoginTest.openLogin();
		Ui.tap(login.getWindow().getDecorView(), R.id.register_btn);
		form = Ui.next(login, RegisterActivity.class).getWindow().getDecorView();
	}

	private void submit(String name, String email, String pwd) {
		Ui.type(form, R.id.user_name_et, name);
		Ui.type(form, R.id.user_email_et, email);
		Ui.type(form, R.id.user_pwd_et, pwd);
		// the submit button takes one tap in 800 ms
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Ui.tap(form, R.id.submit);
	}

	@Test
	public void registersTheMemberAndLogsIn() throws Exception {
		// Registration is followed by a login, so the test waits for the token before checking the
		// new member's record.
		submit("新读者", "new@example.com", "abcdef");
		Ui.waitFor(() -> !Variable.SETTING_USER_TOKEN.isEmpty());
		JsonObject m = store.find("users", "member_name", "新读者");
		assertNotNull(m);
		assertEquals("new@example.com", Store.str(m, "email"));
		assertEquals(Store.str(m, "access_token"), Variable.SETTING_USER_TOKEN);
		assertEquals("新读者", Variable.SETTING_USER_NAME);
		// A successful registration also closes the login screen that opened the form.
		assertTrue(login.isFinishing());
		assertFalse(ContentServer.start().lastQuery("/member/register").contains("password"));
	}

	@Test
	public void theFormsRulesAndATakenNameAreRefused() throws Exception {
		// "ab" is two Latin characters, below the four-character minimum for names that are not
		// Chinese characters.
		submit("ab", "new@example.com", "abcdef");
		assertEquals("2-7个汉字或4-14个字符", ShadowToast.getTextOfLatestToast());
		submit("newreader", "not-an-email", "abcdef");
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		// "abc" has three characters, below the six-character minimum.
		submit("newreader", "new@example.com", "abc");
		assertEquals("6-20位字符", ShadowToast.getTextOfLatestToast());
		// "reader" is the seeded member's name, so the refusal comes from the server
		// asynchronously.
		submit("reader", "new@example.com", "abcdef");
		Ui.waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", Variable.SETTING_USER_TOKEN);
		// The store must still hold only the one seeded member.
		assertEquals(1, store.list("users").size());
	}
}
