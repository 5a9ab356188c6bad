/*
 * Exercises the sign-up module end to end: its list of events, an event's form served by
 * ContentServer and opened in the app's WebView, and the 我的 list of the member's own sign-ups.
 * setUp resets the Store and logs a member in by setting the static Variable.SETTING_USER_TOKEN,
 * which logOut clears so the token does not carry into other test classes. The main test gets the
 * token through the page's JavaScript interface, then does the browser's part over plain HTTP: it
 * reads the form's action, posts to it, checks the stored entry and reads the list back in the
 * app.
 */
package com.zenbefen.android.factory.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.variable.Variable;

import contentserver.ContentServer;
import contentserver.Store;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The sign-up module: the events, an event's form in the web view, the member's own sign-ups. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/**
	 * Kept so tests can read the rows the server wrote.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		store = ContentServer.start().store();
		store.reset();
		Variable.SETTING_USER_TOKEN = "token-reader-1";
	}

	@After
	public void logOut() {
		Variable.SETTING_USER_TOKEN = "";
	}

	@Test
	public void aMemberSignsUpThroughTheEventsFormAndSeesItUnderMine() throws Exception {
		Activity a = AppStart.openModule("signup");
		Ui.waitFor(() -> Ui.texts(a).containsAll(List.of("少儿书法大赛报名", "新年长跑活动", "秋季摄影展征稿")));

		// the event opens its form in the app's web view, which hands the page the member
		Ui.tap(a, "少儿书法大赛报名");
		Intent intent = AppStart.nextStarted(a);
		Activity web = Ui.start(intent);
		WebView view = web.findViewById(R.id.web_view);
		String form = ContentServer.start().base() + "signup/form?id=1";
		Ui.waitFor(() -> form.equals(shadowOf(view).getLastLoadedUrl()));
		// Calls callUserInfo by reflection on the object registered under "android", as the page's
		// script would; the answer is expected to reach the page as a new URL load carrying
		// "userTokenKey".
		ReflectionHelpers.callInstanceMethod(shadowOf(view).getJavascriptInterface("android"), "callUserInfo");
		shadowOf(Looper.getMainLooper()).idle();
		// Pulls the quoted token value out of that last loaded URL.
		Matcher token = Pattern.compile("\"userTokenKey\":\"([^\"]*)\"").matcher(shadowOf(view).getLastLoadedUrl());
		assertTrue(token.find());

		// the page posts its form as a browser does
		Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(get(form));
		assertTrue(action.find());
		// base() already ends with a slash, as the "signup/form?id=1" path appended to it shows,
		// so the action's first character is cut to avoid a doubled slash.
		assertTrue(post(ContentServer.start().base() + action.group(1).substring(1),
				"id=1&access_token=" + token.group(1) + "&name=" + URLEncoder.encode("王小明", "UTF-8") + "&mobile=13800000001")
				.contains("报名成功"));
		// Index 1 is the entry written after the seeded one; its process "0" is what 我的 shows as
		// 未审核.
		JsonObject stored = store.list("signup_entries").get(1);
		assertEquals(List.of("1", "1", "王小明", "0"), List.of(Store.str(stored, "signup_id"), Store.str(stored, "member_id"),
				Store.str(stored, "name"), Store.str(stored, "process")));

		// back on the module, 我的 lists it (newest first) unreviewed, beside the reviewed one
		Ui.tap(a, "我的");
		Ui.waitFor(() -> Ui.texts(a).contains("未审核"));
		List<String> texts = Ui.texts(a);
		// Slices from the new entry's first text, since 我的 lists newest first and texts above the
		// list vary.
		texts = texts.subList(texts.indexOf("优胜者获赠文具礼包"), texts.size());
		assertEquals(List.of("优胜者获赠文具礼包", "少儿书法大赛报名", "未审核", "完赛奖牌", "新年长跑活动", "已审核"), texts.subList(0, 6));
	}

	@Test
	public void mineAsksForALoginAndTheServersRefusalIsShown() throws Exception {
		Variable.SETTING_USER_TOKEN = "";
		Activity a = AppStart.openModule("signup");
		Ui.waitFor(() -> Ui.texts(a).contains("少儿书法大赛报名"));
		Ui.tap(a, "我的");
		// Gives delayed posts a second to run, so the absence of the seeded 完赛奖牌 means no list was
		// shown, not that it had not loaded yet.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(Ui.texts(a).stream().noneMatch(t -> t.equals("完赛奖牌")));
		a.findViewById(R.id.submit_login_btn).performClick();
		Intent login = AppStart.nextStarted(a);
		assertTrue(login.getComponent().getClassName().endsWith("LoginActivity"));

		// a token the server no longer knows (the start's own check would drop it): its message, no list
		Variable.SETTING_USER_TOKEN = "token-reader-1";
		Activity b = AppStart.openModule("signup");
		Ui.waitFor(() -> Ui.texts(b).contains("少儿书法大赛报名"));
		// The token is changed only after the module has loaded, so only the 我的 request goes out
		// with a token the server rejects.
		Variable.SETTING_USER_TOKEN = "expired";
		Ui.tap(b, "我的");
		Ui.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Ui.texts(b).stream().noneMatch(t -> t.equals("完赛奖牌")));
	}

	/**
	 * Reads the whole response body as UTF-8.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput turns the request into a POST; getInputStream throws on an error status, so
		// a refused post fails the test.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
