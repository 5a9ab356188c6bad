/*
 * Walks the settings screens reached from the "mine", "ucenter" and tab entries, plus about,
 * feedback, the launch ad and the home-background picker. Before each test the store is reset, the
 * static member token and id are cleared, and external storage is reported mounted so cache, ad
 * and background files can be written. The helper next() follows each started intent into a real
 * activity built by Robolectric. It returns the controller so a test can drive the activity's
 * lifecycle. tap() asserts that a click was handled and drains the main looper, so its result
 * chains straight into next().
 */
package com.zenbefen.android.factory.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.AboutActivity;
import com.zenbefen.android.factory.AdLaunchActivity;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.BgManagerActivity;
import com.zenbefen.android.factory.FeedBackActivity;
import com.zenbefen.android.factory.LoginActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.SettingForCZActivity;
import com.zenbefen.android.factory.SettingForNewActivity;
import com.zenbefen.android.factory.SettingForTabActivity;
import com.zenbefen.android.factory.SettingForZakerActivity;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.BgItemView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import contentserver.ContentServer;
import contentserver.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, about, feedback, the launch ad and the home backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Store store;

	@Before
	public void setUp() throws Exception {
		store = ContentServer.start().store();
		store.reset();
		// The member token and id are static and would carry over from another test, so both are
		// blanked to start signed out.
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_ID = "";
		// Without a mounted state, the cache size, the ad file and the downloaded backgrounds
		// under external storage could not be produced.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void memberSettingsTogglePushClearTheCacheAndOpenAbout() throws Exception {
		Activity mine = module(start(), "mine");
		Activity s = next(tap(mine, R.id.info_settings_btn), SettingForCZActivity.class).get();
		// Push starts on. One tap turns it off in memory, in the is_receive_notify preference and
		// in which of the two layouts is shown.
		assertTrue(Variable.IS_RECEIVE_NOTIFY);
		tap(s, R.id.setting_notify_btn);
		assertFalse(Variable.IS_RECEIVE_NOTIFY);
		assertFalse(SharedPreferenceService.getInstance(s).get("is_receive_notify", true));
		assertEquals(View.VISIBLE, s.findViewById(R.id.btn_off_layout).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.btn_on_layout).getVisibility());

		// A 2048-byte file in the external cache dir gives a known size: 2048 / 1024 = 2, so the
		// label must read "2KB".
		File cache = new File(com.zenbefen.android.factory.util.Util.getExternalCacheDir(s), "img");
		cache.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cache)) {
			out.write(new byte[2048]);
		}
		TextView size = s.findViewById(R.id.setting_clear_cache_size);
		waitFor(() -> "2KB".equals(size.getText().toString()));
		tap(s, R.id.setting_clear_btn);
		waitFor(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()));
		// After clearing, the same label reads "0Byte", with no space and the unit spelled in
		// full.
		assertEquals("0Byte", size.getText().toString());

		AboutActivity about = next(tap(s, R.id.setting_aboutus_btn), AboutActivity.class).get();
		WebView web = about.findViewById(R.id.web_view);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The about page is loaded as data, and that data must contain the "about" text of the
		// store's first about record.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(Store.str(store.list("about").get(0), "about")));
	}

	@Test
	public void theMemberModuleHidesUpdateWhileItsSettingsAreOpen() throws Exception {
		Activity mine = module(start(), "mine");
		ActivityController<SettingForCZActivity> c = next(tap(mine, R.id.info_settings_btn), SettingForCZActivity.class);
		assertEquals(View.GONE, c.get().findViewById(R.id.setting_update_btn_layout).getVisibility());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.setting_feedback_btn).getVisibility());
		// While the member settings screen is open, the update flag is off.
		assertFalse(ConfigureUtils.isHasUpdate());
		// Only after the controller destroys the screen is the update flag on again, so the
		// lifecycle has to be driven through the controller, not just dropped.
		c.pause().stop().destroy();
		assertTrue(ConfigureUtils.isHasUpdate());
	}

	@Test
	public void centreSettingsCheckForAnUpdate() throws Exception {
		Activity main = start();
		logIn(main);
		Activity centre = AppStart.openModule("ucenter");
		SettingForNewActivity s = next(tap(centre, R.id.ucenter_setting), SettingForNewActivity.class).get();
		tap(s, R.id.settinig_update_version);
		assertEquals(s.getString(R.string.umeng_update_check_update), ShadowToast.getTextOfLatestToast());
		// The second toast appears only after time passes, so the main looper's clock is advanced
		// by 2 s before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(s.getString(R.string.umeng_update_no_update), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabSettingsShowTheMemberAndLogHimOut() throws Exception {
		Activity main = start();
		logIn(main);
		Go2Util.goTo(main, Go2Util.join("mine", "SettingForTab", null), "", "", null);
		SettingForTabActivity s = next(main, SettingForTabActivity.class).get();
		TextView name = s.findViewById(R.id.user_center_name);
		// The member's name arrives from the server after login, so it is polled for.
		waitFor(() -> "读者小王".equals(name.getText().toString()));
		CheckBox push = s.findViewById(R.id.setting_push);
		assertTrue(push.isChecked());
		tap(s, R.id.setting_notify_btn);
		assertFalse(push.isChecked());
		assertFalse(Variable.IS_RECEIVE_NOTIFY);

		tap(s, R.id.user_center_logout_btn);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Logout asks for confirmation first; only the positive button clears the token, hides the
		// button and blanks the name.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Variable.SETTING_USER_TOKEN);
		assertEquals(View.GONE, s.findViewById(R.id.user_center_logout_btn).getVisibility());
		assertEquals("", name.getText().toString());
	}

	@Test
	public void theFeedbackRowOpensTheFeedbackScreenWhichSendsAMessageAndReloadsItWithItsReply() throws Exception {
		Activity s = next(tap(module(start(), "mine"), R.id.info_settings_btn), SettingForCZActivity.class).get();
		FeedBackActivity f = next(tap(s, R.id.setting_feedback_btn), FeedBackActivity.class).get();
		tap(f, R.id.btn_send);
		// Sending with an empty box is refused with a toast, and nothing reaches the store.
		assertEquals("请输入建议的内容", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.et_msg)).setText("希望增加夜间模式");
		tap(f, R.id.btn_send);
		waitFor(() -> "反馈成功,感谢你的参与!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, store.list("feedbacks").size());
		JsonObject sent = store.list("feedbacks").get(0);
		assertEquals("希望增加夜间模式", Store.str(sent, "content"));
		// texts() joins every TextView, visible or not, with newlines, so contains here is a
		// substring match on the whole screen.
		assertTrue(texts(f.getWindow().getDecorView()).contains("希望增加夜间模式"));

		JsonArray reply = new JsonArray();
		JsonObject r = new JsonObject();
		r.addProperty("reply_content", "已收到，会在下个版本加入");
		reply.add(r);
		// A reply array is attached to the sent feedback object. The screen is then reopened from
		// the still-open settings screen and must show both the message and the reply.
		sent.add("reply", reply);
		// This advances the main looper's clock by a second before the feedback screen is
		// reopened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		FeedBackActivity again = next(tap(s, R.id.setting_feedback_btn), FeedBackActivity.class).get();
		waitFor(() -> texts(again.getWindow().getDecorView()).contains("已收到，会在下个版本加入"));
		assertTrue(texts(again.getWindow().getDecorView()).contains("希望增加夜间模式"));
	}

	@Test
	public void aBackgroundIsDownloadedThenPickedAsTheHomeBackground() throws Exception {
		Activity main = start();
		Go2Util.goTo(main, Go2Util.join("mine", "SettingForZaker", null), "", "", null);
		SettingForZakerActivity s = next(main, SettingForZakerActivity.class).get();
		BgManagerActivity bg = next(tap(s, R.id.setting_bg_btn), BgManagerActivity.class).get();
		GridView grid = bg.findViewById(R.id.gridView);
		waitFor(() -> grid.getChildCount() == 3);
		BgItemView original = (BgItemView) grid.getChildAt(0);
		BgItemView blue = (BgItemView) grid.getChildAt(1);
		// Three backgrounds are offered, and the first, the original, is selected at the start.
		assertTrue(original.isSelect());

		// The first tap on an undownloaded background only downloads it: the file appears under
		// its URL while the home background stays empty.
		grid.performItemClick(blue, 1, 0);
		String url = ContentServer.start().base() + "img/bg_blue.png";
		waitFor(() -> !ConfigureUtils.findHomeBackground(url).isEmpty());
		String path = ConfigureUtils.findHomeBackground(url);
		assertTrue(new File(path).length() > 0);
		assertEquals("", ConfigureUtils.getHomeBackground());
		// The second tap on the now-downloaded item makes its file path the home background and
		// moves the selection to it.
		grid.performItemClick(blue, 1, 0);
		assertEquals(path, ConfigureUtils.getHomeBackground());
		assertTrue(blue.isSelect());
		assertFalse(original.isSelect());

		// Picking the original again sets the home background back to the empty string.
		grid.performItemClick(original, 0, 0);
		assertEquals("", ConfigureUtils.getHomeBackground());
		assertFalse(blue.isSelect());
	}

	@Test
	public void theLaunchAdIsShownSavedAndOpensItsLink() throws Exception {
		Activity mine = module(start(), "mine");
		File ad = new File(Variable.AD_PATH, "ad.png");
		// The ad image is written in the background after start-up, so the test waits for a
		// non-empty file.
		waitFor(() -> ad.length() > 0);
		AdLaunchActivity a = next(tap(mine, R.id.info_launchimage_btn), AdLaunchActivity.class).get();
		assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.ad_img)).getDrawable()).getBitmap());
		tap(a, R.id.ad_download);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存到" + Variable.FILE_PATH));
		// The saved path is the toast text after its fixed prefix; a copy the same length as
		// ad.png is expected there.
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存到".length()));
		assertEquals(ad.length(), saved.length());
		tap(a, R.id.ad_img);
		Intent web = shadowOf(a).getNextStartedActivity();
		// Tapping the image starts the package's ".webview" action with the store's first
		// launch_ads link as "url", and the ad screen finishes.
		assertEquals(a.getPackageName() + ".webview", web.getAction());
		assertEquals(Store.str(store.list("launch_ads").get(0), "link"), web.getBundleExtra("extra").getString("url"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutAStoredAdNoAdScreenOpens() throws Exception {
		Activity mine = module(start(), "mine");
		File ad = new File(Variable.AD_PATH, "ad.png");
		waitFor(() -> ad.length() > 0);
		assertTrue(ad.delete());
		tap(mine, R.id.info_launchimage_btn);
		assertEquals(mine.getString(R.string.no_ad), ShadowToast.getTextOfLatestToast());
		// With ad.png deleted, the button only toasts, and no activity is started.
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	private static Activity start() throws Exception {
		Activity main = AppStart.launch();
		// The app's configuration must have loaded before any module or settings entry can be
		// reached.
		waitFor(() -> !ConfigureUtils.app_datas.isEmpty());
		return main;
	}

	/** The module opened from the main screen as the app's "gotoChild" broadcast does. */
	private static Activity module(Activity main, String sign) throws Exception {
		// The module is opened by the app's "gotoChild" broadcast with a sign, and whatever
		// activity it starts is followed.
		main.sendBroadcast(new Intent("com.zenbefen.android.app.gotoChild").putExtra("sign", sign));
		return next(main, Activity.class).get();
	}

	/** Logs the seed's member in through the login screen the app opens. */
	private static void logIn(Activity from) throws Exception {
		Go2Util.goLoginActivity(from, "mine");
		LoginActivity login = next(from, LoginActivity.class).get();
		((EditText) login.findViewById(R.id.login_name_et)).setText("reader");
		((EditText) login.findViewById(R.id.login_pwd_et)).setText("123456");
		// The login screen finishes only after the server accepts these credentials, which is why
		// the helper waits for isFinishing.
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) throws Exception {
		Intent intent = AppStart.nextStarted(from);
		// A click that starts nothing, or starts an activity of the wrong class, fails here with
		// the intent in the message.
		assertNotNull("no activity started", intent);
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		assertTrue(intent.toString(), expected.isAssignableFrom(cls));
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static Activity tap(Activity a, int id) {
		// performClick returns false when no listener handled the click, so a button left unwired
		// fails here.
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Settings screens wait with 250 and a 20 ms step.
		AppStart.waitFor(250, Duration.ofMillis(20), condition);
	}
}
