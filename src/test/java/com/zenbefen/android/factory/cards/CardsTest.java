/*
 * Drives the card, card-styled list, apps and recommended-apps screens under Robolectric against
 * ContentServer. Each test opens a module through AppStart, polls with Ui.waitFor until a known
 * text shows, then checks either the order of visible texts or what a tap causes: an Intent read
 * back with AppStart.nextStarted, or a fragment placed in android.R.id.content and named by the
 * fragment helper. The recommended-apps tests build RecommendAppsActivity directly from a JSON
 * "data" extra, with one package registered in the shadow package manager so the list can tell
 * installed from missing.
 */
package com.zenbefen.android.factory.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.widget.umeng.recmd.RecommendAppsActivity;

import contentserver.ContentServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The card module (CardFragment on CardListAdapter), the apps module (AppsFragment), the recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	@Before
	public void setUp() throws Exception {
		// Resetting the store before every test gives each one the seeded data, whatever an
		// earlier test added or changed.
		ContentServer.start().store().reset();
	}

	@Test
	public void cardPageShowsItsCardsAndAnItemOpensItsContent() throws Exception {
		Activity a = AppStart.openModule("card");
		// The page loads its data asynchronously, so this polls until 天气, one of the grid's
		// entries, has been laid out before any text is read.
		Ui.waitFor(() -> Ui.texts(a).contains("天气"));
		List<String> texts = Ui.texts(a);
		// Slicing from 今日要闻 to 投票 drops texts outside the cards, such as bars and tabs, so only
		// the cards' order is checked: a news card with three items, then a grid card of three
		// entries.
		assertEquals(List.of("今日要闻", "城市图书馆新馆开放", "冬季供暖全面启动", "新能源公交线路开通", "便民服务", "天气", "公交", "投票"),
				texts.subList(texts.indexOf("今日要闻"), texts.indexOf("投票") + 1));
		Ui.tap(a, "冬季供暖全面启动");
		Intent detail = AppStart.nextStarted(a);
		assertTrue(detail.getComponent().getClassName().endsWith("NewsDetailActivity"));
		// The tapped item's id travels in the bundle stored under "extra", not as a top-level
		// extra.
		assertEquals("2", detail.getBundleExtra("extra").getString("id"));
	}

	@Test
	public void anExpiredCardIsLeftOutAndAGridItemOpensItsModule() throws Exception {
		Activity a = AppStart.openModule("card");
		Ui.waitFor(() -> Ui.texts(a).contains("天气"));
		// the server still lists 往期回顾; its validtime has passed
		assertFalse(Ui.texts(a).contains("往期回顾"));
		Ui.tapItem(a, "投票");
		// Idling the main looper lets the fragment change posted by the item click commit before
		// the fragment manager is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("VoteFragment", fragment(a));
	}

	@Test
	public void theCardStyledListModulesShowTheirColumnsNews() throws Exception {
		// Each pair is a module name and the simple class name of the fragment it must show; all
		// three show the same news column, so one awaited text serves them all.
		for (String[] m : new String[][] {{"listcard", "ListCardFragment"}, {"singlecard", "SingleCardFragment"}, {"multiplecard", "MultipleCardFragment"}}) {
			Activity a = AppStart.openModule(m[0]);
			Ui.waitFor(() -> Ui.texts(a).contains("城市图书馆新馆开放"));
			assertEquals(m[1], fragment(a));
		}
	}

	@Test
	public void appsShowsTheServersGroupsAndAnAppOpensItsModule() throws Exception {
		Activity a = AppStart.openModule("apps");
		Ui.waitFor(() -> Ui.texts(a).contains("关于我们"));
		List<String> texts = Ui.texts(a);
		assertEquals(List.of("生活服务", "天气", "公交", "路况", "互动参与", "投票", "报名", "关于我们"),
				texts.subList(texts.indexOf("生活服务"), texts.indexOf("关于我们") + 1));
		// tapItem goes through AdapterView.performItemClick, because grid and list entries react
		// to item clicks rather than to click listeners on their own views.
		Ui.tapItem(a, "报名");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SignUpFragment", fragment(a));
	}

	@Test
	public void anAppWithALinkOpensInTheWebView() throws Exception {
		Activity a = AppStart.openModule("apps");
		Ui.waitFor(() -> Ui.texts(a).contains("关于我们"));
		Ui.tapItem(a, "关于我们");
		// The started activity is built from the captured Intent so its WebView can be inspected.
		Activity web = Ui.start(AppStart.nextStarted(a));
		String page = ContentServer.start().base() + "web/page?id=about";
		// The shadow WebView records the last URL it was asked to load, so polling on it shows
		// when the about page was requested.
		Ui.waitFor(() -> page.equals(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl()));
	}

	@Test
	public void recommendedAppsShowWhetherInstalledAndOneNotInstalledOpensItsPage() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.reader";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		// Only com.example.reader is registered, so the second recommended app counts as installed
		// and com.example.books, named by the first, does not.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		String page = ContentServer.start().base() + "web/page?id=about";
		// The first entry has a URL and a package that is not installed; the second has an empty
		// URL and the installed package.
		String data = "[{\"id\":\"1\",\"name\":\"城市阅读\",\"desc\":\"图书借阅\",\"url\":\"" + page + "\",\"package_name\":\"com.example.books\"},"
				+ "{\"id\":\"2\",\"name\":\"读者助手\",\"desc\":\"阅读记录\",\"url\":\"\",\"package_name\":\"com.example.reader\"}]";
		Activity r = Robolectric.buildActivity(RecommendAppsActivity.class, new Intent().putExtra("data", data)).setup().get();
		ListView list = r.findViewById(R.id.listview);
		Ui.waitFor(() -> list.getChildCount() == 2);
		assertEquals(List.of("城市阅读", "图书借阅", "读者助手", "阅读记录"), Ui.texts(list));
		// The row's icon shows the install state: app_download for the missing first app, app_open
		// for the installed second one.
		assertEquals(List.of(R.drawable.app_download, R.drawable.app_open), List.of(icon(list, 0), icon(list, 1)));
		// Clicking the row of the app that is not installed opens its URL in the web view.
		list.getChildAt(0).performClick();
		Activity web = Ui.start(AppStart.nextStarted(r));
		Ui.waitFor(() -> page.equals(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl()));
	}

	@Test
	public void noRecommendedAppsSaysSo() throws Exception {
		// The Intent carries no "data" extra at all, so the screen must report that nothing is
		// recommended and leave its list empty.
		Activity r = Robolectric.buildActivity(RecommendAppsActivity.class, new Intent()).setup().get();
		Ui.waitFor(() -> "暂没有可推荐应用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) r.findViewById(R.id.listview)).getCount());
	}

	private static int icon(ListView list, int row) {
		// Reads, through the drawable's shadow, the resource id the row's doo ImageView was built
		// from; the row is taken by child index, so it must be on screen.
		return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.doo)).getDrawable()).getCreatedFromResId();
	}

	private static String fragment(Activity a) {
		// Assumes a FragmentActivity with a fragment in android.R.id.content; if there is none,
		// getClass is called on null and the test stops there.
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(android.R.id.content).getClass().getSimpleName();
	}
}
