/*
 * Robolectric tests that drive the news list module the way a user would, against the in-process
 * content server. Each test resets the server's store and then seeds it with items. Every test
 * opens a module through AppStart and finds tabs, lists, rows and bars by walking the live view
 * tree. It then acts through clicks and synthetic touch events and reads the list adapters'
 * NewsBean items. Responses arrive off the main thread, so checks go through waitFor. It
 * alternates real sleeps with idling the paused main looper until the condition holds or about a
 * hundred rounds pass.
 */
package com.zenbefen.android.factory.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.RightSlideListActivity;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.bean.NewsBean;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.views.ListViewLayout;

import contentserver.ContentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news list module (MixFragment on MultipleDataList), opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	@Before
	public void seed() throws Exception {
		// Resetting before every test gives each one the same seeded modules, columns and items,
		// whatever earlier tests added to the store.
		ContentServer.start().store().reset();
	}

	@Test
	public void showsColumnsAsTabsWithSlidesAndItems() throws Exception {
		// The returned record gets the slide flag, so the column holds two more slide items
		// besides those the store already has.
		add("幻灯三", "1", "2026-11-02 08:00:00").addProperty("slide", "1");
		add("幻灯四", "1", "2026-11-01 08:00:00").addProperty("slide", "1");
		Activity a = AppStart.openModule("news");
		ListViewLayout first = list(a, "要闻");
		assertEquals(List.of("要闻", "本地", "图片"), texts(a, R.id.tab_layout));
		// the module's slidePicCount (3) of the column's four slide items, over the list
		View slide = first.getHeaderView();
		assertEquals(View.VISIBLE, slide.getVisibility());
		// Counts the bullet characters in the slide indicator. Splitting with limit -1 keeps
		// trailing empty strings, so a text of three bullets splits into four parts, and 4 − 1 =
		// 3.
		assertEquals(3, ((TextView) slide.findViewById(R.id.cursor_point)).getText().toString().split("●", -1).length - 1);
		// The four items the reset store holds for the column come first, then the two slide items
		// added above.
		assertEquals(List.of("城市图书馆新馆开放", "冬季供暖全面启动", "新能源公交线路开通", "专题：冬季出行指南", "幻灯三", "幻灯四"),
				titles(first));

		// a column with sub-columns: its sub-tag bar, the first sub-column's items
		viewWithText(a, "本地").performClick();
		// Tapping the tab starts that column's first load, so its titles are awaited rather than
		// read at once.
		ListViewLayout local = list(a, "本地");
		waitFor(() -> titles(local).equals(List.of("社区食堂增加晚餐供应")));
		// The sub-tag bar lists the column's sub-columns, and the list shows the first one's
		// single item.
		assertEquals(List.of("民生", "交通", "银川"), texts(local, R.id.list_view_group_subtag_rg));
		// This column has no slide items, so its header is hidden rather than shown empty.
		assertEquals(View.GONE, local.getHeaderView().getVisibility());
	}

	@Test
	public void pullRefreshReloadsAndTheFooterLoadsTheNextPage() throws Exception {
		// Publish times rise with i, so 旧闻20 is the newest added item and 旧闻1 the oldest.
		for (int i = 1; i <= 20; i++) {
			add("旧闻" + i, "1", String.format("2026-11-%02d 08:00:00", i));
		}
		Activity a = AppStart.openModule("news");
		ListViewLayout list = list(a, "要闻");
		// The first page is full at 20 of the column's 24 items, and a full page keeps the
		// load-more footer visible.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_content).getVisibility());

		// Nothing is awaited before the click because list() already waited for the first load to
		// show.
		clickFooter(list);
		// The second page brings the remaining four: the twenty added items plus the four the
		// column already had make 24. 旧闻1, the oldest added, ends the list.
		waitFor(() -> list.getAdapter().getCount() == 24);
		assertEquals("旧闻1", titles(list).get(23));
		// a page shorter than 20 is the last: no more is offered
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());

		// Added after the first load, this item is the newest, so a reload must put it at the top.
		add("刚刚发生的新闻", "1", "2026-12-31 08:00:00");
		// A pull reloads from the first page, so the count drops back from 24 to a single page of
		// 20.
		pull(list);
		waitFor(() -> titles(list).get(0).equals("刚刚发生的新闻"));
		assertEquals(20, list.getAdapter().getCount());
	}

	@Test
	public void tappingAnItemOpensItsDetailAndMarksItRead() throws Exception {
		Activity a = AppStart.openModule("news");
		ListViewLayout list = list(a, "要闻");
		// The click goes to the row's item_layout, the part whose listener opens the detail.
		row(list, "城市图书馆新馆开放").findViewById(R.id.item_layout).performClick();

		// Robolectric records the started intent instead of launching the activity, so its target
		// and extras can be read here.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("com.zenbefen.android.factory.NewsDetailActivity", detail.getComponent().getClassName());
		// The detail gets the item's id "1" inside the bundle stored under "extra".
		assertEquals("1", detail.getBundleExtra("extra").getString("id"));
		// The shown row turns to the read colour at once, without a reload.
		assertEquals(READ, titleColor(list, "城市图书馆新馆开放"));

		// drawn again after a new load, the read item keeps the read colour, the others not
		pull(list);
		// The reload does not change the count, so there is nothing to wait for: 20 rounds give
		// about 2 s of main-looper time.
		settle(20);
		// drawnTitleColor builds a new row with no view to reuse, so the read colour here must
		// come from the item's own state.
		assertEquals(READ, drawnTitleColor(list, 0));
		assertEquals(0xff333333, drawnTitleColor(list, 1));
	}

	@Test
	public void theDropTitleListsTheColumnsAndLoadsTheOneChosen() throws Exception {
		// The local module opens with its columns in the action bar's drop title instead of tabs.
		Activity a = AppStart.openModule("local");
		ListViewLayout list = list(a, "民生");
		assertEquals(List.of("社区食堂增加晚餐供应"), titles(list));
		TextView title = actionBar(a).getDropTitle();
		assertEquals("民生", title.getText().toString());

		title.performClick();
		// Robolectric keeps the last popup window shown, which is the column list that the tap on
		// the title opened.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView columns = pop.findViewById(R.id.column_pop_list);
		assertEquals(3, columns.getAdapter().getCount());
		// Position 1 is the second of the three columns, 交通. The list then reloads in place and
		// the drop title follows the choice.
		columns.performItemClick(null, 1, 1);
		waitFor(() -> titles(list).equals(List.of("北京路部分路段夜间施工")));
		assertEquals("交通", title.getText().toString());
	}

	@Test
	public void theColumnGridTurnsToTheColumnChosen() throws Exception {
		Activity a = AppStart.openModule("news");
		list(a, "要闻");
		// The action bar view tagged with the Integer 4 opens the popup holding the column grid.
		actionBar(a).findViewWithTag(4).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		GridView grid = pop.findViewById(R.id.column_pop_grid);
		assertEquals(3, grid.getAdapter().getCount());
		// Position 2 is the third column, 图片, whose tab list then loads the two picture items.
		grid.performItemClick(null, 2, 2);
		ListViewLayout pictures = list(a, "图片");
		waitFor(() -> titles(pictures).equals(List.of("新馆开放日", "初雪中的老城")));
	}

	@Test
	public void aListThatFailedToLoadReloadsWhenTapped() throws Exception {
		Activity a = AppStart.openModule("news");
		// the columns have come; the server goes away before the list asks for its items
		waitFor(() -> texts(a, R.id.tab_layout).size() == 3);
		// Stopping the server makes the list's first item request fail.
		ContentServer.stop();
		// list() cannot be used here because it waits for a visible list view, while a failed load
		// shows the failure layout. So the first ListViewLayout in breadth-first order is taken.
		ListViewLayout list = (ListViewLayout) views(a.getWindow().getDecorView()).stream()
				.filter(v -> v instanceof ListViewLayout).findFirst().get();
		waitFor(() -> list.getmFailureLayout().isShown());
		// The failed load leaves the adapter empty.
		assertEquals(0, list.getAdapter().getCount());

		ContentServer.start();
		// The server is back before the tap, so the retry loads the column's four seeded items and
		// the failure layout is hidden again.
		list.getmFailureLayout().performClick();
		waitFor(() -> list.getListView().isShown() && titles(list).size() == 4);
		assertFalse(list.getmFailureLayout().isShown());
	}

	@Test
	public void theRightSlideListShowsTheServersModulesAndOpensOne() throws Exception {
		JsonObject m = new JsonObject();
		// A module marked with right "1"; the right slide list shows it alongside the store's
		// other entries, four rows in all.
		m.addProperty("module_id", "local");
		m.addProperty("name", "本地");
		m.addProperty("url", "local");
		m.addProperty("right", "1");
		ContentServer.start().store().add("modules", m);
		Activity main = AppStart.launch();
		// Go2Util is asked for the RightSlideList target, and the activity it starts is then read
		// from the recorder.
		Go2Util.goTo(main, "", "RightSlideList", "", null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Resolving through the package manager checks the target whether the intent names the
		// class or only an action.
		assertEquals(RightSlideListActivity.class.getName(),
				main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

		// The intent is replayed into a real activity, because the recorder only stores it.
		Activity right = Robolectric.buildActivity(RightSlideListActivity.class, intent).setup().get();
		ListView modules = right.findViewById(R.id.right_slid_layout_list);
		waitFor(() -> modules.getAdapter().getCount() == 4);
		// Row 3, the fourth and last, is built without a view to reuse and clicked. It starts the
		// module whose sign is "local".
		modules.getAdapter().getView(3, null, modules).performClick();
		assertEquals("local", shadowOf(right).getNextStartedActivity().getBundleExtra("extra").getString("sign"));
	}

	// --- helpers: the user's view of the screen

	static JsonObject add(String title, String column, String time) {
		// A news record for the given column of the news module. The brief is the title with "。"
		// appended and cssid is empty. The returned object lets callers set more fields, such as
		// slide.
		JsonObject o = new JsonObject();
		o.addProperty("module_id", "news");
		o.addProperty("column_id", column);
		o.addProperty("title", title);
		o.addProperty("brief", title + "。");
		o.addProperty("publish_time", time);
		o.addProperty("cssid", "");
		return ContentServer.start().store().add("news", o);
	}

	/** Pulls the list down past its refresh header and lets go. */
	static void pull(ListViewLayout list) {
		// Touches go straight to the inner ListView: a press at y 100, twenty moves from 120 to
		// 500 in steps of 20, and a release at 500. All of them share one timestamp.
		android.widget.ListView lv = list.getListView();
		long t = android.os.SystemClock.uptimeMillis();
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 500; y += 20) {
			lv.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 500, 0));
	}

	static void clickFooter(ListViewLayout list) {
		android.widget.ListView lv = list.getListView();
		// Builds the row at position count − 2 of the list view's own adapter, which holds the
		// header and footer rows too, and clicks it. The count reaching 24 afterwards shows this
		// is the footer.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 2, null, lv).performClick();
	}

	/**
	 * The title colour of a read item. Unread rows in these tests show 0xff333333.
	 */
	static final int READ = 0xff999999;

	/** The row the list shows for the item with that title. */
	static View row(ListViewLayout list, String title) {
		// Only a shown title counts, so rows built but not on screen are skipped. The row is the
		// title's grandparent, which holds item_layout.
		for (View v : views(list.getListView())) {
			if (v.getId() == R.id.tv_title && title.contentEquals(((TextView) v).getText()) && v.isShown()) {
				return (View) v.getParent().getParent();
			}
		}
		throw new AssertionError("no row shows " + title);
	}

	static int titleColor(ListViewLayout list, String title) {
		// Reads the colour of the row as it is now on screen, after any change made in place.
		return ((TextView) row(list, title).findViewById(R.id.tv_title)).getCurrentTextColor();
	}

	/** The title colour of the row the list draws anew for its item at that position. */
	static int drawnTitleColor(ListViewLayout list, int position) {
		// A null view to reuse makes the adapter build and bind a new row, so the colour reflects
		// the item's data alone.
		View row = list.getAdapter().getView(position, null, list.getListView());
		return ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor();
	}

	static void settle(int steps) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			// The real sleep lets other threads, such as those awaiting the content server,
			// progress. The idle then runs main-looper work due within the next 100 ms.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds, roughly 2 s of sleep and 10 s of looper time. The final assert fails
		// the test if the condition still does not hold.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			settle(1);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The list of the tab with that title, once its first load has shown. */
	static ListViewLayout list(Activity a, String tab) throws InterruptedException {
		// Cleared on each poll, so only the matches of the last scan remain.
		List<ListViewLayout> found = new ArrayList<>();
		waitFor(() -> {
			found.clear();
			for (View v : views(a.getWindow().getDecorView())) {
				// A match needs a tab, that tab's title and a visible list view; a list still
				// loading or showing its failure layout is not returned.
				if (v instanceof ListViewLayout && ((ListViewLayout) v).getTab() != null
						&& tab.equals(((ListViewLayout) v).getTab().getTitle())
						&& ((ListViewLayout) v).getListView().getVisibility() == View.VISIBLE) {
					found.add((ListViewLayout) v);
				}
			}
			return !found.isEmpty();
		});
		return found.get(0);
	}

	static List<String> titles(ListViewLayout list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item is taken as a NewsBean, so a list holding other beans would throw
			// ClassCastException.
			out.add(((NewsBean) list.getAdapter().getItem(i)).getTitle());
		}
		return out;
	}

	/** The texts of the TextViews under the view with that id. */
	static List<String> texts(Object root, int id) {
		// The root is an Activity or a View; any other type throws ClassCastException.
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		List<String> out = new ArrayList<>();
		for (View t : views(v)) {
			// Only TextViews that are themselves visible and non-empty count. The visibility of
			// their parents is not checked.
			if (t instanceof TextView && t.getVisibility() == View.VISIBLE && ((TextView) t).getText().length() > 0) {
				out.add(((TextView) t).getText().toString());
			}
		}
		return out;
	}

	static HogeActionBar actionBar(Activity a) {
		for (View v : views(a.getWindow().getDecorView())) {
			// The first shown HogeActionBar in breadth-first order; a hidden one on another page
			// is skipped.
			if (v instanceof HogeActionBar && v.isShown()) {
				return (HogeActionBar) v;
			}
		}
		throw new AssertionError("no action bar");
	}

	static View viewWithText(Activity a, String text) {
		for (View v : views(a.getWindow().getDecorView())) {
			// Matches by exact text on a shown TextView, so a tab label hidden on another page is
			// ignored.
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	static List<View> views(View root) {
		// Breadth-first walk: the list grows while it is read, so children appended by one group
		// are visited in later rounds. The root comes first.
		List<View> out = new ArrayList<>();
		out.add(root);
		for (int i = 0; i < out.size(); i++) {
			if (out.get(i) instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) out.get(i);
				for (int j = 0; j < g.getChildCount(); j++) {
					out.add(g.getChildAt(j));
				}
			}
		}
		return out;
	}
}
