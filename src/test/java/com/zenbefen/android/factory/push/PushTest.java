/*
 * Sends the broadcasts that the JPush and AVOS push services would deliver, and checks the
 * activities or notifications that result. jpushOpened fires a notification-opened broadcast and
 * requires exactly two started activities, the main activity and then the target, returning the
 * target. avosPush clears all notifications on AVOS's context first, so notification 110
 * afterwards can only come from the push just sent. Tests then follow a notification's content
 * intent through JumpActivity, or check that a push for another package, or one sent with
 * notifications turned off, posts nothing.
 */
package com.zenbefen.android.factory.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.JumpActivity;
import com.zenbefen.android.factory.NewsDetailActivity;
import com.zenbefen.android.factory.application.MainApplication;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;

import cn.jpush.android.api.JPushInterface;
import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes as JPush and AVOS deliver them to the app's receivers, and what the user then sees. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ContentServer.start().store().reset();
		AppStart.launch();
		app = RuntimeEnvironment.getApplication();
	}

	/** The JPush service's broadcast when the user taps a notification, with its extra. */
	private Intent jpushOpened(String extra) {
		// Clearing first means only the activities this broadcast starts are counted.
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started = new ArrayList<Intent>();
		// getNextStartedActivity hands back the most recent start first, so inserting each one at
		// index 0 puts the list back in start order.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			started.add(0, i);
		}
		assertEquals(2, started.size());
		// The main activity always starts first, before the pushed target.
		assertEquals(ConfigureUtils.getMainActivity().getName(), started.get(0).getComponent().getClassName());
		return started.get(1);
	}

	@Test
	public void jpushNotificationOpensThePushedNews() {
		Intent detail = jpushOpened("{\"news\":\"3\"}");
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getBundleExtra("extra").getString("id"));
		assertEquals("news", detail.getBundleExtra("extra").getString("sign"));
	}

	@Test
	public void jpushWebLinkModuleOnlyAndEmptyPushes() {
		Intent web = jpushOpened("{\"web\":\"http://localhost:18733/web/page?id=1\"}");
		assertEquals(app.getPackageName() + ".webview", web.getAction());
		assertEquals("http://localhost:18733/web/page?id=1", web.getBundleExtra("extra").getString("url"));
		// Both targets carry FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
		// started from a context that is not an activity, such as a receiver's.
		assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// A key with an empty value names a module: the main activity opens again with that sign.
		Intent module = jpushOpened("{\"weather\":\"\"}");
		assertEquals(ConfigureUtils.getMainActivity().getName(), module.getComponent().getClassName());
		assertEquals("weather", module.getBundleExtra("extra").getString("sign"));
		assertTrue((module.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		Intent home = jpushOpened("{}");
		assertEquals(ConfigureUtils.getMainActivity().getName(), home.getComponent().getClassName());
		// An empty push still starts the main activity twice, the second time with no bundle
		// extra.
		assertNull(home.getBundleExtra("extra"));
	}

	/**
	 * The AVOS push service's broadcast of a custom push (its action, to the app's package), carrying
	 * the push's data; the receiver notifies through the context AVOS was initialised with (the
	 * process's first app).
	 */
	private Notification avosPush(JSONObject data) {
		NotificationManager nm = (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first means the lookup below sees only what this push posts; it returns null
		// when nothing was posted.
		nm.cancelAll();
		app.sendBroadcast(new Intent(app.getPackageName() + ".push").setPackage(app.getPackageName())
				.putExtra("com.avos.avoscloud.Channel", "android").putExtra("com.avos.avoscloud.Data", data.toString()));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(nm).getNotification(110);
	}

	@Test
	public void avosPushNotifiesAndOpensThePushedNews() throws Exception {
		// AVOS must have been initialised with the app's MainApplication, since avosPush looks up
		// the notification manager through that context.
		assertTrue(AVOSCloud.applicationContext instanceof MainApplication);
		Notification n = avosPush(new JSONObject().put("packagename", app.getPackageName()).put("title", "新闻推送")
				.put("alert", "新能源公交线路开通").put("module_id", "news").put("id", "3"));
		assertEquals("新闻推送", shadowOf(n).getContentTitle().toString());
		assertEquals("新能源公交线路开通", shadowOf(n).getContentText().toString());

		// The notification's tap is a PendingIntent whose saved intent targets JumpActivity, which
		// opens the news and then finishes.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(JumpActivity.class.getName(), tapped.getComponent().getClassName());
		Activity jump = Robolectric.buildActivity(JumpActivity.class, tapped).setup().get();
		Intent detail = shadowOf(jump).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getBundleExtra("extra").getString("id"));
		assertTrue(jump.isFinishing());
	}

	@Test
	public void avosPushForAnotherAppOrWithNotificationsOffShowsNothing() throws Exception {
		JSONObject push = new JSONObject().put("packagename", app.getPackageName()).put("alert", "通知");
		// A push with no title is shown under the app's name.
		assertEquals(app.getString(com.zenbefen.android.factory.R.string.app_name),
				shadowOf(avosPush(push)).getContentTitle().toString());

		// The copy made through toString leaves push unchanged for the next call.
		assertNull(avosPush(new JSONObject(push.toString()).put("packagename", "com.other.app")));
		// IS_RECEIVE_NOTIFY is static, so it is switched back in finally to keep notifications on
		// for later tests.
		Variable.IS_RECEIVE_NOTIFY = false;
		try {
			assertNull(avosPush(push));
		} finally {
			Variable.IS_RECEIVE_NOTIFY = true;
		}
	}
}
