/*
 * Exercises the three member-module templates named by the signs mine, minegz and minexz, each
 * opened through Centre.module from the main screen. Tests log in through the login screen that
 * the module or Go2Util opens. They then wait for the profile fields, which the saved member and
 * the server's answers fill, and check the screens these modules start using Centre.next. The
 * check-in tests compare the screen with the store's signs. The scan test writes a QR picture to
 * the file that the camera.frame system property names before opening the scan screen. Store and
 * static member state are reset before and after every test.
 */
package com.zenbefen.android.factory.ucenter;

import static com.zenbefen.android.factory.ucenter.Centre.tap;
import static com.zenbefen.android.factory.ucenter.Centre.text;
import static com.zenbefen.android.factory.ucenter.Centre.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.JiFenCenterActivity;
import com.zenbefen.android.factory.LoginActivity;
import com.zenbefen.android.factory.MessageActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.RecommendPersonActivity;
import com.zenbefen.android.factory.WXCaptureResultActivity;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.variable.Variable;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import contentserver.ContentServer;
import contentserver.Store;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The member modules MineForCZFragment ("mine"), MineForGZFragment ("minegz") and
 * MineForXZFragment ("minexz"): the member's profile, points and reminders, and their entries.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	private Store store;

	@Before
	public void setUp() throws Exception {
		store = ContentServer.start().store();
		store.reset();
		Centre.fresh();
	}

	@After
	public void tearDown() throws Exception {
		Centre.fresh();
	}

	@Test
	public void theModuleAsksForALoginThenShowsTheMemberAndChecksHimIn() throws Exception {
		ActivityController<Activity> c = Centre.module(Centre.start(), "mine");
		Activity m = c.get();
		// Before any login the module shows the login prompt and hides the logout button.
		assertEquals("点击登录", text(m, R.id.login_account));
		assertEquals(View.GONE, m.findViewById(R.id.info_logout_btn).getVisibility());
		// Tapping the profile opens the login screen; pause and resume make the module read the
		// member who is now logged in.
		tap(m, R.id.user_info_layout);
		Centre.logIn(m);
		c.pause().resume();
		// Ten coins from the seed.
		waitFor(() -> "铜牌会员   10金币".equals(text(m, R.id.user_info_group)));
		assertEquals("读者小王", text(m, R.id.login_account));
		assertEquals("13800000001", text(m, R.id.info_phone));
		GridView reminders = m.findViewById(R.id.menu_frame_gridview);
		// Two reminders, the first being the messages entry with a count of 2.
		assertEquals(2, reminders.getAdapter().getCount());
		View messages = reminders.getAdapter().getView(0, null, reminders);
		assertEquals("我的消息", ((TextView) messages.findViewById(R.id.menu_frame_gridview_item_name)).getText());
		assertEquals("2", ((TextView) messages.findViewById(R.id.menu_frame_gridview_item_num)).getText());

		// Checking in adds 5 to the 10 coins and changes the button's text.
		tap(m, R.id.user_center_check_tv);
		waitFor(() -> "铜牌会员   15金币".equals(text(m, R.id.user_info_group)));
		assertEquals("已签到", text(m, R.id.user_center_check_tv));
		// The second tap's toast is read without waiting and the store still holds one sign, so
		// the module turns the repeat down without asking the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap guard
		tap(m, R.id.user_center_check_tv);
		assertEquals("今天已签到", ShadowToast.getTextOfLatestToast());
		assertEquals(1, store.list("signs").size());

		// Clicking the messages reminder must open MessageActivity, which next asserts.
		reminders.performItemClick(messages, 0, 0);
		Centre.next(m, MessageActivity.class);
	}

	@Test
	public void aSecondCheckInOfTheDayIsRefusedByTheServer() throws Exception {
		Activity main = Centre.start();
		Go2Util.goLoginActivity(main, "mine");
		Centre.logIn(main);
		Activity m = Centre.module(main, "minexz").get();
		waitFor(() -> "我的积分  10".equals(text(m, R.id.user_info_jifen)));
		// A sign for member 1 dated today, added after the module has loaded, so the module still
		// sends the check-in and the server refuses it.
		JsonObject sign = new JsonObject();
		sign.addProperty("member_id", "1");
		sign.addProperty("date", Store.now().split(" ")[0]);
		store.add("signs", sign);
		tap(m, R.id.user_center_check_tv);
		waitFor(() -> "今天已经签过到了".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the points stay at the seeded 10.
		assertEquals("我的积分  10", text(m, R.id.user_info_jifen));
	}

	@Test
	public void theOtherTemplatesShowTheMemberAndOpenTheirEntries() throws Exception {
		Activity main = Centre.start();
		Go2Util.goLoginActivity(main, "mine");
		Centre.logIn(main);

		ActivityController<Activity> c = Centre.module(main, "minegz");
		Activity gz = c.get();
		LinearLayout mine = gz.findViewById(R.id.user_center_mymodule_layout);
		// the points show from the saved member, the member's entries once the server answers
		waitFor(() -> "积分：10".equals(text(gz, R.id.user_center_jifen_tv)) && mine.getChildCount() > 0);
		assertEquals("读者小王", text(gz, R.id.user_center_name_tv));
		assertEquals("2", ((TextView) mine.getChildAt(0).findViewById(R.id.user_center_gz_item_num)).getText());
		// The store's nick name changes, and after pause and resume the module shows it; the
		// entries stay at two, so a refresh replaces them and doesn't append.
		store.find("users", "member_id", "1").addProperty("nick_name", "王读者");
		c.pause().resume();
		waitFor(() -> "王读者".equals(text(gz, R.id.user_center_name_tv)));
		assertEquals(2, mine.getChildCount());
		tap(gz, R.id.info_recommendpeople_btn);
		Centre.next(gz, RecommendPersonActivity.class);

		Activity xz = Centre.module(main, "minexz").get();
		waitFor(() -> "我的积分  10".equals(text(xz, R.id.user_info_jifen)));
		// The unbind link stays invisible for this member.
		assertEquals(View.INVISIBLE, xz.findViewById(R.id.user_login_unbind).getVisibility());
		// Tapping the points opens the points screen with the same 10.
		tap(xz, R.id.user_info_jifen);
		JiFenCenterActivity points = Centre.next(xz, JiFenCenterActivity.class).get();
		assertEquals("10", text(points, R.id.jifeng_tv));
	}

	@Test
	public void pointsNeedALogin() throws Exception {
		Activity xz = Centre.module(Centre.start(), "minexz").get();
		// With no member logged in, the label invites a login and the points tap opens the login
		// screen instead.
		assertEquals("登录/注册", text(xz, R.id.login_account));
		tap(xz, R.id.user_info_jifen);
		Centre.next(xz, LoginActivity.class);
	}

	@Test
	public void thePhotoWithARefusedTokenAndNoSavedMemberOpensNothing() throws Exception {
		Activity main = Centre.start();
		// Centre.fresh left no saved member, and this token is one the server refuses.
		Variable.SETTING_USER_TOKEN = "expired";
		Activity xz = Centre.module(main, "minexz").get();
		// The real-time sleep lets the server's refusal arrive off the main thread; idling then
		// delivers it on the looper.
		Thread.sleep(500); // the refused profile answer
		shadowOf(Looper.getMainLooper()).idle();
		tap(xz, R.id.user_photo_rl);
		// With the token refused and no saved member, tapping the photo starts nothing.
		assertNull(shadowOf(xz).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theScanRowShowsTheCodeInTheCamerasFrame() throws Exception {
		Activity m = Centre.module(Centre.start(), "mine").get();
		// A tel code leads to a result screen that shows the number.
		Activity tel = Centre.next(scan(m, "tel:13800000000"), WXCaptureResultActivity.class).get();
		assertEquals("电话： 13800000000", text(tel, R.id.tel_tel_tv));
		// A web address makes the result screen start another activity, whose "extra" bundle
		// carries the address unchanged.
		Activity web = Centre.next(scan(m, "http://localhost:18733/web/page?id=1"), WXCaptureResultActivity.class).get();
		assertEquals("http://localhost:18733/web/page?id=1", shadowOf(web).getNextStartedActivity().getBundleExtra("extra").getString("url"));
		// A blank picture starts nothing and toasts that no code was found.
		assertNull(shadowOf(scan(m, null)).getNextStartedActivity());
		assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
		// Cleared so that no later test gets this test's picture.
		System.clearProperty("camera.frame");
	}

	/** Taps the scan row with a picture of the code (blank for null) before the camera; the scan screen. */
	private static Activity scan(Activity m, String code) throws Exception {
		// An empty 240 by 240 matrix for null; otherwise the code is encoded as a QR symbol of
		// that size.
		BitMatrix qr = code == null ? new BitMatrix(240) : new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				// Set modules become black (0) and the rest white, giving a plain RGB picture of
				// the code.
				picture.setRGB(x, y, qr.get(x, y) ? 0 : 0xffffff);
			}
		}
		// A new temporary PNG each call; the property points at the latest one.
		File frame = File.createTempFile("frame", ".png");
		ImageIO.write(picture, "png", frame);
		System.setProperty("camera.frame", frame.getPath());
		// scan is called three times from the same screen, so a second of looper time is needed
		// for each tap to get past the guard.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap guard
		tap(m, R.id.info_qrcode_btn);
		// The started intent is resolved through the package manager, and it must land on the
		// zxing CaptureActivity.
		Intent intent = shadowOf(m).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(),
				m.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		// The scan screen is built from that same intent, so its extras reach it.
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
	}
}
