/*
 * Checks where WelcomeActivity sends the app once it is set up: to GuideActivity on a fresh
 * install, and straight to MainTabActivity once the installed version name has been stored. From
 * the guide, the skip button must lead to the tabs, whose titles come from the server data reset
 * before each test.
 */
package com.zenbefen.android.factory.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.GuideActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.main.MainTabActivity;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher reads the configuration and reaches the tabbed main screen, through the guide on a first open. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		ContentServer.start().store().reset();
	}

	@Test
	public void firstOpenGoesThroughTheGuideToTheTabs() throws Exception {
		// nextStarted gives the intent that the welcome screen started after setup brought it to
		// resume.
		Intent next = AppStart.nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		guide.findViewById(R.id.jump_iv).performClick();
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTabs(Robolectric.buildActivity(MainTabActivity.class, next).setup().get());
	}

	@Test
	public void laterOpenGoesStraightToTheTabs() throws Exception {
		// This first WelcomeActivity is only built, not set up, to serve as a context for the
		// preferences and package manager; a second one is set up below.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).get();
		SharedPreferenceService.getInstance(welcome).put("APP_VERSION_NAME", welcome.getPackageManager()
				.getPackageInfo(welcome.getPackageName(), 0).versionName);
		Intent next = AppStart.nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Five tabs at most: the server's first four modules, then "更多" for the rest. */
	private static void assertTabs(Activity main) throws Exception {
		View tabs = main.findViewById(R.id.tab_layout);
		List<String> titles = new ArrayList<>();
		// Polls up to 250 times with a 20 ms sleep, idling the main looper each round, and stops
		// at the first non-empty collection, so all the tab titles must appear together.
		for (int i = 0; i < 250 && titles.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			collect(tabs, titles);
		}
		assertEquals(Arrays.asList("新闻", "直播", "点播", "天气", "更多"), titles);
	}

	private static void collect(View view, List<String> out) {
		// Only visible tv_tab_text_big labels count, collected depth first, which gives them in
		// tab order.
		if (view.getId() == R.id.tv_tab_text_big && view.getVisibility() == View.VISIBLE) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
