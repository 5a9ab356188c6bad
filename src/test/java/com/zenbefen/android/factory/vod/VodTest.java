package com.zenbefen.android.factory.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.VodAudioDetailsActivity;
import com.zenbefen.android.factory.VodChatDetailActivity;
import com.zenbefen.android.factory.VodDetailsActivity;
import com.zenbefen.android.factory.VodPlayDetailInfoActivity;
import com.zenbefen.android.factory.VodShowDetailInfoActivity;
import com.zenbefen.android.factory.bean.VodDetailBean;
import com.zenbefen.android.factory.main.MainTabActivity;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.MyVideoView;

import contentserver.ContentServer;
import contentserver.Store;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The on-demand modules, one per list style, each opened from the main screen, and the detail
 * screens they lead to: a column's programmes, a programme playing with its past episodes or its
 * comments, and an audio column playing through the audio service.
 */
@RunWith(RobolectricTestRunner.class)
public class VodTest {

	private Store store;
	private String base;
	private Application app;

	@Before
	public void setUp() throws Exception {
		ContentServer server = ContentServer.start();
		store = server.store();
		store.reset();
		base = server.base();
		app = RuntimeEnvironment.getApplication();
		// networks named as a phone names them (Util.isWifiActive reads the names)
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	@Test
	public void typeOneGridOpensAColumnWhoseProgrammePlaysWithItsPastEpisodes() throws Exception {
		Activity module = open("vod");
		waitFor(() -> tapper(module, "更新至2026-12-08") != null && tapper(module, "纪录片") != null);
		VodDetailsActivity column = start(tap(module, "城市故事"), VodDetailsActivity.class);
		waitFor(() -> tapper(column, "老街的早晨") != null && tapper(column, "城市故事") != null);

		VodPlayDetailInfoActivity detail = start(tap(column, "夜市烟火"), VodPlayDetailInfoActivity.class);
		// two rates: the first one's stream plays
		waitFor(() -> base.concat("vod/stream/3_sd.m3u8").equals(playing(detail)));
		waitFor(() -> tapper(detail, "城墙下的手艺人") != null && tapper(detail, "往期回顾") != null
				&& tapper(detail, "老街的早晨") != null);
		tap(detail, "老街的早晨");
		waitFor(() -> base.concat("vod/video/1.mp4").equals(playing(detail)));
	}

	@Test
	public void typeTwoSubColumnOpensAnAudioColumnThatPlaysThroughTheService() throws Exception {
		Activity module = open("vod2");
		waitFor(() -> tapper(module, "人文纪录") != null && tapper(module, "评书连播") != null);
		assertNull("the loading overlay is gone", find(module, v -> v.getId() == R.id.request_layout));
		VodAudioDetailsActivity audio = start(tap(module, "评书连播"), VodAudioDetailsActivity.class);
		// the column's description and its programme list come in two separate replies
		waitFor(() -> tapper(audio, "评书·第一回") != null && tapper(audio, "每天一回的评书。") != null);
		assertNotNull(tapper(audio, "12-02"));
		assertNotNull("duration as mm:ss", tapper(audio, "02:05"));
		ImageView play = audio.findViewById(R.id.footer_left_btn);
		play.performClick();
		assertEquals("请选择要播放的节目", ShadowToast.getTextOfLatestToast());

		tap(audio, "评书·第一回");
		shadowOf(Looper.getMainLooper()).idle();
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(AudioService.class.getName(), sent.getComponent().getClassName());
		assertEquals("play", sent.getStringExtra("state"));
		assertEquals(base + "vod/video/9.mp3", sent.getStringExtra("url"));
		assertEquals("正在播放：评书·第一回 2026-12-02", ((TextView) audio.findViewById(R.id.vod_bc_program_name)).getText().toString());
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("pause", shadowOf(app).getNextStartedService().getStringExtra("state"));
	}

	@Test
	public void typeThreeRowsShowSubColumnsThatOpenTheirProgrammes() throws Exception {
		Activity module = open("vod3");
		waitFor(() -> tapper(module, "自然纪录") != null && tapper(module, "更新至2026-11-20") != null);
		VodDetailsActivity column = start(tap(module, "人文纪录"), VodDetailsActivity.class);
		waitFor(() -> tapper(column, "贺兰山岩画") != null);
	}

	@Test
	public void typeFourRecommendsColumnsAndListsAllColumnsWithTheirSubColumns() throws Exception {
		Activity module = open("vod4");
		waitFor(() -> tapper(module, "最新更新：12月08日") != null && tapper(module, "午间音乐") != null);
		assertEquals(VodAudioDetailsActivity.class.getName(), tap(module, "午间音乐").getComponent().getClassName());

		((ViewPager) find(module, v -> v instanceof ViewPager)).setCurrentItem(1);
		// once its sub-columns are in, a tap on a column shows them under it
		Predicate<View> documentaries = v -> v instanceof TextView && "纪录片".equals(((TextView) v).getText().toString());
		waitFor(() -> find(module, documentaries) != null
				&& ((AdapterView<?>) row(find(module, documentaries)).findViewById(R.id.item_grid)).getAdapter() != null);
		tap(module, "纪录片");
		waitFor(() -> tapper(module, "自然纪录") != null);
		Intent intent = tap(module, "自然纪录");
		assertEquals(VodDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("6", intent.getBundleExtra("extra").getString("id"));
	}

	@Test
	public void typeFiveTabsListEachColumnsSubColumns() throws Exception {
		Activity module = open("vod5");
		waitFor(() -> tapper(module, "纪录片") != null);
		((ViewPager) find(module, v -> v instanceof ViewPager)).setCurrentItem(3);
		waitFor(() -> tapper(module, "人文纪录") != null && tapper(module, "自然纪录") != null);
		Intent intent = tap(module, "自然纪录");
		assertEquals(VodDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("6", intent.getBundleExtra("extra").getString("id"));
	}

	@Test
	public void typeSixPlaysLiveAndOpensAColumnWhoseProgrammeShowsItsComments() throws Exception {
		Activity module = open("vod6");
		waitFor(() -> (base + "live/stream/1.m3u8").equals(playing(module)));
		Predicate<View> list = v -> v.getId() == R.id.list_view && ((AdapterView<?>) v).getAdapter() != null;
		waitFor(() -> find(module, list) != null);
		// the first row's left cell: the first column (the list's own two headers come first)
		AdapterView<?> grid = (AdapterView<?>) find(module, list);
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.item_left_layout).performClick();
		VodShowDetailInfoActivity column = start(AppStart.nextStarted(module), VodShowDetailInfoActivity.class);
		waitFor(() -> tapper(column, "2026-12-08") != null && tapper(column, "35") != null
				&& tapper(column, "城市故事") != null);

		store.add("comments", comment("3", "画面真好看"));
		ActivityController<VodChatDetailActivity> chat = Robolectric.buildActivity(VodChatDetailActivity.class, tap(column, "2026-12-08")).setup();
		waitFor(() -> tapper(chat.get(), "画面真好看") != null);
		assertEquals(base + "vod/video/3.mp4", playing(chat.get()));
		assertTrue(tapper(chat.get(), "夜市烟火") != null && tapper(chat.get(), "来源：银川广播电视台") != null);
		// a comment posted meanwhile shows when the screen comes back
		store.add("comments", comment("3", "想去逛逛"));
		chat.pause().resume();
		waitFor(() -> tapper(chat.get(), "想去逛逛") != null);
		chat.get().findViewById(R.id.vod_comment_btn).performClick();
		Intent write = AppStart.nextStarted(chat.get());
		assertEquals("3", write.getBundleExtra("extra").getString("cmid"));
		assertEquals("3", write.getBundleExtra("extra").getString("content_id"));
	}

	@Test
	public void parserKeepsTheAspectOrFallsBackAndDropsAMalformedList() {
		List<VodDetailBean> list = VodJsonParse.getVodDetailList("[{\"id\":\"1\",\"video\":{\"aspect\":\"16:9\"}},"
				+ "{\"id\":\"2\",\"video\":{\"aspect\":\"0:9\"}},{\"id\":\"3\",\"video\":{\"dir\":\"v\"}}]");
		assertEquals(16, list.get(0).getRatioWidth());
		assertEquals(9, list.get(0).getRatioHeight());
		assertEquals(4, list.get(1).getRatioWidth());
		assertEquals(9, list.get(1).getRatioHeight());
		assertEquals(4, list.get(2).getRatioWidth());
		assertEquals(3, list.get(2).getRatioHeight());
		assertTrue(VodJsonParse.getVodDetailList("{\"error\":\"x\"}").isEmpty());
		assertTrue(VodJsonParse.getVodList("[{\"id\":\"1\"},2]").isEmpty());
	}

	private JsonObject comment(String programme, String text) {
		JsonObject c = new JsonObject();
		c.addProperty("content_id", programme);
		c.addProperty("app_uniqueid", "vod");
		c.addProperty("content", text);
		c.addProperty("user_name", "reader");
		c.addProperty("pub_time", Store.now());
		c.addProperty("state", "1");
		return c;
	}

	/** Opens the module from the main screen, after the tab screen's own delayed switch to its first tab. */
	private static Activity open(String sign) throws Exception {
		Activity a = AppStart.openModule(sign);
		if (a instanceof MainTabActivity) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			a.sendBroadcast(new Intent("com.zenbefen.android.app.gotoChild").putExtra("sign", sign));
		}
		return a;
	}

	private static <T extends Activity> T start(Intent intent, Class<T> cls) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The address the screen's video view plays, or null. */
	private static String playing(Activity a) {
		View video = find(a.getWindow().getDecorView(), v -> v instanceof MyVideoView);
		return video == null ? null : shadowOf((MyVideoView) video).getVideoPath();
	}

	/** Taps the text as a user would and returns what that starts. */
	private static Intent tap(Activity a, String text) throws InterruptedException {
		Runnable t = tapper(a, text);
		assertNotNull("nothing shows " + text, t);
		t.run();
		return AppStart.nextStarted(a);
	}

	private static Runnable tapper(Activity a, String text) {
		return tapper(a.getWindow().getDecorView(), text);
	}

	/**
	 * A tap on the shown text: on its nearest clickable view, else as its list's item click; a list's
	 * rows that are not laid out are made by its adapter. Null when nothing shows the text, so it
	 * also tells whether the screen shows it.
	 */
	private static Runnable tapper(View root, String text) {
		View v = find(root, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString()));
		while (v != null && !v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (v != null) {
			View hit = v;
			return hit.hasOnClickListeners() ? hit::performClick : hit.getParent() instanceof AdapterView ? () -> {
				AdapterView<?> list = (AdapterView<?>) hit.getParent();
				list.performItemClick(hit, list.getPositionForView(hit), 0);
			} : () -> {
				throw new AssertionError("nothing to tap at " + text);
			};
		}
		List<View> lists = new java.util.ArrayList<>();
		collect(root, l -> l instanceof AdapterView && ((AdapterView<?>) l).getAdapter() != null, lists);
		for (View l : lists) {
			AdapterView<?> list = (AdapterView<?>) l;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (row.getParent() != null) {
					continue;
				}
				Runnable inRow = tapper(row, text);
				if (inRow != null) {
					int pos = i;
					return find(row, t -> t.hasOnClickListeners() || t instanceof AdapterView) != null ? inRow
							: () -> list.performItemClick(row, pos, 0);
				}
			}
		}
		return null;
	}

	/** The list row that holds the view. */
	private static View row(View v) {
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The first shown view under the root that matches. */
	private static View find(View v, Predicate<View> p) {
		List<View> out = new java.util.ArrayList<>();
		collect(v, p, out);
		return out.isEmpty() ? null : out.get(0);
	}

	private static View find(Activity a, Predicate<View> p) {
		return find(a.getWindow().getDecorView(), p);
	}

	private static void collect(View v, Predicate<View> p, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (p.test(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), p, out);
			}
		}
	}

	/** Runs the main looper (and its delayed posts) until the condition holds; fails after ~10 s. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppStart.waitFor(300, Duration.ofMillis(100), condition);
	}
}
