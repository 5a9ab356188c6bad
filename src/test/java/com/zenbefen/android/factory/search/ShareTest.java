/*
 * Follows an article from the main screen to its detail screen and into ShareActivity, then picks
 * share targets from its grid. shareIntent reaches the share intent through real clicks and
 * AppStart.nextStarted, and each test builds fresh ShareActivity instances from that same intent.
 * The member token lives in the static Variable.SETTING_USER_TOKEN, which one test sets and @After
 * clears. Credit awarded by the server is read back from the store, and the credit toast is read
 * from the custom view of shown toasts.
 */
package com.zenbefen.android.factory.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ShareActivity;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.variable.Variable;

import contentserver.ContentServer;
import contentserver.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing an article from its detail screen to the configured targets. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void seed() throws Exception {
		ContentServer.start().store().reset();
	}

	@After
	public void logOut() {
		// The token is static and would outlive the test, so clearing it keeps the next test
		// signed out.
		Variable.SETTING_USER_TOKEN = "";
	}

	@Test
	public void anArticleSharedToSinaWeiboEarnsTheMembersCredit() throws Exception {
		Intent intent = shareIntent();
		assertEquals("城市图书馆新馆开放", intent.getBundleExtra("extra").getString("title"));
		assertTrue(intent.getBundleExtra("extra").getString("content_url").endsWith("/web/content?id=1"));
		// The token is set only after shareIntent has run, so the article is opened signed out.
		// The share screen built next sees the member.
		Variable.SETTING_USER_TOKEN = "token-reader-1";
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		assertEquals(List.of("新浪微博", "腾讯微博", "微信好友", "QQ好友"), targets(share));

		pick(share, 0);
		// Picking the first target closes the share screen once the share completes, and the test
		// waits for that.
		waitFor(share::isFinishing);
		JsonObject member = ContentServer.start().store().find("users", "access_token", "token-reader-1");
		// member is looked up once, but its credit object is read again on every poll. The wait
		// ends when credit1 reads "13".
		waitFor(() -> "13".equals(Store.str(member.getAsJsonObject("credit"), "credit1")));
		// The credit toast uses a custom layout, so its text is found through shownCredit rather
		// than ShadowToast.
		waitFor(() -> shownCredit().contains("分享新闻 金币 +3"));
	}

	@Test
	public void qqSharesTencentWeiboNeedsASignInAndWeChatMustBeInstalled() throws Exception {
		Intent intent = shareIntent();
		// No token is set here, since @After cleared it, so these picks run signed out.
		ShareActivity qq = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		pick(qq, 3);
		waitFor(qq::isFinishing);

		ShareActivity tencent = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		pick(tencent, 1);
		// The second target fails its sign-in asynchronously, shows a failure toast and leaves the
		// screen open.
		waitFor(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(tencent.isFinishing());

		ShareActivity weChat = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		pick(weChat, 2);
		// The third target's toast is checked without waiting: the missing-client check answers
		// synchronously and finishes the screen at once.
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertTrue(weChat.isFinishing());
	}

	/** Opens article 1 from the main screen and taps its share button. */
	private static Intent shareIntent() throws Exception {
		Activity main = AppStart.launch();
		Map<String, String> args = new HashMap<>();
		args.put("id", "1");
		// The link built from module "news" with id 1 is opened the way the app's own navigation
		// opens it, which starts the article's detail screen.
		Go2Util.goTo(main, Go2Util.join("news", "", args), "", "", null);
		Intent detail = AppStart.nextStarted(main);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(detail.getComponent().getClassName());
		Activity article = Robolectric.buildActivity(cls, detail).setup().get();
		TextView count = (TextView) article.findViewById(R.id.comment_list_count);
		// The comment count gets text once the article has loaded; clicking share before that
		// could yield an incomplete share intent.
		waitFor(() -> count.getText().length() > 0);
		article.findViewById(R.id.detail_footer_btn_01).performClick();
		Intent share = AppStart.nextStarted(article);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		return share;
	}

	/** The texts of the credit toasts shown so far. */
	private static List<String> shownCredit() {
		List<String> out = new ArrayList<>();
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// Plain text toasts have no view or no score_toast_text child, and both cases are
			// skipped.
			TextView text = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.score_toast_text);
			if (text != null) {
				out.add(text.getText().toString());
			}
		}
		return out;
	}

	private static List<String> targets(Activity share) {
		GridView grid = (GridView) share.findViewById(R.id.grid);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each item view is built fresh from the adapter, so the labels are read even if the
			// grid has not been laid out.
			out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_name)).getText().toString());
		}
		return out;
	}

	private static void pick(Activity share, int i) {
		GridView grid = (GridView) share.findViewById(R.id.grid);
		// The position is passed as the id as well.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppStart.waitFor(150, Duration.ofMillis(100), condition);
	}
}
