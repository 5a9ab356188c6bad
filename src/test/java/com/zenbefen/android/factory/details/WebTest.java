/*
 * Checks which URL a WebView is asked to load, both for the web module and for an out-link routed
 * through Go2Util. lastUrl reads the shadow's last loaded URL and returns null while the layout
 * has no web_view, so a wait can poll it before the view exists.
 */
package com.zenbefen.android.factory.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.WebActivity;
import com.zenbefen.android.factory.util.Go2Util;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web module's page and an out-link opened in WebActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	@Before
	public void setUp() throws Exception {
		ContentServer.start().store().reset();
	}

	@Test
	public void webModuleLoadsThePageTheServerNames() throws Exception {
		Activity activity = AppStart.openModule("web");
		// The page address the server gives for the web module.
		String page = ContentServer.start().base() + "web/page?id=about";
		Ui.waitFor(() -> page.equals(lastUrl(activity)));
	}

	@Test
	public void outLinkOpensInWebActivity() throws Exception {
		Activity main = AppStart.launch();
		String link = ContentServer.start().base() + "web/page?id=about";
		// An empty route with a link makes goTo treat the link as an out-link.
		Go2Util.goTo(main, "", link, "", null);
		Intent intent = AppStart.nextStarted(main);
		// The target is checked by resolving the intent through the package manager rather than by
		// reading its component.
		ResolveInfo target = main.getPackageManager().resolveActivity(intent, 0);
		assertEquals(WebActivity.class.getName(), target.activityInfo.name);
		// WebActivity is built directly with the same intent so its loaded URL can be polled.
		Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		Ui.waitFor(() -> link.equals(lastUrl(web)));
	}

	static String lastUrl(Activity activity) {
		WebView view = activity.findViewById(R.id.web_view);
		return view == null ? null : shadowOf(view).getLastLoadedUrl();
	}
}
