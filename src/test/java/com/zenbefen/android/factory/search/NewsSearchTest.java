/*
 * Opens the search module through AppStart against a reset content store and checks hot words,
 * search by button, hot word and typed suggestion, paging, column filtering and the search
 * history. Results come back as NewsResultBean rows whose titles wrap the matched word in em tags.
 * The server counts each searched word in its search_words table. Tests act on views found by id
 * and poll with a local waitFor, because replies arrive asynchronously.
 */
package com.zenbefen.android.factory.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.bean.NewsResultBean;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.NewlineLayout;

import contentserver.ContentServer;
import contentserver.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The search module (NewsSearchFragment), opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchTest {

	@Before
	public void seed() throws Exception {
		// Resets the store so items added by aWordListsMatchingItemsPageByPageAndOpensOne or
		// aWordWithAnAmpersandAndASpaceIsSearchedWhole are gone for the next test.
		ContentServer.start().store().reset();
	}

	@Test
	public void aWordListsMatchingItemsPageByPageAndOpensOne() throws Exception {
		// Eleven matching items, one more than the first page holds, with publish times rising
		// with i.
		for (int i = 1; i <= 11; i++) {
			JsonObject o = new JsonObject();
			o.addProperty("module_id", "news");
			o.addProperty("column_id", "1");
			o.addProperty("title", "古籍修复讲座" + i);
			o.addProperty("publish_time", String.format("2026-11-%02d 08:00:00", i));
			ContentServer.start().store().add("news", o);
		}
		Activity a = AppStart.openModule("search");
		// the hot words, most searched first, in the NewlineLayout
		waitFor(() -> !hotWords(a).isEmpty());
		// The list is compared in full, so both content and order count.
		assertEquals(List.of("图书馆", "供暖", "公交", "施工"), hotWords(a));

		((EditText) a.findViewById(R.id.edit_search)).setText("古籍修复");
		a.findViewById(R.id.bt_search).performClick();
		ListViewLayout list = (ListViewLayout) a.findViewById(R.id.listviewlayout);
		// The first page holds ten rows; item 11, published last, is first, so results come newest
		// first.
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("<em>古籍修复</em>讲座11", title(list, 0));

		// the footer loads the next page
		ListView lv = list.getListView();
		// Counts positions in the ListView's own adapter, which is not list.getAdapter(), and
		// clicks the row second from its end.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 2, null, lv).performClick();
		waitFor(() -> list.getAdapter().getCount() == 11);
		// The eleventh result, the oldest item, is appended at index 10.
		assertEquals("<em>古籍修复</em>讲座1", title(list, 10));

		// a result opens its detail
		int first = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(first, null, lv), first, 0);
		Intent detail = AppStart.nextStarted(a);
		assertEquals("com.zenbefen.android.factory.NewsDetailActivity", detail.getComponent().getClassName());
		// The detail gets the result's id in its extra bundle.
		assertEquals(((NewsResultBean) list.getAdapter().getItem(0)).getId(), detail.getBundleExtra("extra").getString("id"));
	}

	@Test
	public void anEmptyWordIsRefusedAndAPastWordIsKept() throws Exception {
		Activity a = AppStart.openModule("search");
		// Searching with an empty box shows a toast and leaves the results area hidden.
		a.findViewById(R.id.bt_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.laout_data).getVisibility());

		// a hot word searches at a tap, is counted by the server and kept in the history
		waitFor(() -> !hotWords(a).isEmpty());
		tapHotWord(a, "施工");
		ListViewLayout list = (ListViewLayout) a.findViewById(R.id.listviewlayout);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("北京路部分路段夜间<em>施工</em>", title(list, 0));
		// After this tap the server's count for 施工 reads 4.
		assertEquals("4", Store.str(ContentServer.start().store().find("search_words", "title", "施工"), "count"));
		// Back on the start screen the history shows the word just searched at row 0.
		swipeRight(a);
		ListView history = (ListView) a.findViewById(R.id.recently_listview);
		assertEquals("施工", ((NewsResultBean) history.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void typingShowsMatchingTitlesAndATapSearchesOne() throws Exception {
		Activity a = AppStart.openModule("search");
		EditText box = (EditText) a.findViewById(R.id.edit_search);
		ListView suggestions = (ListView) a.findViewById(R.id.match_word_listview);
		box.setText("图书");
		waitFor(() -> suggestions.getCount() == 1);
		assertEquals("城市<em>图书</em>馆新馆开放", ((NewsResultBean) suggestions.getAdapter().getItem(0)).getTitle());

		// typed on: until the reply for the longer word comes, no row of the old reply is left to tap
		box.setText("图书馆");
		// Checked at once, before any wait, so setText alone must already have cleared the old
		// reply's row.
		assertEquals(0, suggestions.getCount());
		waitFor(() -> suggestions.getCount() == 1);
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
		ListViewLayout list = (ListViewLayout) a.findViewById(R.id.listviewlayout);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The whole picked title becomes the search word, so the em tag wraps all of it.
		assertEquals("<em>城市图书馆新馆开放</em>", title(list, 0));
	}

	@Test
	public void aWordWithAnAmpersandAndASpaceIsSearchedWhole() throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("module_id", "news");
		o.addProperty("column_id", "2");
		// A title with an ampersand and a space, both of which have to reach the server as part of
		// one word.
		o.addProperty("title", "周末 B&B 民宿推荐");
		o.addProperty("publish_time", "2026-12-11 08:00:00");
		ContentServer.start().store().add("news", o);
		Activity a = AppStart.openModule("search");
		ListView suggestions = (ListView) a.findViewById(R.id.match_word_listview);
		((EditText) a.findViewById(R.id.edit_search)).setText("B&B 民宿");
		waitFor(() -> suggestions.getCount() == 1);
		assertEquals("周末 <em>B&B 民宿</em>推荐", ((NewsResultBean) suggestions.getAdapter().getItem(0)).getTitle());

		a.findViewById(R.id.bt_search).performClick();
		ListViewLayout list = (ListViewLayout) a.findViewById(R.id.listviewlayout);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("周末 <em>B&B 民宿</em>推荐", title(list, 0));
		// Counted under the whole word B&B 民宿, not split at the & or the space.
		assertEquals("1", Store.str(ContentServer.start().store().find("search_words", "title", "B&B 民宿"), "count"));
	}

	@Test
	public void aPickedColumnNarrowsTheResultsUntilTheNextSearch() throws Exception {
		Activity a = AppStart.openModule("search");
		((EditText) a.findViewById(R.id.edit_search)).setText("图书馆");
		a.findViewById(R.id.bt_search).performClick();
		ListViewLayout list = (ListViewLayout) a.findViewById(R.id.listviewlayout);
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.layout_colum);
		// Two results and three column buttons; button 0 is the column picker, labelled 栏目 while
		// no column is picked.
		waitFor(() -> list.getAdapter().getCount() == 2 && bar.getChildCount() == 3);
		assertEquals("栏目", columnLabel(bar, 0));

		// 要闻 keeps the library's news and drops the photo set of another column
		bar.getChildAt(0).performClick();
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.pop_listview);
		// Row 1 of the popup is 要闻; its label moves to button 0 and the results shrink to one.
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		assertEquals("要闻", columnLabel(bar, 0));
		waitFor(() -> list.getAdapter().getCount() == 1);

		// the next search starts from the whole bar again: every column, as its label says
		((EditText) a.findViewById(R.id.edit_search)).setText("交通");
		a.findViewById(R.id.bt_search).performClick();
		// Waits for both the label reset and a count above 1, so the filtered count of 1 from the
		// old word cannot pass.
		waitFor(() -> "栏目".equals(columnLabel(bar, 0)) && list.getAdapter().getCount() > 1);
		assertEquals(3, list.getAdapter().getCount());
	}

	/** The swipe that takes the search back to its start screen. */
	private static void swipeRight(Activity a) {
		long t = android.os.SystemClock.uptimeMillis();
		// A 400-pixel move to the right at y 300 between DOWN and UP, sent to the whole activity.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 300, 0));
	}

	private static String title(ListViewLayout list, int i) {
		return ((NewsResultBean) list.getAdapter().getItem(i)).getTitle();
	}

	private static String columnLabel(ViewGroup bar, int i) {
		return ((Button) bar.getChildAt(i).findViewById(R.id.bt_colum)).getText().toString();
	}

	private static List<String> hotWords(Activity a) {
		List<String> out = new ArrayList<>();
		ViewGroup box = (ViewGroup) a.findViewById(R.id.layout_hot_word);
		// The box stays empty until the hot words arrive and are placed in a NewlineLayout as its
		// first child.
		if (box.getChildCount() > 0 && box.getChildAt(0) instanceof NewlineLayout) {
			ViewGroup words = (ViewGroup) box.getChildAt(0);
			for (int i = 0; i < words.getChildCount(); i++) {
				out.add(((TextView) words.getChildAt(i)).getText().toString());
			}
		}
		return out;
	}

	private static void tapHotWord(Activity a, String word) {
		ViewGroup words = (ViewGroup) ((ViewGroup) a.findViewById(R.id.layout_hot_word)).getChildAt(0);
		for (int i = 0; i < words.getChildCount(); i++) {
			if (word.contentEquals(((TextView) words.getChildAt(i)).getText())) {
				words.getChildAt(i).performClick();
				return;
			}
		}
		// Fails with the missing word in the message instead of returning quietly.
		throw new AssertionError("no hot word " + word);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppStart.waitFor(150, Duration.ofMillis(100), condition);
	}
}
