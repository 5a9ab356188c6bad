/*
 * Drives the yao and shake modules through a Robolectric accelerometer, and checks the result
 * against what the content server records. Each test starts the same way: it resets the server's
 * store, sets the seeded member's token, registers an accelerometer with the shadow SensorManager
 * and opens a module once its channel list has loaded. It then feeds two sensor readings and waits
 * for the result dialog. Assertions read the dialog's texts, the wheels' current items and the
 * member's credit straight from the store, so the app's display and the server's records are
 * checked together. The token is a static shared with the app, so setUp sets it and logOut clears
 * it.
 */
package com.zenbefen.android.factory.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.wheel.WheelView;

import contentserver.ContentServer;
import contentserver.Store;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The shake modules: yao (slot wheels) and shake (coins), shaken through the accelerometer. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

	/**
	 * The server's data, reset before each test and read back for recorded shakes and the member's
	 * credit.
	 */
	private Store store;
	private SensorManager sensors;

	@Before
	public void setUp() throws Exception {
		// start hands back the running server, and reset restores the seed so shakes and credit
		// from an earlier test don't carry over.
		store = ContentServer.start().store();
		store.reset();
		// The seeded member's token; credit() looks the member up by the same token, so the two
		// must stay equal.
		Variable.SETTING_USER_TOKEN = "token-reader-1";
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer on the shadow SensorManager, getDefaultSensor would find none
		// and shake would have no sensor to send events from.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@After
	public void logOut() {
		// Variable's fields are statics that live as long as the JVM, so a token left here would
		// log later tests in.
		Variable.SETTING_USER_TOKEN = "";
	}

	@Test
	public void yaoShowsTheScoreTheServerGivesOnTheWheels() throws Exception {
		// Minimum and maximum are both 57, so the server's score is fixed instead of drawn from a
		// range.
		setScores("11", "57");
		Activity a = openWithChannels("yao");
		shake(15);
		Dialog d = waitForDialog();
		assertEquals("57", text(d, R.id.shake_result_score));
		assertEquals("恭喜您摇中金币", text(d, R.id.shake_result_brief));
		// the last three digits, a missing one as 0
		assertEquals("0 5 7", wheels(a));
		// The seeded credit of 10 plus the 57 won gives 67.
		assertEquals("67", credit());
	}

	@Test
	public void yaoOnAChannelWithoutActivityAndWithARefusedToken() throws Exception {
		Activity a = openWithChannels("yao");
		ListView tv = a.findViewById(R.id.tv_list);
		// Clicks the list's second channel, which has no running shake activity in the seed.
		tv.performItemClick(tv.getAdapter().getView(1, null, tv), 1, tv.getAdapter().getItemId(1));
		shake(15);
		Dialog d = waitForDialog();
		assertEquals("公共频道新年摇一摇尚未开始", text(d, R.id.shake_result_brief));
		assertEquals("开始时间：2099-01-01 20:00:00", text(d, R.id.shake_result_tip));
		assertEquals("12 13 14", wheels(a));

		// Closing the dialog with its button lets the module take the next shake; the token is
		// then one the server refuses.
		d.findViewById(R.id.shake_result_button).performClick();
		Variable.SETTING_USER_TOKEN = "expired";
		shake(15);
		d = waitForDialog();
		assertEquals("请先登录", text(d, R.id.shake_result_brief));
		assertEquals("10 11 10", wheels(a));
		// The refused shake leaves no record in shakes and the credit at its seeded 10.
		assertTrue(store.list("shakes").isEmpty());
		assertEquals("10", credit());
	}

	@Test
	public void yaoTakesAnotherShakeAfterTheResultIsClosedWithBack() throws Exception {
		openWithChannels("yao");
		shake(15);
		waitForDialog().cancel(); // the back key
		// Runs the dismissal that cancel posted, so the module is ready for the second shake.
		shadowOf(Looper.getMainLooper()).idle();
		shake(15);
		waitForDialog();
		// Two records show that closing the result with back re-arms the module just as the button
		// does.
		assertEquals(2, store.list("shakes").size());
	}

	@Test
	public void aShakeLoggedOutAsksToLogIn() throws Exception {
		Variable.SETTING_USER_TOKEN = "";
		Activity a = openWithChannels("yao");
		// A 5 m/s² jolt is below what the module counts as a shake, so no toast appears; the 15
		// that follows is enough.
		shake(5);
		assertNull(ShadowToast.getLatestToast());
		shake(15);
		assertEquals("请登录后再进行摇一摇操作", ShadowToast.getTextOfLatestToast());
		// The login screen follows the toast only after a delay, which two seconds of looper time
		// cover.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent login = shadowOf(a).getNextStartedActivity();
		assertTrue(login.getComponent().getClassName().endsWith("LoginActivity"));
	}

	@Test
	public void shakeCoinsAddsTheWonCoinsToTheMembersCoins() throws Exception {
		setScores("11", "95");
		Activity a = openWithChannels("shake");
		ViewGroup coins = a.findViewById(R.id.wheels_layout);
		// The coin wheels appear once the member's coins have loaded; two wheels show the seeded
		// 10.
		waitFor(() -> coins.getChildCount() == 2);
		assertEquals("1 0", wheels(coins));
		shake(15);
		Dialog d = waitForDialog();
		assertEquals("95", text(d, R.id.shake_result_score));
		assertEquals("金币兑换", ((TextView) a.findViewById(R.id.gold_exchange_img)).getText().toString());
		d.findViewById(R.id.shake_result_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the button closes the dialog the row grows to three wheels, showing 10 + 95 = 105,
		// the same figure the store holds.
		assertEquals("1 0 5", wheels(coins));
		assertEquals("105", credit());
	}

	private void setScores(String sortId, String scores) {
		// Sets both bounds on the activity record with this sort_id, so the score that record
		// yields is the given value.
		store.find("shake_activities", "sort_id", sortId).addProperty("scores_min", scores);
		store.find("shake_activities", "sort_id", sortId).addProperty("scores_max", scores);
	}

	private String credit() {
		// credit1 of the member's credit object, read as a string so it compares with the wheels'
		// and dialog's texts.
		return store.find("users", "access_token", "token-reader-1").getAsJsonObject("credit").get("credit1").getAsString();
	}

	private static Activity openWithChannels(String sign) throws Exception {
		Activity a = AppStart.openModule(sign);
		TextView channel = a.findViewById(R.id.current_channel_text);
		// Waiting for the channel name means the channel list has arrived, which the shakes and
		// list clicks depend on.
		waitFor(() -> channel.getText().toString().contains("新闻综合频道"));
		return a;
	}

	/** A reading at rest, then one jolted sideways by the given m/s², through the app's listener. */
	private void shake(float jolt) {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Gravity's 9.8 on z is the same in both readings, so from rest to the second reading only
		// x changes, by the jolt.
		for (float[] v : new float[][] {{0, 0, 9.8f}, {jolt, 0, 9.8f}}) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(v).build());
		}
	}

	private static Dialog waitForDialog() throws Exception {
		// A dialog from an earlier shake that has since been dismissed doesn't count, because the
		// latest one must also be showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppStart.waitFor(200, Duration.ofMillis(100), condition);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String wheels(Activity a) {
		// wheel_1's parent is the group that holds every wheel of the module.
		return wheels((ViewGroup) a.findViewById(R.id.wheel_1).getParent());
	}

	/** The current items of the wheels in the group, left to right. */
	private static String wheels(ViewGroup group) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			s.append(i == 0 ? "" : " ").append(((WheelView) group.getChildAt(i)).getCurrentItem());
		}
		return s.toString();
	}
}
