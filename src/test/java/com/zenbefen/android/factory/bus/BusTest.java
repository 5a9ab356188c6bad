/*
 * Exercises the bus module's near, line, station and transfer pages against the local content
 * server's seeded stations and lines. Each test opens the module with a reset store, types or
 * taps, waits for the asynchronous answers, and follows started intents into the result screens
 * built by next. The list helpers read adapters rather than drawn rows, skipping entries that are
 * not names or TagBeans, and treat adapter position 2 as the first data row. The location system
 * property and the network state are changed inside single tests and restored afterwards.
 */
package com.zenbefen.android.factory.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.BusLineResultActivity;
import com.zenbefen.android.factory.BusStationResultActivity;
import com.zenbefen.android.factory.BusTransferResultActivity;
import com.zenbefen.android.factory.BusTransferResultDetailActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.TagBean;

import contentserver.ContentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bus module: nearby stations, line, station and transfer searches and their result screens. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

	@Before
	public void setUp() throws Exception {
		ContentServer.start().store().reset();
	}

	@After
	public void tearDown() {
		// This clears the latitude that noStationNearbyShowsTheRetryButton sets, even if that test
		// fails partway.
		System.clearProperty("location.latitude");
	}

	@Test
	public void nearbyStationsComeFromTheLocation() throws Exception {
		Activity bus = AppStart.openModule("bus");
		ListView near = bus.findViewById(R.id.list_view);
		// The default location gives exactly these four nearby stations.
		waitFor(() -> items(near).size() == 4);
		assertEquals(Arrays.asList("鼓楼", "鼓楼北", "新华街", "南门"), items(near));

		// tapRow only finds rows that are laid out, so the name must be on screen.
		tapRow(near, "鼓楼北");
		Activity station = next(bus, BusStationResultActivity.class);
		assertEquals(Arrays.asList("5路"), lineNames(station));
	}

	@Test
	public void lineIsSuggestedAndShownBothWaysWithArrivals() throws Exception {
		Activity bus = AppStart.openModule("bus");
		((EditText) bus.findViewById(R.id.bus_line_input)).setText("1");
		ListView suggestions = bus.findViewById(R.id.bus_line_suggestion_list);
		waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("1路"), items(suggestions));
		suggestions.performItemClick(null, 0, 0);

		Activity line = next(bus, BusLineResultActivity.class);
		RadioGroup tabs = line.findViewById(R.id.bus_tag_group);
		assertEquals("开往  人民广场", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("开往  火车站", ((TextView) tabs.getChildAt(1)).getText().toString());
		ListView way = pageList(line, 0);
		assertEquals(Arrays.asList("火车站", "西门", "新华街", "鼓楼", "东门", "人民广场"), items(way));

		// The list carries two header positions before its data, so 2 + 3 is the fourth station,
		// 鼓楼. The arrival texts name 西门 and 火车站, at list places 1 and 0, which are two and three
		// stops before it.
		way.performItemClick(null, 2 + 3, 0);
		TextView first = line.findViewById(R.id.realtime_text1);
		waitFor(() -> first.getText().length() > 0);
		assertEquals("车辆 到达 西门 距离本站 2站", first.getText().toString());
		assertEquals("车辆 到达 火车站 距离本站 3站", text(line, R.id.realtime_text2));

		// The second tab shows the other direction, whose list starts from the opposite terminus.
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("人民广场", items(pageList(line, 1)).get(0));
	}

	@Test
	public void stationIsSuggestedAndListsItsLines() throws Exception {
		Activity bus = AppStart.openModule("bus");
		// This button switches the module to its station page, and idling lets the switch happen.
		bus.findViewById(R.id.bus_near_station_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditText input = bus.findViewById(R.id.bus_station_input);
		input.setText("鼓");
		ListView suggestions = bus.findViewById(R.id.bus_station_suggestion_list);
		waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("鼓楼", "鼓楼北"), items(suggestions));

		input.setText("鼓楼");
		bus.findViewById(R.id.bus_station_query_btn).performClick();
		Activity station = next(bus, BusStationResultActivity.class);
		assertEquals(Arrays.asList("1路", "2路"), lineNames(station));

		// The line screen is not built here; only the started intent's class and the stop string
		// in its bundle are checked.
		tapRow(station.findViewById(R.id.list_view), "2路");
		Intent line = AppStart.nextStarted(station);
		assertEquals(BusLineResultActivity.class.getName(), line.getComponent().getClassName());
		assertTrue(line.getBundleExtra("extra").getString("data").contains("银川大学,北京路,鼓楼,南门"));
	}

	@Test
	public void transferPlansAndOnePlansSteps() throws Exception {
		Activity bus = openTransferPage();
		EditText start = bus.findViewById(R.id.bus_transfer_start_input);
		// The start field is focused before typing, and the picked suggestion is then expected in
		// it.
		start.requestFocus();
		start.setText("火车");
		ListView suggestions = bus.findViewById(R.id.bus_transfer_suggestion_list);
		waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
		suggestions.performItemClick(null, 0, 0);
		assertEquals("火车站", start.getText().toString());
		((EditText) bus.findViewById(R.id.bus_transfer_end_input)).setText("体育馆");
		bus.findViewById(R.id.bus_transfer_query_btn).performClick();

		Activity plans = next(bus, BusTransferResultActivity.class);
		assertEquals("火车站——体育馆", text(plans, R.id.bus_transfer_name));
		ListView list = plans.findViewById(R.id.list_view);
		// Six stops is the sum of the legs shown below, 3 + 1 + 2, over two transfers.
		assertEquals("共有6站 换乘2次", text(list, R.id.bus_transfer_result_list_item_total_stations));
		// Position 2 is the first plan, past the two header positions.
		list.performItemClick(null, 2, 0);

		Activity steps = next(plans, BusTransferResultDetailActivity.class);
		assertEquals("火车站", text(steps, R.id.bus_transfer_details_first_station));
		assertEquals("坐 1路 (3站);", text(steps, R.id.bus_transfer_details_first_station_content));
		assertEquals("鼓楼", text(steps, R.id.bus_transfer_details_second_station));
		assertEquals("换乘 2路 (1站);", text(steps, R.id.bus_transfer_details_second_station_content));
		assertEquals("南门", text(steps, R.id.bus_transfer_details_third_station));
		assertEquals("换乘 3路 (2站);", text(steps, R.id.bus_transfer_details_third_station_content));
		assertEquals("体育馆", text(steps, R.id.bus_transfer_details_end_station));
		// Tapping the third station opens its station screen, which lists the two lines meeting
		// there.
		steps.findViewById(R.id.bus_transfer_details_third_station).performClick();
		assertEquals(Arrays.asList("2路", "3路"), lineNames(next(steps, BusStationResultActivity.class)));

		// Reversing queries again, so the swapped title is polled for.
		plans.findViewById(R.id.bus_transfer_reverse_btn).performClick();
		waitFor(() -> "体育馆——火车站".equals(text(plans, R.id.bus_transfer_name)));
	}

	@Test
	public void plansRideDirectlyOrWalkBetweenStops() throws Exception {
		Activity bus = openTransferPage();
		Activity direct = queryTransfer(bus, "火车站", "东门");
		ListView list = direct.findViewById(R.id.list_view);
		assertEquals("共有4站 直达", text(list, R.id.bus_transfer_result_list_item_total_stations));
		assertEquals("从 火车站 坐 1路 到 东门", text(list, R.id.bus_transfer_result_list_line1_text));

		Activity walk = queryTransfer(bus, "北门", "东门");
		ListView rows = walk.findViewById(R.id.list_view);
		// A five-line leg of one stop ends at 鼓楼北, and a walking step then reaches 鼓楼 to go on.
		assertEquals("从 北门 坐 5路 到 鼓楼北(1站)", text(rows, R.id.bus_transfer_result_list_line1_text));
		assertEquals("步行至 鼓楼", text(rows, R.id.bus_transfer_result_list_walk1_text));

		((EditText) bus.findViewById(R.id.bus_transfer_end_input)).setText("火星");
		waitFor(() -> "没有相关站点".equals(ShadowToast.getTextOfLatestToast()));
		bus.findViewById(R.id.bus_transfer_query_btn).performClick();
		waitFor(() -> "没有找到站点：火星".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyOrEqualFieldsAndUnknownNamesAreRefused() throws Exception {
		Activity bus = AppStart.openModule("bus");
		// The empty checks run before any request, so these toasts are asserted without waiting.
		bus.findViewById(R.id.bus_line_query_btn).performClick();
		assertEquals("线路名不可以为空", ShadowToast.getTextOfLatestToast());
		((EditText) bus.findViewById(R.id.bus_line_input)).setText("99路");
		waitFor(() -> "没有相关线路".equals(ShadowToast.getTextOfLatestToast()));
		bus.findViewById(R.id.bus_line_query_btn).performClick();
		waitFor(() -> "没有找到该线路".equals(ShadowToast.getTextOfLatestToast()));

		bus.findViewById(R.id.bus_near_transfer_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		bus.findViewById(R.id.bus_station_query_btn).performClick();
		assertEquals("站台名不可以为空", ShadowToast.getTextOfLatestToast());
		((EditText) bus.findViewById(R.id.bus_transfer_start_input)).setText("鼓楼");
		bus.findViewById(R.id.bus_transfer_query_btn).performClick();
		assertEquals("站点名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) bus.findViewById(R.id.bus_transfer_end_input)).setText("鼓楼");
		bus.findViewById(R.id.bus_transfer_query_btn).performClick();
		assertEquals("站点名不能一样", ShadowToast.getTextOfLatestToast());
		// None of the refused inputs may start an activity.
		assertEquals(null, shadowOf(bus).getNextStartedActivity());
	}

	@Test
	public void aQueryWithoutANetworkLeavesNoProgressShowing() throws Exception {
		Activity bus = AppStart.openModule("bus");
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The saved network info is put back in finally, so a failing assert cannot leave the
		// device offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			((EditText) bus.findViewById(R.id.bus_line_input)).setText("1路");
			bus.findViewById(R.id.bus_line_query_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
			Dialog d = ShadowDialog.getLatestDialog();
			// A progress dialog must either never have shown or have been dismissed.
			assertTrue(d == null || !d.isShowing());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	@Test
	public void noStationNearbyShowsTheRetryButton() throws Exception {
		// This latitude leaves the location with no seeded station nearby, so the retry layout
		// appears.
		System.setProperty("location.latitude", "39.9");
		Activity bus = AppStart.openModule("bus");
		waitFor(() -> "附近没有公交站点".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, bus.findViewById(R.id.bus_near_location_layout).getVisibility());

		// The property is cleared before the retry, so the retry sees the default location and
		// finds the four stations again.
		System.clearProperty("location.latitude");
		bus.findViewById(R.id.bus_near_location_btn).performClick();
		ListView near = bus.findViewById(R.id.list_view);
		waitFor(() -> items(near).size() == 4);
		assertEquals(View.GONE, bus.findViewById(R.id.bus_near_location_layout).getVisibility());
	}

	/** The module on its transfer page, reached by the near page's transfer button. */
	private static Activity openTransferPage() throws Exception {
		Activity bus = AppStart.openModule("bus");
		bus.findViewById(R.id.bus_near_transfer_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return bus;
	}

	private static Activity queryTransfer(Activity bus, String from, String to) throws Exception {
		((EditText) bus.findViewById(R.id.bus_transfer_start_input)).setText(from);
		((EditText) bus.findViewById(R.id.bus_transfer_end_input)).setText(to);
		bus.findViewById(R.id.bus_transfer_query_btn).performClick();
		return next(bus, BusTransferResultActivity.class);
	}

	/** Starts the activity that "from" starts next, which must be of the given class. */
	@SuppressWarnings("unchecked")
	private static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
		// Unlike Ui.next there is no null check, so a screen that starts nothing fails with an
		// exception here.
		Intent intent = AppStart.nextStarted(from);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity((Class<Activity>) expected, intent).setup().get();
		// Idling after setup lets the new screen's posted work finish before its lists and texts
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The list of the line screen's page for one direction. */
	private static ListView pageList(Activity line, int page) {
		ViewGroup pager = line.findViewById(R.id.pager);
		// Each pager child is one direction's page, found by its index.
		return pager.getChildAt(page).findViewById(R.id.list_view);
	}

	private static List<String> lineNames(Activity station) {
		List<String> out = new ArrayList<>();
		ListAdapter a = ((ListView) station.findViewById(R.id.list_view)).getAdapter();
		// A missing adapter yields an empty list. Only TagBean items count, so header and footer
		// entries are skipped.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof TagBean) {
				out.add(((TagBean) a.getItem(i)).getName());
			}
		}
		return out;
	}

	/** The list's items that are names (headers and footers left out). */
	private static List<String> items(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// A missing adapter yields an empty list.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof String) {
				out.add((String) a.getItem(i));
			}
		}
		return out;
	}

	/** Taps the shown row whose name is the given text. */
	private static void tapRow(ListView list, String name) {
		// Only laid-out children are searched. A name that is not on screen ends in the
		// AssertionError below.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView t = row.findViewById(R.id.list_item_name);
			if (t != null && name.equals(t.getText().toString())) {
				list.performItemClick(row, list.getPositionForView(row), 0);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the view in the list's first data row. */
	private static String text(ListView list, int id) {
		// The row view is built fresh from the adapter at position 2, rather than read from the
		// rows on screen.
		return ((TextView) list.getAdapter().getView(2, null, list).findViewById(id)).getText().toString();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppStart.waitFor(250, Duration.ofMillis(0), condition);
	}
}
