/*
 * Robolectric tests of the live channel screens, run against the in-process content server. setUp
 * resets the store and logs out. seedChannel adds a channel with two programmes split at the
 * current minute, a finished one and the live one. That lets each test check that the live one
 * plays by default and that tapping the finished one moves playback to a time-shifted address.
 * Playback is checked through the play commands the screens send to AudioService, or through the
 * video view's path. The static helpers open modules, find and tap list rows and poll the UI, and
 * LiveInteractiveTest shares them.
 */
package com.zenbefen.android.factory.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.LiveAudioDetailActivity;
import com.zenbefen.android.factory.LiveDetailActivity;
import com.zenbefen.android.factory.LiveVideoDetailActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.main.MainTabActivity;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.AudioViewLayout;

import contentserver.ContentServer;
import contentserver.Store;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The live channels: the list of the live modules and the three detail screens, each showing a
 * channel with today's programmes, playing it and switching to another programme.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * Computed once when the class is initialised, so every test in a run splits its programmes at
	 * the same minute. With "08:30" the day is 00:00–08:30 finished and 08:30–24:00 live.
	 */
	static final String NOW = new SimpleDateFormat("HH:mm").format(new Date());

	/**
	 * Filled by setUp; LiveInteractiveTest reads them through its own instance.
	 */
	Store store;
	String base;
	Application app;

	@Before
	public void setUp() throws Exception {
		ContentServer server = ContentServer.start();
		store = server.store();
		store.reset();
		base = server.base();
		app = RuntimeEnvironment.getApplication();
		// Logs out, so tests start without a token and the chat refuses to send until one is set.
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_ID = "";
	}

	/** A channel of the first group whose day has a finished programme, then a live one. */
	void seedChannel(String id, String name, String audioOnly) {
		JsonObject c = new JsonObject();
		c.addProperty("id", id);
		c.addProperty("node_id", "1");
		c.addProperty("name", name);
		c.addProperty("audio_only", audioOnly);
		// save_time is given in hours here: 72 is three days, read the same way as the ten-day
		// test's day count times 24.
		c.addProperty("save_time", "72");
		store.add("live_channels", c);
		// The finished programme runs from midnight to NOW; the live one runs from NOW to the
		// day's end.
		programme(id, "00:00", NOW, "早间回放");
		programme(id, NOW, "24:00", "直播时段");
	}

	private void programme(String channel, String start, String end, String theme) {
		JsonObject p = new JsonObject();
		p.addProperty("channel_id", channel);
		p.addProperty("start", start);
		p.addProperty("end", end);
		p.addProperty("theme", theme);
		store.add("live_programmes", p);
	}

	String stream(String id) {
		// The live address of a channel: for id "9" it is base + "live/stream/9.m3u8".
		return base + "live/stream/" + id + ".m3u8";
	}

	@Test
	public void liveListOpensAnAudioChannelThatPlaysAndSwitchesProgramme() throws Exception {
		seedChannel("9", "城市之声", "1");
		Activity main = open("live");
		Intent intent = clickRow(main, "城市之声");
		// the row tells what airs now
		assertNotNull(find(row(main, "城市之声"), text("直播时段")));
		assertEquals(LiveDetailActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().get();
		XListView today = waitForProgrammes(detail);
		// audio_only "1" shows the audio layout and hides the video one on the shared detail
		// screen.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.live_detail_audio_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.live_video_detail_video_layout).getVisibility());
		assertPlays(stream("9"));
		assertEquals("正在播放：直播时段", text(detail, R.id.live_audio_detail_program_name));

		// the finished programme plays back from its own address
		today.performItemClick(null, 2, 0);
		// Idling delivers the switch, so its play command is queued before assertPlays drains the
		// queue.
		shadowOf(Looper.getMainLooper()).idle();
		// The finished programme starts at 00:00 and lasts until NOW, so its duration is NOW in
		// seconds. With NOW "08:30" the URL ends in "&duration=30600".
		assertTrue(assertPlays(stream("9") + "?starttime=").endsWith("&duration=" + seconds(NOW)));
		assertEquals("正在播放：早间回放", text(detail, R.id.live_audio_detail_program_name));
	}

	@Test
	public void videoDetailPlaysTheStreamAndSwitchesProgramme() throws Exception {
		seedChannel("8", "城市电视", "0");
		Activity main = open("tv");
		Intent intent = clickRow(main, "城市电视");
		assertEquals(LiveVideoDetailActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(LiveVideoDetailActivity.class, intent).setup().get();
		XListView today = waitForProgrammes(detail);
		MyVideoView video = (MyVideoView) find(detail, v -> v instanceof MyVideoView);
		// The video screen gives the stream to its video view directly.
		assertEquals(stream("8"), shadowOf(video).getVideoPath());

		today.performItemClick(null, 2, 0);
		// Switching is immediate here, with no idle, and keeps the stream with a start time added.
		assertTrue(shadowOf(video).getVideoPath().startsWith(stream("8") + "?starttime="));
	}

	@Test
	public void audioDetailPlaysThroughTheServiceAndSwitchesProgramme() throws Exception {
		seedChannel("7", "城市广播", "1");
		Activity main = open("radio");
		Intent intent = clickRow(main, "城市广播");
		assertEquals(LiveAudioDetailActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(LiveAudioDetailActivity.class, intent).setup().get();
		XListView today = waitForProgrammes(detail);
		// This screen also plays through the audio service, by the same play command.
		assertPlays(stream("7"));
		assertEquals("正在播放：直播时段", text(detail, R.id.live_audio_detail_program_name));

		today.performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the presence of a duration is checked on this screen.
		assertTrue(assertPlays(stream("7") + "?starttime=").contains("&duration="));
		assertEquals("正在播放：早间回放", text(detail, R.id.live_audio_detail_program_name));
	}

	@Test
	public void audioDetailOfAChannelKeptTenDaysOrMoreOpensOnToday() throws Exception {
		seedChannel("7", "城市广播", "1");
		// more days kept than this week has had, so the first page falls in an earlier week
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		store.find("live_channels", "id", "7").addProperty("save_time", String.valueOf((dayOfWeek + 10) * 24));
		Intent intent = clickRow(open("radio"), "城市广播");
		Activity detail = Robolectric.buildActivity(LiveAudioDetailActivity.class, intent).setup().get();
		waitForProgrammes(detail);
		assertPlays(stream("7"));
		// Despite the earlier first page, the screen opens with today's label shown.
		assertNotNull(find(detail, text("今天")));
	}

	@Test
	public void audioLayoutDrivesTheServiceWhichNotifiesPausesForACallAndStops() throws Exception {
		String url = stream("3");
		// Gives ShadowMediaPlayer a 60 000 ms entry for the url; the shadow needs such info before
		// it plays a data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		SharedPreferenceService prefs = SharedPreferenceService.getInstance(app);
		// The notification title below is read from this preference.
		prefs.put("live_play_program", "正在播放：早高峰直播");
		AudioService.MODE = "live";
		// The layout is built on a plain activity, so no live screen sends commands of its own.
		AudioViewLayout layout = new AudioViewLayout(Robolectric.buildActivity(Activity.class).setup().get());
		// Registering lets the layout hear the service's state changes, which switch its button
		// icon below.
		layout.registerReceiver();
		ImageView button = layout.findViewById(R.id.audio_btn);
		button.performClick();
		// Without a URL the tap is refused with a toast and no command.
		assertEquals("播放地址不存在", ShadowToast.getTextOfLatestToast());

		layout.setAudioUrl(url);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records started services instead of running them, so the service is built
		// from the play intent the layout sent. The start ids 1 to 4 follow the commands in order.
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, sent("play")).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		View shown = notification();
		// Notification 1 shows the programme title from the preference and offers pause while
		// playing.
		assertEquals("正在播放：早高峰直播", ((TextView) shown.findViewById(R.id.notify_title)).getText().toString());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.notify_pause).getVisibility());
		assertEquals(R.drawable.player_icon_pause_2x, shadowOf(button.getDrawable()).getCreatedFromResId());

		// a ringing phone pauses the player and the layout shows it paused
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Idling delivers the call-state change to the player, which pauses, and the icon turns to
		// play.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.player_icon_play_2x, shadowOf(button.getDrawable()).getCreatedFromResId());
		// Tapping play again makes the layout send a playing command, handed to the same service
		// as start id 2.
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		service.withIntent(sent("playing")).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.player_icon_pause_2x, shadowOf(button.getDrawable()).getCreatedFromResId());

		// A pause sent straight to the service switches the notification to its play button, and
		// the layout's icon follows.
		service.withIntent(new Intent(app, AudioService.class).putExtra("state", "pause")).startCommand(0, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, notification().findViewById(R.id.notify_play).getVisibility());
		assertEquals(R.drawable.player_icon_play_2x, shadowOf(button.getDrawable()).getCreatedFromResId());

		service.withIntent(new Intent(app, AudioService.class).putExtra("state", "stop")).startCommand(0, 4);
		// Stop makes the service stop itself; destroy then removes the notification and empties
		// the stored programme title. The "?" default would show if the key were gone.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals("", prefs.get("live_play_program", "?"));
	}

	/** The playback notification as it shows. */
	View notification() {
		// Notification id 1, inflated from its RemoteViews into a throwaway FrameLayout so its
		// views can be read.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		return n.contentView.apply(app, new FrameLayout(app));
	}

	/** The next command sent to the audio service, which must carry the state. */
	Intent sent(String state) {
		// Takes one recorded service intent per call, in start order, and fails if its state
		// differs.
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(state, i.getStringExtra("state"));
		return i;
	}

	/** The "play" command last sent to the audio service; its url starts with the given one. */
	String assertPlays(String url) {
		Intent sent = null;
		// Drains every queued service intent and keeps the last, so earlier commands are consumed
		// and later calls see only newer ones.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			sent = i;
		}
		assertNotNull("no command to the audio service", sent);
		assertEquals(AudioService.class.getName(), sent.getComponent().getClassName());
		assertEquals("play", sent.getStringExtra("state"));
		// The assertion message is the actual URL, so a mismatch shows what was sent.
		assertTrue(sent.getStringExtra("url"), sent.getStringExtra("url").startsWith(url));
		return sent.getStringExtra("url");
	}

	static long seconds(String hhmm) {
		String[] t = hhmm.split(":");
		// Hours and minutes to seconds: "08:30" gives 8 × 3600 + 30 × 60 = 30600, and "24:00"
		// gives 86400.
		return Long.parseLong(t[0]) * 3600 + Long.parseLong(t[1]) * 60;
	}

	/** Waits for the day's programme list that was loaded (today's) and returns it. */
	static XListView waitForProgrammes(Activity a) throws InterruptedException {
		// Excludes the chat list, a subclass, and requires more adapter entries than header and
		// footer rows, so at least one programme has loaded.
		Predicate<View> loaded = v -> v instanceof XListView && !(v instanceof com.zenbefen.android.factory.live.views.XListView)
				&& ((XListView) v).getAdapter() != null
				&& ((XListView) v).getAdapter().getCount() > ((XListView) v).getHeaderViewsCount() + ((XListView) v).getFooterViewsCount();
		waitFor(() -> find(a, loaded) != null);
		return (XListView) find(a, loaded);
	}

	/** The clickable part of the list row that shows the name (made by the list's adapter), or null. */
	static View row(Activity a, String name) {
		// The first visible ListView with an adapter, in depth-first order; the main screen has
		// one module list.
		View list = find(a, v -> v instanceof ListView && ((ListView) v).getAdapter() != null);
		for (int i = 0; list != null && i < ((ListView) list).getAdapter().getCount(); i++) {
			// Each row is built new, with no view to reuse, and searched for the name. The row is
			// never attached, so only its own views' visibility applies.
			View v = find(((ListView) list).getAdapter().getView(i, null, (ListView) list), text(name));
			// Climbs to the nearest ancestor with a click listener. The climb stops with null at
			// the built row's top, and the search moves to the next row.
			while (v != null && !v.hasOnClickListeners()) {
				v = v.getParent() instanceof View ? (View) v.getParent() : null;
			}
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Waits for the list row showing the name, taps it and returns the activity that it starts. */
	static Intent clickRow(Activity a, String name) throws InterruptedException {
		// The row is looked up again after the wait, and the second build gets the same listener.
		waitFor(() -> row(a, name) != null);
		row(a, name).performClick();
		return AppStart.nextStarted(a);
	}

	/** Opens the module from the main screen, after the tab screen's own delayed switch to its first tab. */
	static Activity open(String sign) throws Exception {
		Activity a = AppStart.openModule(sign);
		if (a instanceof MainTabActivity) {
			// Lets the tab screen's own delayed switch to its first tab happen first; a later
			// switch would undo the broadcast's choice.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// Asks the tab screen to show the child module with this sign.
			a.sendBroadcast(new Intent("com.zenbefen.android.app.gotoChild").putExtra("sign", sign));
		}
		return a;
	}

	static void waitFor(BooleanSupplier c) throws InterruptedException {
		// At most 300 rounds, about 6 s of sleep and 30 s of looper time. It returns quietly on
		// timeout, and callers assert afterwards.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static Predicate<View> text(String s) {
		// Exact match on the whole text, so a row showing more than the name does not match.
		return v -> v instanceof TextView && s.equals(((TextView) v).getText().toString());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View find(Activity a, Predicate<View> p) {
		// Searches the whole window, action bar and popups attached to it excluded.
		return find(a.getWindow().getDecorView(), p);
	}

	/** The first shown view under the root that matches. */
	static View find(View v, Predicate<View> p) {
		// Depth-first and pre-order; a view that is invisible or gone is skipped with all its
		// children.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
