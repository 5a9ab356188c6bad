/*
 * Checks an article's comments against ContentServer: the count on a news detail, the comment list
 * loaded a page at a time through a footer, posting a comment, and refusing an empty one. Tests
 * reach the article through open, which launches the main screen and lets Go2Util route to the
 * module's detail activity as the app's lists do; each later screen is built from the Intent the
 * one before it fired. open and waitFor are also used by FavoritesTest.
 */
package com.zenbefen.android.factory.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.CommentListActivity;
import com.zenbefen.android.factory.CreateCommentActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.util.Go2Util;

import contentserver.ContentServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An article's comments: their count on the article, the list page by page, an empty one refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Before
	public void seed() throws Exception {
		ContentServer.start().store().reset();
	}

	@Test
	public void articleShowsItsCommentCountAndTheListLoadsPageByPage() throws Exception {
		// Twenty-five published comments on news item 2 are more than one page of twenty, so the
		// second page holds the remaining five.
		for (int i = 1; i <= 25; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("content_id", "2");
			c.addProperty("app_uniqueid", "news");
			c.addProperty("content", "第" + i + "条评论");
			c.addProperty("user_name", "网友");
			c.addProperty("pub_time", "2026-12-10 10:00:00");
			c.addProperty("state", "1");
			ContentServer.start().store().add("comments", c);
		}
		Activity article = open("news", "2");
		TextView count = (TextView) article.findViewById(R.id.comment_list_count);
		// The count reads as the number, a space and 评论.
		waitFor(() -> "25 评论".contentEquals(count.getText()));

		// Climbs to the first ancestor with a click listener, the entry wrapping the count; with
		// none, the cast of the root's parent fails.
		View menu = count;
		while (!menu.hasOnClickListeners()) {
			menu = (View) menu.getParent();
		}
		menu.performClick();
		Intent intent = AppStart.nextStarted(article);
		assertEquals(CommentListActivity.class.getName(), intent.getComponent().getClassName());
		ListView list = (ListView) Robolectric.buildActivity(CommentListActivity.class, intent).setup().get()
				.findViewById(R.id.comment_list);
		// The first page brings twenty rows, newest first, so row 0 is the last comment added.
		waitFor(() -> comments(list) == 20);
		assertEquals("第25条评论", comment(list, 0).getContent());

		// Position count minus footers is the first footer, the load-more view; clicking it
		// fetches the next page, after which all twenty-five show and the first added is last.
		list.getAdapter().getView(list.getAdapter().getCount() - list.getFooterViewsCount(), null, list).performClick();
		waitFor(() -> comments(list) == 25);
		assertEquals("第1条评论", comment(list, 24).getContent());
	}

	@Test
	public void aPostedCommentIsStoredAndListedFirst() throws Exception {
		Activity article = open("news", "1");
		// News item 1 is seeded with two comments.
		waitFor(() -> "2 评论".contentEquals(((TextView) article.findViewById(R.id.comment_list_count)).getText()));
		article.findViewById(R.id.detail_footer_btn_02).performClick();
		Activity create = Robolectric.buildActivity(CreateCommentActivity.class, AppStart.nextStarted(article)).setup().get();
		((EditText) create.findViewById(R.id.comment_edit_input)).setText("说得好");
		create.findViewById(R.id.comment_submit).performClick();
		// The create screen finishes itself only after the server has accepted the comment.
		waitFor(create::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Two seeded comments plus the new one.
		assertEquals(3, ContentServer.start().store().list("comments").size());

		Activity reopened = open("news", "1");
		waitFor(() -> "3 评论".contentEquals(((TextView) reopened.findViewById(R.id.comment_list_count)).getText()));
	}

	@Test
	public void anEmptyCommentIsRefusedAndNothingIsSent() throws Exception {
		Activity article = open("news", "1");
		waitFor(() -> "2 评论".contentEquals(((TextView) article.findViewById(R.id.comment_list_count)).getText()));
		article.findViewById(R.id.detail_footer_btn_02).performClick();
		Intent intent = AppStart.nextStarted(article);
		assertEquals(CreateCommentActivity.class.getName(), intent.getComponent().getClassName());
		Activity create = Robolectric.buildActivity(CreateCommentActivity.class, intent).setup().get();

		create.findViewById(R.id.comment_submit).performClick();
		// Runs delayed posts for a second, so the check that nothing was sent is not made before
		// any request could leave.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		assertEquals(2, ContentServer.start().store().list("comments").size());
	}

	/** Opens a content item from the main screen the way the app's lists do. */
	static Activity open(String module, String id) throws Exception {
		Activity main = AppStart.launch();
		Map<String, String> args = new HashMap<>();
		args.put("id", id);
		// Go2Util.join builds the module link with the id argument; the activity it starts is read
		// back and built.
		Go2Util.goTo(main, Go2Util.join(module, "", args), "", "", null);
		Intent intent = AppStart.nextStarted(main);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static int comments(ListView list) {
		// Header and footer views are counted by the adapter, so they are taken off to get comment
		// rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static CommentBean comment(ListView list, int i) {
		// Skips header views so index 0 is the first comment.
		return (CommentBean) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Passes fewer tries than Ui.waitFor does, with the same interval.
		AppStart.waitFor(150, Duration.ofMillis(100), condition);
	}
}
