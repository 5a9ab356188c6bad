/*
 * Checks the default login screen and the two other templates' screens against the local content
 * server. The cases are name and password login saving the member, local and server refusals, and
 * the toasts the third-party rows end with. openLogin is also the way into the MobileTest and
 * RegisterTest flows. It launches the app, asks for a login on behalf of the news module, and
 * waits until the five platform rows the server lists have been added. Each test starts from a
 * reset store and cleared static login state.
 */
package com.zenbefen.android.factory.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.LoginActivity;
import com.zenbefen.android.factory.LoginForGZActivity;
import com.zenbefen.android.factory.LoginForWXActivity;
import com.zenbefen.android.factory.MobileCheckActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.variable.Variable;

import contentserver.ContentServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * LoginActivity (and the other templates' LoginForGZActivity and LoginForWXActivity): name and
 * password against the server, and the phone and third-party ways the server lists.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		ContentServer.start().store().reset();
		Ui.loggedOut();
	}

	/** The login screen the app opens when a module needs a member, with the server's platforms. */
	static LoginActivity openLogin() throws Exception {
		Activity main = AppStart.launch();
		// With no template entry set, asking for a login opens the default LoginActivity.
		Go2Util.goLoginActivity(main, "news");
		LoginActivity a = Ui.next(main, LoginActivity.class);
		LinearLayout plats = a.findViewById(R.id.login_layout);
		// The rows arrive with the server's answer, so callers can tap them as soon as this
		// returns.
		Ui.waitFor(() -> plats.getChildCount() == 5);
		return a;
	}

	@Test
	public void logsInWithNameAndPasswordAndStoresTheMember() throws Exception {
		LoginActivity a = openLogin();
		assertEquals("用户名/手机号", ((EditText) a.findViewById(R.id.login_name_et)).getHint().toString());
		Ui.type(a.getWindow().getDecorView(), R.id.login_name_et, "reader");
		Ui.type(a.getWindow().getDecorView(), R.id.login_pwd_et, "123456");
		Ui.tap(a.getWindow().getDecorView(), R.id.login_btn);
		// Finishing signals success; the token and name then hold what the server returned for the
		// seeded reader.
		Ui.waitFor(a::isFinishing);
		assertEquals("token-reader-1", Variable.SETTING_USER_TOKEN);
		assertEquals("读者小王", Variable.SETTING_USER_NAME);
		// Exactly one UserBean is saved locally, carrying the seeded member's mobile.
		List<UserBean> saved = a.fdb.findAll(UserBean.class);
		assertEquals(1, saved.size());
		assertEquals("13800000001", saved.get(0).getMobile());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		LoginActivity a = openLogin();
		Ui.type(a.getWindow().getDecorView(), R.id.login_name_et, "reader");
		// Only a name is filled, so the empty check refuses before any request. That is why the
		// toast is asserted at once, without waiting.
		Ui.tap(a.getWindow().getDecorView(), R.id.login_btn);
		assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());

		Ui.type(a.getWindow().getDecorView(), R.id.login_pwd_et, "654321");
		Ui.tap(a.getWindow().getDecorView(), R.id.login_btn);
		// The wrong password goes to the server, so the refusal toast is polled for, and no token
		// may be set.
		Ui.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", Variable.SETTING_USER_TOKEN);
		assertFalse(a.isFinishing());
	}

	@Test
	public void theOtherTemplatesLoginScreensOfferTheSameWays() throws Exception {
		Activity main = AppStart.launch();
		// templateset3 opens LoginForGZActivity, which puts all five ways into one grid.
		ConfigureUtils.template_map.put("userTemplateSet", "templateset3");
		Go2Util.goLoginActivity(main, "news");
		LoginForGZActivity gz = Ui.next(main, LoginForGZActivity.class);
		GridView grid = gz.findViewById(R.id.login_layout_gv);
		Ui.waitFor(() -> grid.getAdapter() != null);
		assertEquals(5, grid.getAdapter().getCount());
		Ui.type(gz.getWindow().getDecorView(), R.id.login_name_et, "reader");
		Ui.type(gz.getWindow().getDecorView(), R.id.login_pwd_et, "123456");
		Ui.tap(gz.getWindow().getDecorView(), R.id.login_btn);
		Ui.waitFor(gz::isFinishing);
		assertEquals("token-reader-1", Variable.SETTING_USER_TOKEN);

		// the phone way stands apart above a grid of the others
		Ui.loggedOut();
		// templateset2 opens LoginForWXActivity. Its phone row sits at child 0 of the layout and
		// the grid holds the other four, hence the count of 4. The entry is removed right after
		// the build.
		ConfigureUtils.template_map.put("userTemplateSet", "templateset2");
		Go2Util.goLoginActivity(main, "news");
		LoginForWXActivity wx = Ui.next(main, LoginForWXActivity.class);
		ConfigureUtils.template_map.remove("userTemplateSet");
		GridView others = wx.findViewById(R.id.login_layout_gv);
		Ui.waitFor(() -> others.getAdapter() != null);
		assertEquals(4, others.getAdapter().getCount());
		((LinearLayout) wx.findViewById(R.id.login_layout)).getChildAt(0).performClick();
		Ui.next(wx, MobileCheckActivity.class);
	}

	@Test
	public void thirdPartySignInsEndAsTheirServicesAnswer() throws Exception {
		LoginActivity a = openLogin();
		LinearLayout plats = a.findViewById(R.id.login_layout);
		// shouji, sina, tencent, qq, weixin: the order the server lists them
		String[] answers = {null, "已取消授权", "授权失败", "已取消验证"};
		for (int i = 1; i < answers.length; i++) {
			plats.getChildAt(i).performClick();
			// The expected text is copied to a local for each row, so the lambda captures an
			// effectively final value.
			String expected = answers[i];
			Ui.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		}
		// None of the third-party attempts may leave a token behind.
		assertEquals("", Variable.SETTING_USER_TOKEN);
	}
}
