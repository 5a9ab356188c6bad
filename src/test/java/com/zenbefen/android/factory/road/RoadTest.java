/*
 * Drives the road module through the real screens against a content server whose store is reset
 * before every test. The tests seed reports of sort 5 with chosen ages, open the module from the
 * app start, and read state back from the view tree: report contents come from adapter items,
 * texts only from visible views, and markers are ImageView children of the map. Taps climb from a
 * shown text to the nearest clickable ancestor and then drain the main looper. Screens that open
 * other screens are followed through AppStart.nextStarted and rebuilt with Robolectric from the
 * captured intent.
 */
package com.zenbefen.android.factory.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.RoadDetailsActivity;
import com.zenbefen.android.factory.bean.RoadBean;

import contentserver.ContentServer;
import contentserver.Store;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The road module: reports by sort in lists and on the map, and a report's detail. */
@RunWith(RobolectricTestRunner.class)
public class RoadTest {

	/**
	 * FRESH and EXPIRED are added by the tests themselves; BEIJING and GULOU are never added here,
	 * so they must come from what store.reset() leaves in the store.
	 */
	private static final String FRESH = "正源街刚刚发生拥堵";
	private static final String BEIJING = "北京路与正源街路口车多，通行缓慢";
	private static final String GULOU = "鼓楼周边早高峰排队约一公里";
	private static final String EXPIRED = "丽景街车辆故障已拖离";

	private Store store;

	@Before
	public void setUp() throws Exception {
		store = ContentServer.start().store();
		// Resetting before each test keeps the reports one test adds out of the next test's lists
		// and map.
		store.reset();
	}

	@Test
	public void listShowsASortsReportsLatestFirstAndGreysThoseNoLongerInEffect() throws Exception {
		// update_time is stored in epoch seconds, so the clock's milliseconds are divided by 1000.
		long now = System.currentTimeMillis() / 1000;
		// FRESH is 60 s old and EXPIRED 7200 s old. With effect_time 60 minutes, FRESH is still
		// inside its hour, while EXPIRED ended 3600 s ago.
		store.add("roads", report(FRESH, now - 60));
		store.add("roads", report(EXPIRED, now - 2 * 3600));

		Activity a = AppStart.openModule("road");
		waitFor(() -> reports(a).contains(BEIJING));
		assertTrue(texts(a).containsAll(List.of("拥堵", "事故", "施工", "管制", "其他")));
		// The first sort's page holds only the two stored reports, because the sort-5 reports
		// added above are not loaded until their sort is tapped.
		assertEquals(List.of(BEIJING, GULOU), reports(a));

		tap(a, "其他");
		// FRESH comes before EXPIRED because its update_time is newer, which is the latest-first
		// order.
		waitFor(() -> reports(a).contains(FRESH));
		// the sort's page follows the first one's in the pager
		assertEquals(List.of(BEIJING, GULOU, FRESH, EXPIRED), reports(a));
		assertEquals(Color.BLACK, text(a, FRESH).getCurrentTextColor());
		// Only the report past its effect window is drawn in the grey 0xff999999; the one still in
		// effect stays black.
		assertEquals(0xff999999, text(a, EXPIRED).getCurrentTextColor());
	}

	@Test
	public void aReportOpensItsDetailWithItsPlaceOnTheMap() throws Exception {
		Activity a = AppStart.openModule("road");
		waitFor(() -> texts(a).contains(BEIJING));
		tap(a, BEIJING);
		// The detail screen is not started by Robolectric on its own, so it is built from the
		// class named in the captured intent.
		Activity detail = start(AppStart.nextStarted(a));
		// Draining the main looper runs the work the detail screen posted during setup before its
		// texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(detail).containsAll(List.of(BEIJING, "拥堵", "北京路正源街口")));
		// markers counts only the ImageView children of the map, so this checks that at least one
		// was drawn for the report's place.
		assertTrue(markers(detail.findViewById(R.id.road_bmapsView)) > 0);

		tap(detail, "打开实时路况");
		assertTrue(texts(detail).contains("关闭实时路况"));
		assertTrue(detail.findViewById(R.id.now_road_layout).isShown());
	}

