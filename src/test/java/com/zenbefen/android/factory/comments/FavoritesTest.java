/*
 * Follows a favourite through its life: news item 1 is kept from its detail screen's footer
 * button, FavoriteActivity lists it under the 文章收藏 tab, a click opens the article again, and a
 * long click with confirmation removes it from both the list and the article's fdb database. It
 * reuses CommentsTest.open and waitFor, and reaches FavoriteActivity through
 * UserSettingUtil.goFavoriteActivity, whose started Intent is then built into an activity.
 */
package com.zenbefen.android.factory.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.FavoriteActivity;
import com.zenbefen.android.factory.NewsDetailActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.FavorBean;
import com.zenbefen.android.factory.util.FavoriteUtil;
import com.zenbefen.android.factory.util.UserSettingUtil;
import com.zenbefen.android.factory.views.ListViewLayout;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An article kept as a favourite from its detail screen, listed, opened and deleted in FavoriteActivity. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Before
	public void seed() throws Exception {
		ContentServer.start().store().reset();
	}

	@Test
	public void aFavouriteIsListedOpensItsArticleAndIsDeletedOnConfirm() throws Exception {
		NewsDetailActivity article = (NewsDetailActivity) CommentsTest.open("news", "1");
		TextView count = (TextView) article.findViewById(R.id.comment_list_count);
		// A filled comment count shows the detail has loaded, so the favourite is saved with the
		// article's title.
		CommentsTest.waitFor(() -> count.getText().length() > 0);
		article.findViewById(R.id.detail_footer_btn_03).performClick();

		// Built on the article's fdb so the favourites screen is reached from the same database
		// the footer button wrote to.
		new UserSettingUtil(article, article.fdb, null, "user").goFavoriteActivity();
		Intent intent = AppStart.nextStarted(article);
		assertEquals(FavoriteActivity.class.getName(), intent.getComponent().getClassName());
		FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
		ListViewLayout news = firstList(favourites);
		CommentsTest.waitFor(() -> news.getAdapter().getCount() == 1);
		assertEquals("城市图书馆新馆开放", ((FavorBean) news.getAdapter().getItem(0)).getTitle());

		ListView lv = news.getListView();
		// Builds the first data row past any headers; the same row is clicked and then
		// long-clicked.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		row.performClick();
		Intent open = AppStart.nextStarted(favourites);
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getBundleExtra("extra").getString("id"));

		row.performLongClick();
		// The long click opens the app's confirm dialog rather than deleting at once.
		assertEquals("确定删除该收藏?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_message)).getText().toString());
		ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_buttons);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Buttons are found by their 确认 text, so their order in the dialog does not matter.
			if ("确认".contentEquals(((Button) buttons.getChildAt(i)).getText())) {
				buttons.getChildAt(i).performClick();
			}
		}
		// Deletion is checked both in the adapter and in the database.
		assertEquals(0, news.getAdapter().getCount());
		assertTrue(FavoriteUtil.getFavorListByModule(article.fdb, "news").isEmpty());
	}

	private static ListViewLayout firstList(Activity a) {
		// A breadth-first search: the list grows while it is walked, each ViewGroup appending its
		// children for later turns.
		List<View> all = new ArrayList<>();
		all.add(a.getWindow().getDecorView());
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ListViewLayout && "文章收藏".equals(((ListViewLayout) all.get(i)).getTab().getTitle())) {
				return (ListViewLayout) all.get(i);
			}
			if (all.get(i) instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) all.get(i)).getChildCount(); j++) {
					all.add(((ViewGroup) all.get(i)).getChildAt(j));
				}
			}
		}
		throw new AssertionError("no list");
	}
}
