/*
 * Runs the weather module end to end under Robolectric. Each test launches the app through
 * AppStart, reaches the weather screen through Go2Util routing, and builds every screen that
 * another screen asks to start from its recorded intent. Clicks and synthetic touches are
 * dispatched on the main thread, and the main looper is idled after each so that posted work runs.
 * waitFor polls for results that arrive later. Server data is reset before each test and
 * location.city is cleared after it, so no test depends on the order the tests run in.
 */
package com.zenbefen.android.factory.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.WeatherActivity;
import com.zenbefen.android.factory.WeatherAddCityActivity;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.bean.WeatherBean;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.WeatherProcessor;
import com.zenbefen.android.factory.views.WeatherCityView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The weather module: a city's weather from the server, and the city screens (add, reorder, remove). */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts from the same server data that the expected
		// temperatures and city lists rely on.
		ContentServer.start().store().reset();
	}

	@After
	public void tearDown() {
		// System properties last for the whole JVM and outlive a Robolectric test; without this
		// line, the LocationClient stub would keep reporting 石嘴山市 as the city in later tests.
		System.clearProperty("location.city");
	}

	@Test
	public void moduleShowsTheConfiguredCitysWeather() throws Exception {
		Activity main = AppStart.openModule("weather");
		// The weather appears only after loading, so the test polls for the range and reads the
		// other fields once it has shown.
		waitFor(() -> "-10~2℃".equals(text(main, R.id.temperature_range)));
		assertEquals("晴", text(main, R.id.weather_brief));
		assertEquals("良", text(main, R.id.air_quality_level));
		assertEquals("寒冷，建议着厚羽绒服", text(main, R.id.weather_index_1));
		assertEquals(5, ((ViewGroup) main.findViewById(R.id.weather_horizontal_item_layout)).getChildCount());
		assertTrue(texts(main.getWindow().getDecorView()).contains("银川"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void locatedCityGetsItsWeather() throws Exception {
		// The LocationClient stub reads this property as the fix's city whenever an address is
		// asked for, in place of its default 银川市.
		System.setProperty("location.city", "石嘴山市");
		BaseActivity activity = (BaseActivity) AppStart.launch();
		List<Message> got = new ArrayList<>();
		new WeatherProcessor().getWeather(activity.fdb, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the Looper recycles msg once handleMessage returns, which
				// clears its what and obj.
				got.add(Message.obtain(msg));
			}
		});
		waitFor(() -> !got.isEmpty());
		assertEquals(WeatherProcessor.NEW, got.get(0).what);
		WeatherBean today = ((List<WeatherBean>) got.get(0).obj).get(0);
		assertEquals("石嘴山市", today.getCity_name());
		assertEquals("-12~1℃", today.getTemp_range());
	}

	@Test
	public void cityIsFoundInTheIndexedListAndAdded() throws Exception {
		Activity weather = openWeather(AppStart.launch());
		// Tag 2 on the weather screen opens the city list, whose recorded intent is then started.
		weather.getWindow().getDecorView().findViewWithTag(2).performClick();
		Activity cities = start(AppStart.nextStarted(weather)).get();
		ShadowActivity.IntentForResult request = openAddCity(cities);
		Activity add = start(request.intent).get();
		ListView list = add.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter all = list.getAdapter();
		assertEquals(5, all.getCount());
		SectionIndexer index = (SectionIndexer) all;
		// The adapter is also a SectionIndexer: the index of "W" among its sections gives the
		// position of that section's first city.
		int w = Arrays.asList(index.getSections()).indexOf("W");
		assertEquals("吴忠", all.getItem(index.getPositionForSection(w)));

		AutoCompleteTextView search = add.findViewById(R.id.autoCompleteTextView);
		search.setText("SZS");
		// Idling the main looper lets the filtering started by the text change publish its result
		// before the suggestion adapter is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter found = search.getAdapter();
		assertEquals(1, found.getCount());
		found.getView(0, null, list).performClick();
		assertTrue(add.isFinishing());
		// Robolectric does not pass a finished activity's result back on its own, so receiveResult
		// hands the add screen's result intent to the city screen as RESULT_OK.
		shadowOf(cities).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals(Arrays.asList("银川", "石嘴山"), rows(cities));

		// the same city again is refused
		Activity again = start(openAddCity(cities).intent).get();
		ListView list2 = again.findViewById(R.id.listView);
		waitFor(() -> list2.getAdapter() != null);
		int pos = position(list2.getAdapter(), "石嘴山");
		// With a null view, performItemClick goes straight to the list's item click listener, so
		// the refusal is tested without a laid-out row.
		list2.performItemClick(null, pos, 0);
		assertFalse(again.isFinishing());
		assertEquals("此城市已添加过", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void citiesAreReorderedAndRemoved() throws Exception {
		Activity main = AppStart.launch();
		WeatherProcessor stored = new WeatherProcessor();
		for (String c : new String[] {"银川", "吴忠", "北京"}) {
			stored.addCity(c);
		}
		// The cities are stored one at a time and then as a single comma-separated list, and the
		// city screen is expected to show them in this order.
		stored.addAllCities("银川, 吴忠, 北京");
		Activity weather = openWeather(main);
		weather.getWindow().getDecorView().findViewWithTag(2).performClick();
		ActivityController<Activity> controller = start(AppStart.nextStarted(weather));
		Activity cities = controller.get();
		ListView list = cities.findViewById(R.id.listView2);
		assertEquals(Arrays.asList("银川", "吴忠", "北京"), rows(cities));

		View handle = list.getChildAt(2).findViewById(R.id.drag_handle);
		// The drag starts at the handle of row 2 (北京) and ends at the centre height of row 0 with
		// x unchanged, a purely vertical move that puts 北京 first.
		int[] from = centre(list, handle);
		int[] to = centre(list, list.getChildAt(0));
		touch(list, MotionEvent.ACTION_DOWN, from[0], from[1]);
		touch(list, MotionEvent.ACTION_MOVE, from[0], to[1]);
		touch(list, MotionEvent.ACTION_UP, from[0], to[1]);
		assertEquals(Arrays.asList("北京", "银川", "吴忠"), rows(cities));

		// A sideways swipe on row 2 (吴忠) removes it; the same swipe on row 1 (银川) is refused with
		// a toast and leaves the list unchanged.
		swipe(list, 2);
		assertEquals(Arrays.asList("北京", "银川"), rows(cities));
		swipe(list, 1);
		assertEquals("银川不允许删除", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("北京", "银川"), rows(cities));

		// Pausing the city screen runs its onPause before the weather screen is opened again and
		// read for the new cities.
		controller.pause();
		Activity again = openWeather(main);
		waitFor(() -> "-6~4℃".equals(temperature(again, "北京")));
		assertTrue(texts(again.getWindow().getDecorView()).contains("北京"));
		// One "● " per remaining city, so two cities give "● ● ".
		assertEquals("● ● ", text(again, R.id.cursor_point));
	}

	@Test
	public void cityWithoutWeatherIsToldSo() throws Exception {
		Activity main = AppStart.launch();
		new WeatherProcessor().addAllCities("火星");
		openWeather(main);
		waitFor(() -> "未获取到天气信息，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The weather screen that the menus open (Go2Util "weather/Weather"). */
	private static Activity openWeather(Activity main) throws Exception {
		Go2Util.goTo(main, Go2Util.join("weather", "Weather", null), "", "", null);
		Intent next = AppStart.nextStarted(main);
		assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
		return start(next).get();
	}

	private static ShadowActivity.IntentForResult openAddCity(Activity cities) {
		// Tag 1 on the city screen opens the add screen for a result; the returned request keeps
		// the intent that receiveResult needs later.
		cities.getWindow().getDecorView().findViewWithTag(1).performClick();
		ShadowActivity.IntentForResult request = shadowOf(cities).getNextStartedActivityForResult();
		assertEquals(WeatherAddCityActivity.class.getName(), request.intent.getComponent().getClassName());
		return request;
	}

	/** Moves the row's name sideways by half the list's width. */
	private static void swipe(ListView list, int row) {
		int[] c = centre(list, list.getChildAt(row).findViewById(R.id.city_name));
		touch(list, MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(list, MotionEvent.ACTION_MOVE, c[0] + list.getWidth() / 2, c[1]);
		touch(list, MotionEvent.ACTION_UP, c[0] + list.getWidth() / 2, c[1]);
	}

	private static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled once dispatched, and the looper is idled so that whatever the list
		// posted in response runs before the next event.
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int[] centre(ListView list, View v) {
		Rect r = new Rect();
		v.getDrawingRect(r);
		// Touches sent to the list use the list's coordinates, so the view's own drawing rect is
		// shifted by its offset inside the list. For example, a 40×40 handle in a row 120 px down,
		// both at left 0, has its centre at (20, 140).
		list.offsetDescendantRectToMyCoords(v, r);
		return new int[] {r.centerX(), r.centerY()};
	}

	private static List<String> rows(Activity cities) {
		// Rows are read from the adapter, not from the child views, so rows scrolled out of sight
		// still count; each item must be a String.
		ListAdapter a = ((ListView) cities.findViewById(R.id.listView2)).getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add((String) a.getItem(i));
		}
		return out;
	}

	private static int position(ListAdapter a, String item) {
		for (int i = 0; i < a.getCount(); i++) {
			if (item.equals(a.getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume to a visible window, and the
		// idle then runs what it posted during those steps.
		ActivityController<Activity> c = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** The temperature shown on the city's page of the weather pager. */
	private static String temperature(Activity a, String city) {
		ViewGroup pager = a.findViewById(R.id.weather_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Every pager page is cast to WeatherCityView, and a null result for a city with no
			// page keeps waitFor polling.
			WeatherCityView page = (WeatherCityView) pager.getChildAt(i);
			if (city.equals(page.getCityName())) {
				return ((TextView) page.findViewById(R.id.temperature_range)).getText().toString();
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		TextView v = a.findViewById(id);
		return v == null ? null : v.getText().toString();
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppStart.waitFor(250, Duration.ofMillis(0), condition);
	}
}
