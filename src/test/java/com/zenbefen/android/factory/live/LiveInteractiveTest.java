/*
 * Drives the interactive live screens under Robolectric against the content store held by a
 * LiveTest instance. Each test seeds a channel, topic and chat message with seedTopic, opens the
 * screen through the interact module's list, and checks what the screen shows, plays and sends.
 * Most tests reach the chat page through openChat and send through send, and LiveTest's static
 * helpers do the view lookup and waiting. The Microphone shadow replaces MediaRecorder so a
 * stopped recording leaves fixed bytes in its output file, which the voice test reads back through
 * the sent message's audio URL. Login is faked by setting Variable's static token and user id,
 * which logOut clears after every test.
 */
package com.zenbefen.android.factory.live;

import static com.zenbefen.android.factory.live.LiveTest.clickRow;
import static com.zenbefen.android.factory.live.LiveTest.find;
import static com.zenbefen.android.factory.live.LiveTest.open;
import static com.zenbefen.android.factory.live.LiveTest.text;
import static com.zenbefen.android.factory.live.LiveTest.waitFor;
import static com.zenbefen.android.factory.live.LiveTest.waitForProgrammes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zenbefen.android.factory.LiveInteractiveActivity;
import com.zenbefen.android.factory.LiveVideoInteractiveActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.LiveInteractiveMessageBean;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;
import com.zenbefen.android.factory.variable.Variable;

