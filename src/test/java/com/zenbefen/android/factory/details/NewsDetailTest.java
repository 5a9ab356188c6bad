/*
 * Opens articles the way the app's lists do and checks the filled page template, related items,
 * font size persistence, reading position and the handling of a missing article, against a reset
 * ContentServer. MediaTest reuses the static helpers open, openIntent and finishPage. No page is
 * really rendered under Robolectric, so finishPage calls the WebViewClient's onPageFinished
 * directly. The activity's later javascript: calls are then read back as the shadow's last loaded
 * URL.
 */
package com.zenbefen.android.factory.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.NewsDetailActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.util.NewDetailsPreference;

import contentserver.ContentServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** An article: title and body in the page template, related items, the font size, a missing one. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

	@Before
	public void setUp() throws Exception {
		ContentServer.start().store().reset();
	}

	/** Opens a content item from the main screen the way the app's lists do (module_go). */
	static Activity open(String module, String id) throws Exception {
		return Ui.start(openIntent(module, id));
	}

	static Intent openIntent(String module, String id) throws Exception {
		// A fresh main activity serves as the starting context for the route.
		Activity main = AppStart.launch();
		Map<String, String> args = new HashMap<>();
		args.put("id", id);
		// The empty screen part leaves the detail screen to the module: "news" leads to
		// NewsDetailActivity, and "tuji" leads to the photo set in MediaTest.
		Go2Util.goTo(main, Go2Util.join(module, "", args), "", "", null);
		// Returns the intent rather than an activity, so a caller can build it with a controller
		// and drive its lifecycle.
		return AppStart.nextStarted(main);
	}

	/** Waits for the article's page, then lets the web view finish it as the engine would. */
	static WebView finishPage(Activity article) throws InterruptedException {
		WebView web = article.findViewById(R.id.webView);
		// The template HTML arrives through loadDataWithBaseURL. Calling onPageFinished before it
		// arrives would run the finished-page steps on an empty page.
		Ui.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
		return web;
	}

	@Test
	public void articleShowsTitleBodyAndRelatedItems() throws Exception {
		NewsDetailActivity article = (NewsDetailActivity) open("news", "1");
		WebView web = finishPage(article);
		// The data of the last loadDataWithBaseURL is the template with the title and body already
		// filled in.
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h1 class=\"title\">城市图书馆新馆开放</h1>"));
		assertTrue(page.contains("新馆设有儿童阅读区"));
		// The column name is drawn in a native view, not in the page.
		assertTrue(Ui.texts(article).contains("要闻"));
		// Related items come after the page finishes, as an initaboutNews call. String.valueOf
		// turns a null (nothing loaded yet) into "null" so startsWith does not fail.
		Ui.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:initaboutNews("));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("冬季供暖全面启动"));

		// a related item, tapped in the page, opens its own detail
		((NewsDetailActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("news")).getLink("", "news", "2", "2");
		Intent next = AppStart.nextStarted(article);
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen receives the item id inside the "extra" bundle.
		assertEquals("2", next.getBundleExtra("extra").getString("id"));
	}

	@Test
	public void chosenFontSizeIsUsedForTheNextArticleAndReadingPlaceIsKept() throws Exception {
		// an article of its own column and keywords has no related items to load after the size
		JsonObject lone = new JsonObject();
		lone.addProperty("id", "301");
		lone.addProperty("module_id", "news");
		lone.addProperty("column_id", "99");
		lone.addProperty("title", "独立稿件");
		lone.addProperty("keywords", "独立");
		lone.addProperty("content", "<p>正文</p>");
		ContentServer.start().store().add("news", lone);

		NewsDetailActivity first = (NewsDetailActivity) open("news", "1");
		finishPage(first);
		// the finished page checks the normal size, saved in the background, before a user's tap
		Ui.waitFor(() -> Util.find(first.fdb, DBDetailBean.class, NewsDetailActivity.MYFONTURL) != null);
		WebView web = first.findViewById(R.id.webView);
		// The fourth footer button opens the font-size popup, which is read back as the
		// application's latest PopupWindow.
		first.findViewById(R.id.detail_footer_btn_04).performClick();
		PopupWindow fonts = shadowOf(first.getApplication()).getLatestPopupWindow();
		fonts.getContentView().findViewById(R.id.font_big_rb).performClick();
		// Choosing the big size calls the page at once; the saved value comes later, so the test
		// waits for it.
		assertEquals("javascript:showBigSize()", shadowOf(web).getLastLoadedUrl());
		Ui.waitFor(() -> {
			DBDetailBean saved = Util.find(first.fdb, DBDetailBean.class, NewsDetailActivity.MYFONTURL);
			// "1" is the stored value this test expects for the big size.
			return saved != null && "1".equals(saved.getData());
		});

		// Built with a controller so that pause can be driven and the reading position saved.
		ActivityController<NewsDetailActivity> next = Robolectric.buildActivity(NewsDetailActivity.class, openIntent("news", "301")).setup();
		WebView web2 = finishPage(next.get());
		// The next article applies the saved size when its page finishes. The size call is the
		// last URL only because nothing loads after it.
		assertEquals("javascript:showBigSize()", shadowOf(web2).getLastLoadedUrl());

		// -1 means no position has been stored for this id.
		assertEquals(-1, NewDetailsPreference.getNewDetailPos("301"));
		next.pause();
		// Pausing stores the web view's current scrollY under the article id.
		assertEquals(web2.getScrollY(), NewDetailsPreference.getNewDetailPos("301"));
	}

	@Test
	public void missingArticleClosesWithTheServersMessage() throws Exception {
		// Id 999 is not in the reset store.
		Activity article = open("news", "999");
		// The activity closes on its own; the toast text is the message the server sends.
		Ui.waitFor(article::isFinishing);
		assertEquals("内容不存在", ShadowToast.getTextOfLatestToast());
	}
}