	@Test
	public void theMapShowsTheSortsReportsAndAMarkerLeadsToItsDetail() throws Exception {
		Activity a = AppStart.openModule("road");
		waitFor(() -> texts(a).contains(BEIJING));
		MapView map = a.findViewById(R.id.road_map_style_wbv);
		// the switch the fragment puts beside its list-and-map container
		((ViewGroup) map.getParent().getParent().getParent()).getChildAt(1).performClick();
		waitFor(map::isShown);
		// Two markers match the two reports the first sort's list showed.
		assertEquals(2, markers(map));

		// the category bar redraws the markers for that sort
		tap(a, "施工");
		waitFor(() -> markers(map) == 1);
		// With exactly one marker left, child 0 is that marker; clicking it shows its
		// time-and-content text inside the map.
		map.getChildAt(0).performClick();
		// The expected time is formatted the same way the text shows it: the epoch seconds
		// 1797100000 times 1000, formatted as HH:mm in the JVM's default zone. The text is that
		// time, two spaces, then the content.
		String time = new SimpleDateFormat("HH:mm").format(1797100000L * 1000);
		waitFor(() -> texts(map).contains(time + "  西门至新华街路段夜间施工，请绕行"));
		tap(a, time + "  西门至新华街路段夜间施工，请绕行");
		Intent intent = AppStart.nextStarted(a);
		assertEquals(RoadDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The detail intent carries the report as a serialized RoadBean under "data" inside the
		// "extra" bundle.
		RoadBean bean = (RoadBean) intent.getBundleExtra("extra").getSerializable("data");
		assertEquals("西门", bean.getAddress());
	}

	@Test
	public void aReportNamedByIdIsFetchedAndAnUnknownOneShowsTheFailure() throws Exception {
		// The app is launched first, and the two detail screens are then built directly by
		// openDetail rather than reached through the module.
		AppStart.launch();
		Activity found = openDetail("3");
		waitFor(() -> texts(found).contains("南门两车剐蹭，占用一条车道"));
		assertTrue(texts(found).contains("事故"));

		// No report with id 99 is expected in the store, so the fetch fails and the failure layout
		// must become visible.
		Activity missing = openDetail("99");
		waitFor(() -> missing.findViewById(R.id.loading_failure_layout).isShown());
	}

	/** A report of the sort 其他 (5), in effect for an hour from its time. */
	private static JsonObject report(String content, long seconds) {
		JsonObject o = new JsonObject();
		o.addProperty("sort_id", "5");
		o.addProperty("content", content);
		o.addProperty("baidu_latitude", "38.49");
		o.addProperty("baidu_longitude", "106.24");
		o.addProperty("effect_time", "60");
		o.addProperty("update_time", String.valueOf(seconds));
		return o;
	}

	/** The contents of the reports that the screen's lists hold, page by page. */
	private static List<String> reports(Activity a) {
		List<String> out = new ArrayList<>();
		collectReports(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collectReports(View view, List<String> out) {
		// The walk stops at an AdapterView and reads its adapter items instead of its child views,
		// so rows scrolled off screen still count. Pages appear in view-tree order.
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			// An AdapterView without an adapter yet adds nothing, because the null check ends the
			// loop.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Items that are not RoadBean, such as header or footer entries, are skipped.
				if (adapter.getItem(i) instanceof RoadBean) {
					out.add(((RoadBean) adapter.getItem(i)).getContent());
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectReports(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static Activity openDetail(String id) {
		Bundle extra = new Bundle();
		extra.putString("sign", "road");
		extra.putString("id", id);
		// The id travels in an "extra" bundle with sign "road", the same bundle shape the app's
		// own start intents carry.
		return Robolectric.buildActivity(RoadDetailsActivity.class, new Intent().putExtra("extra", extra)).setup().get();
	}

	private static Activity start(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	private static int markers(MapView map) {
		int n = 0;
		for (int i = 0; i < map.getChildCount(); i++) {
			// Only direct ImageView children are counted; nested views inside the map are ignored.
			n += map.getChildAt(i) instanceof ImageView ? 1 : 0;
		}
		return n;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// AppStart.waitFor gets 300 and a 100 ms step here, larger than the 150 the search and
		// share tests pass.
		AppStart.waitFor(300, Duration.ofMillis(100), condition);
	}

	private static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		for (TextView t : shown(root, new ArrayList<>())) {
			out.add(t.getText().toString());
		}
		return out;
	}

	private static TextView text(Activity a, String text) {
		for (TextView t : shown(a.getWindow().getDecorView(), new ArrayList<>())) {
			// The first visible TextView in tree order with exactly this text wins, so a duplicate
			// text deeper in the tree is never returned.
			if (text.contentEquals(t.getText())) {
				return t;
			}
		}
		// Failing with AssertionError makes a missing text a test failure rather than a null
		// dereference later.
		throw new AssertionError("no text: " + text);
	}

	/** Clicks the nearest view that listens for clicks around the shown text. */
	private static void tap(Activity a, String text) {
		View v = text(a, text);
		// The climb ends at the topmost View, because that view's parent is not a View; if no
		// ancestor listens, that top view is clicked.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		// Idling the main looper lets the click's posted work, such as page switches or started
		// intents, finish before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<TextView> shown(View view, List<TextView> out) {
		// A view that is not VISIBLE hides its whole subtree, because its children are never
		// visited.
		if (view.getVisibility() == View.VISIBLE) {
			// Empty TextViews are left out so placeholder labels do not appear in texts().
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.add((TextView) view);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					shown(((ViewGroup) view).getChildAt(i), out);
				}
			}
		}
		return out;
	}
}
