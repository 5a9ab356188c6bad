/*
 * Checks the web module's WebView under Robolectric: the page it loads from the content server,
 * the JavaScript bridge registered as "android", its WebViewClient and WebChromeClient, and the
 * right-edge gesture view. It also follows a link sent through Go2Util into WebActivity. Most
 * tests first wait through webModule until the view's last loaded URL is the server's about page,
 * then take the clients or the bridge from the view's shadow and call them directly. lastUrl reads
 * that URL and gives null while the activity has no web_view.
 */
package com.zenbefen.android.factory.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.WebActivity;
import com.zenbefen.android.factory.WebFragment;
import com.zenbefen.android.factory.base.ModuleActivity;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.MyDialog;
import com.zenbefen.android.factory.util.Go2Util;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The web module's page, its bridge, links, dialogs and edge swipe, and an out-link opened in WebActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	@Before
	public void setUp() throws Exception {
		ContentServer.start().store().reset();
	}

	@Test
	public void webModuleLoadsThePageTheServerNames() throws Exception {
		Activity activity = AppStart.openModule("web");
		String page = ContentServer.start().base() + "web/page?id=about";
		// The module's page loads asynchronously, so the test waits until the server's about page
		// is the last URL loaded.
		Ui.waitFor(() -> page.equals(lastUrl(activity)));
	}

	@Test
	public void outLinkOpensInWebActivity() throws Exception {
		Activity main = AppStart.launch();
		String link = ContentServer.start().base() + "web/page?id=about";
		Go2Util.goTo(main, "", link, "", null);
		Intent intent = AppStart.nextStarted(main);
		// The started intent must resolve to WebActivity, which is then built from it to check
		// that it loads the same link.
		ResolveInfo target = main.getPackageManager().resolveActivity(intent, 0);
		assertEquals(WebActivity.class.getName(), target.activityInfo.name);
		Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		Ui.waitFor(() -> link.equals(lastUrl(web)));
	}

	/** The web module's view once its page shows. */
	private static WebView webModule(Activity activity) throws Exception {
		String page = ContentServer.start().base() + "web/page?id=about";
		Ui.waitFor(() -> page.equals(lastUrl(activity)));
		return activity.findViewById(R.id.web_view);
	}

	@Test
	public void aPageOfAnotherSiteGetsNoMemberAndInstallsNothing() throws Exception {
		WebView view = webModule(AppStart.openModule("web"));
		// The bridge is the object registered on the view under the name "android".
		WebFragment.MyJavaScript bridge = (WebFragment.MyJavaScript) shadowOf(view).getJavascriptInterface("android");
		// The finally block clears the token, so later tests start without one even if an
		// assertion fails.
		Variable.SETTING_USER_TOKEN = "token-reader-1";
		try {
			bridge.callUserInfo();
			shadowOf(Looper.getMainLooper()).idle();
			// On the server's own page, callUserInfo loads a URL that carries the member's token.
			assertTrue(shadowOf(view).getLastLoadedUrl().contains("token-reader-1"));
			view.loadUrl("http://other.invalid/page");
			bridge.callUserInfo();
			shadowOf(Looper.getMainLooper()).idle();
			// Once the view shows another site, the same call loads getUserInfo() with no token in
			// it.
			assertEquals("javascript:getUserInfo()", shadowOf(view).getLastLoadedUrl());
		} finally {
			Variable.SETTING_USER_TOKEN = "";
		}
		view.loadUrl("http://other.invalid/page");
		// An install requested from another site's page is refused with the failure toast.
		bridge.installApp("http://other.invalid/app.apk");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLinkToAnotherSiteOpensInTheBrowser() throws Exception {
		Activity activity = AppStart.openModule("web");
		WebView view = webModule(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// A server page stays in the view (false), while another site's link is handled (true) by
		// starting an ACTION_VIEW intent for the browser.
		assertFalse(client.shouldOverrideUrlLoading(view, ContentServer.start().base() + "web/page?id=2"));
		assertTrue(client.shouldOverrideUrlLoading(view, "http://other.invalid/news"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.invalid/news", browser.getDataString());
	}

	@Test
	public void thePageAsksTheUserBeforeLocatingOrConfirming() throws Exception {
		WebView view = webModule(AppStart.openModule("web"));
		WebChromeClient chrome = shadowOf(view).getWebChromeClient();
		// The callback's answer stays null until the user answers the dialog, which shows that the
		// prompt waits for the user.
		Boolean[] allowed = {null};
		chrome.onGeolocationPermissionsShowPrompt("http://localhost", (origin, allow, retain) -> allowed[0] = allow);
		assertNull(allowed[0]);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Boolean.FALSE, allowed[0]);

		JsResult result = new JsResult(r -> { });
		// onJsConfirm returns true because its dialog handles the confirm, and the result is left
		// unset until a button is pressed.
		assertTrue(chrome.onJsConfirm(view, "", "删除这条评论？", result));
		assertFalse(result.getResult());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button cancels the JsResult rather than confirming it.
		assertTrue(shadowOf(result).wasCancelled());
	}

	@Test
	public void theBridgeAnswersOnItsOwnThreadAndShowsTheCallOnTheScreen() throws Exception {
		Activity activity = AppStart.openModule("web");
		WebView view = webModule(activity);
		WebFragment.MyJavaScript bridge = (WebFragment.MyJavaScript) shadowOf(view).getJavascriptInterface("android");
		boolean[] installed = {false};
		Throwable[] failed = {null};
		// The bridge methods run on a thread of their own, as WebView calls them. Any throwable is
		// kept in failed and checked on the test thread, because an exception on that thread would
		// not fail the test by itself.
		Thread bridgeThread = new Thread(() -> {
			try {
				// The app's own package must count as installed.
				installed[0] = bridge.getAppState(activity.getPackageName());
				bridge.makeTelephone("12345");
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		bridgeThread.start();
		bridgeThread.join();
		assertNull(failed[0]);
		assertTrue(installed[0]);
		// The call's dialog is posted to the main thread, so the idle lets it appear before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog);
	}

	@Test
	public void aFlingOnTheRightEdgeReachesTheScreen() throws Exception {
		// Built from the web module's intent so that the counting subclass shows the same module.
		SwipedModuleActivity activity = Robolectric.buildActivity(SwipedModuleActivity.class, AppStart.openModule("web").getIntent()).setup().get();
		webModule(activity);
		View edge = activity.findViewById(R.id.webview_gesture_right);
		// trackers that an earlier test's views gave back to the framework's pool read no speed
		// under Robolectric: take them out, so that the edge's detector makes a new one
		VelocityTracker.obtain();
		VelocityTracker.obtain();
		long t = SystemClock.uptimeMillis();
		// Down at y 100, a move to y 300 after 10 ms and up at y 500 after 20 ms: 400 px in 20 ms
		// along the right edge, read as one fling.
		edge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 100, 0));
		edge.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, 300, 0));
		edge.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 500, 0));
		assertEquals(1, activity.rightClicks);
	}

	/** The module screen, counting the right-edge swipes that reach it. */
	public static class SwipedModuleActivity extends ModuleActivity {
		/**
		 * Counts the calls to rightClick, which the right-edge gesture makes.
		 */
		int rightClicks;

		@Override
		public void rightClick() {
			rightClicks++;
		}
	}

	static String lastUrl(Activity activity) {
		WebView view = activity.findViewById(R.id.web_view);
		// Gives null while the activity has no web_view, so a wait can poll before the layout
		// exists.
		return view == null ? null : shadowOf(view).getLastLoadedUrl();
	}
}