import contentserver.Store;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/**
 * The interactive live screens (module "interact"): a channel with its topic, programmes and chat
 * room, where a member sends text and recorded voice messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveInteractiveTest.Microphone.class)
public class LiveInteractiveTest {

	/** The microphone: what a recorder records reaches its output file when it stops. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * The bytes every stopped recording contains; chatSendsARecordedVoiceMessage compares what
		 * the sent message's audio URL serves against this exact array.
		 */
		static final byte[] SOUND = {1, 2, 3, 4, 5};

		@Implementation
		@Override
		protected void stop() {
			// Runs ShadowMediaRecorder's own stop first, then fills the file at the output path
			// the app set; Files.write with no options creates the file or truncates any content
			// already there.
			super.stop();
			try {
				Files.write(new File(getOutputPath()).toPath(), SOUND);
			} catch (java.io.IOException e) {
				// stop() declares no checked exception, so an I/O failure is rethrown unchecked
				// and fails the test at the stop call.
				throw new java.io.UncheckedIOException(e);
			}
		}
	}

	/**
	 * Each test gets its own LiveTest, which supplies the store, channel seeding, stream URLs and
	 * playback checks; its setUp must run before anything is seeded.
	 */
	private final LiveTest live = new LiveTest();

	@Before
	public void setUp() throws Exception {
		// Prepares the LiveTest instance before each test; seedTopic, openChat and last() all use
		// its store.
		live.setUp();
	}

	@After
	public void logOut() {
		// The login fields are static, so a token set by one test would otherwise still be there
		// for the next.
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_ID = "";
	}

	/** An audio or video channel of the first group with a topic whose chat room has one message. */
	void seedTopic(String id, String name, String audioOnly) {
		// audioOnly is passed through as given: the tests seed "1" for a row that opens
		// LiveInteractiveActivity and "0" for one that opens LiveVideoInteractiveActivity.
		live.seedChannel(id, name, audioOnly);
		JsonObject t = new JsonObject();
		t.addProperty("channel_id", id);
		// The topic and the message share chatroom_id 5, which places the seeded message in this
		// topic's room; pullingAnEmptyChatRoomKeepsTheChatGoing moves the message to room 0 to
		// empty it.
		t.addProperty("chatroom_id", "5");
		t.addProperty("title", "话题：" + name);
		t.addProperty("brief", "欢迎参与");
		live.store.add("live_topics", t);
		JsonObject m = new JsonObject();
		m.addProperty("chatroom_id", "5");
		m.addProperty("send_uid", "2");
		m.addProperty("send_uname", "听众");
		m.addProperty("send_time", "1796860800");
		m.addProperty("message", "大家好");
		live.store.add("live_messages", m);
	}

	/** Opens the channel from the interact module's list, on its chat page. */
	Activity openChat(String id, String name) throws Exception {
		// Goes through the module list rather than building the activity directly, so the intent
		// carries whatever extras the list row puts in it.
		Activity main = open("interact");
		Intent intent = clickRow(main, name);
		assertEquals(LiveInteractiveActivity.class.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(LiveInteractiveActivity.class, intent).setup().get();
		waitFor(() -> find(a, text("话题：" + name)) != null);
		// the topic and the channel come in two requests, in either order
		waitFor(() -> name.equals(LiveTest.text(a, R.id.header_title)));
		assertEquals(name, LiveTest.text(a, R.id.header_title));
		// Checks that the channel's stream is playing before leaving for the chat page.
		live.assertPlays(live.stream(id));
		// The seeded message only shows after chat_room is clicked; the method returns with it on
		// screen.
		a.findViewById(R.id.chat_room).performClick();
		waitFor(() -> find(a, text("大家好")) != null);
		return a;
	}

	void send(Activity a, String text) throws InterruptedException {
		((EditText) a.findViewById(R.id.input)).setText(text);
		a.findViewById(R.id.send_btn).performClick();
	}

	@Test
	public void chatListsTheRoomAndShowsASentText() throws Exception {
		seedTopic("6", "城市之声", "1");
		Activity a = openChat("6", "城市之声");
		// Login is set after the screen opened logged out, so what counts is the token at the
		// moment send is clicked.
		Variable.SETTING_USER_TOKEN = "token-reader-1";
		Variable.SETTING_USER_ID = "1";
		send(a, "我也堵在路上");
		waitFor(() -> find(a, mine("我也堵在路上")) != null);
		assertNotNull(find(a, mine("我也堵在路上")));
		// The input box is empty once the sent message is shown.
		assertEquals("", LiveTest.text(a, R.id.input));
		// The stored message carries send_uid 1, the SETTING_USER_ID set above.
		assertEquals("1", Store.str(last(), "send_uid"));
	}

	@Test
	public void chatSendsARecordedVoiceMessage() throws Exception {
		seedTopic("6", "城市之声", "1");
		Activity a = openChat("6", "城市之声");
		Variable.SETTING_USER_TOKEN = "token-reader-1";
		Variable.SETTING_USER_ID = "1";
		// Switches the input to recording mode; record_btn has to be visible before the touch is
		// sent to it.
		a.findViewById(R.id.record_img_layout).performClick();
		View record = a.findViewById(R.id.record_btn);
		assertEquals(View.VISIBLE, record.getVisibility());
		// Press and hold: DOWN at (5,5) inside the button, three seconds of main-looper time, then
		// UP at the same point.
		record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		// A finished recording shows audio_selected until it is sent.
		assertEquals(View.VISIBLE, a.findViewById(R.id.audio_selected).getVisibility());

		// An empty text with a recording pending sends the voice message, unlike the blank text
		// refused in chatSendsNothingWithoutLoginOrContent.
		send(a, "");
		waitFor(() -> find(a, v -> v.getId() == R.id.item_right_audio_layout) != null);
		View voice = find(a, v -> v.getId() == R.id.item_right_audio_layout);
		// the message shown plays what was recorded
		try (InputStream in = new URL(((LiveInteractiveMessageBean) voice.getTag()).getAudio_url()).openStream()) {
			assertArrayEquals(Microphone.SOUND, in.readAllBytes());
		}
		// Sending hides the pending-recording marker again.
		assertEquals(View.GONE, a.findViewById(R.id.audio_selected).getVisibility());
	}

	@Test
	public void chatSendsNothingWithoutLoginOrContent() throws Exception {
		seedTopic("6", "城市之声", "1");
		Activity a = openChat("6", "城市之声");
		// Counted before any send so the end can show that neither attempt reached the store.
		int before = live.store.list("live_messages").size();
		send(a, "你好");
		// Runs posted work so the toast and the login activity start are recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Without a token the app shows a toast and starts an activity whose class name ends in
		// LoginActivity.
		assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));

		Variable.SETTING_USER_TOKEN = "token-reader-1";
		// With a token set, a lone space is refused like empty content.
		send(a, " ");
		waitFor(() -> "发送内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
		// The store holds as many messages as before both attempts.
		assertEquals(before, live.store.list("live_messages").size());
	}

	@Test
	public void pullingAnEmptyChatRoomKeepsTheChatGoing() throws Exception {
		seedTopic("6", "城市之声", "1");
		// a topic with its picture, as the real ones have, whose room has no message yet
		live.store.find("live_topics", "channel_id", "6").add("indexpic_url", new JsonObject());
		// Moving the only message to room 0 leaves room 5 empty on the first load; the same object
		// is kept so it can be moved back.
		JsonObject first = live.store.find("live_messages", "message", "大家好");
		first.addProperty("chatroom_id", "0");
		// Built directly rather than through openChat, because openChat waits for 大家好, which this
		// empty room does not have yet.
		Activity a = Robolectric.buildActivity(LiveInteractiveActivity.class, clickRow(open("interact"), "城市之声")).setup().get();
		waitFor(() -> find(a, text("话题：城市之声")) != null);
		a.findViewById(R.id.chat_room).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The match must also be an instance of the imported XListView for this cast to hold.
		XListView chat = (XListView) find(a, v -> v instanceof com.zenbefen.android.factory.live.views.XListView);
		// The loading overlay sits beside the list in the same parent; waiting for it to go means
		// the first, empty load has finished before the pull.
		View loading = ((View) chat.getParent()).findViewById(R.id.request_layout);
		waitFor(() -> loading.getVisibility() == View.GONE);

		// The pull is sent while the room is still empty.
		pull(chat);
		// the room's first message still shows on the next refresh
		first.addProperty("chatroom_id", "5");
		waitFor(() -> find(a, text("大家好")) != null);
		assertNotNull(find(a, text("大家好")));
	}

	@Test
	public void theScreenRebuiltAfterARotationShowsTheTopicAndOpensTheShowList() throws Exception {
		seedTopic("6", "城市之声", "1");
		// Kept as a controller so the same activity can be recreated, as a configuration change
		// would.
		ActivityController<LiveInteractiveActivity> c = Robolectric.buildActivity(LiveInteractiveActivity.class, clickRow(open("interact"), "城市之声")).setup();
		waitFor(() -> find(c.get(), text("话题：城市之声")) != null);
		// recreate() replaces the activity, so c.get() afterwards returns the new instance and the
		// first one is no longer checked.
		c.recreate();
		Activity a = c.get();
		waitFor(() -> find(a, text("话题：城市之声")) != null);
		a.findViewById(R.id.show_list).performClick();
		// Passes only if the programme list loads in the rebuilt screen.
		waitForProgrammes(a);
	}

	@Test
	public void videoInteractivePlaysTheChannelAndSwitchesProgramme() throws Exception {
		seedTopic("14", "城市电视", "0");
		Activity main = open("interact");
		Intent intent = clickRow(main, "城市电视");
		// The "0" passed as audioOnly routes this row to the video screen.
		assertEquals(LiveVideoInteractiveActivity.class.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(LiveVideoInteractiveActivity.class, intent).setup().get();
		MyVideoView video = (MyVideoView) find(a, v -> v instanceof MyVideoView);
		// The video view is first given the channel's plain stream path.
		waitFor(() -> live.stream("14").equals(shadowOf(video).getVideoPath()));
		assertEquals(live.stream("14"), shadowOf(video).getVideoPath());

		waitFor(() -> find(a, text("话题：城市电视")) != null);
		a.findViewById(R.id.show_list).performClick();
		XListView programmes = waitForProgrammes(a);
		// Clicks list position 2 with no view; the video path then becomes the stream URL with a
		// starttime parameter appended.
		programmes.performItemClick(null, 2, 0);
		assertTrue(shadowOf(video).getVideoPath().startsWith(live.stream("14") + "?starttime="));
	}

	/** Pulls the list down past its refresh header and lets go. */
	private static void pull(XListView list) {
		// One DOWN at y 100, twenty MOVEs from 120 to 500 in steps of 20, then UP at 500: a
		// 400-pixel drag, all stamped with the same time.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 500; y += 20) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	/** A message of the member's own, shown on the right. */
	static java.util.function.Predicate<View> mine(String s) {
		// A match needs both the right-hand message item id and the given text.
		return v -> v.getId() == R.id.item_right_message && text(s).test(v);
	}

	private JsonObject last() {
		// Takes the final stored message, which the send test treats as the one it just sent; an
		// empty list would make get(-1) throw.
		List<JsonObject> all = live.store.list("live_messages");
		assertNotNull(all);
		return all.get(all.size() - 1);
	}
}
