/*
 * Boots the app against a freshly reset local content server and checks each main screen the
 * configuration's temp_name selects. The checks cover which activity class is built, which module
 * fragment is shown, and how tabs, side menus and the More list switch modules. They also cover
 * how the back key leaves the app and how JumpActivity hands a module to the tab screen.
 * mainScreen launches the app, overrides temp_name and builds the activity ConfigureUtils names,
 * then settle runs the main looper long enough for the module list to arrive. Views are found by
 * shown text and tapped through their nearest clickable ancestor. The loaded configuration is
 * static shared state, so tearDown reloads it after every test.
 */
package com.zenbefen.android.factory.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.JumpActivity;
import com.zenbefen.android.factory.MineRightForDefaultFragment;
import com.zenbefen.android.factory.MineRightForNewWXFragment;
import com.zenbefen.android.factory.MoreFragment;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.SettingForNewActivity;
import com.zenbefen.android.factory.base.ModuleActivity;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;

import contentserver.ContentServer;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screens that template/temp_name picks, each opening with the shipped modules and
 * switching module; the More module; leaving the app; JumpActivity's way in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

	@Before
	public void setUp() throws Exception {
		// Resets the server's store so data added by an earlier test is gone.
		ContentServer.start().store().reset();
	}

	@After
	public void tearDown() throws Exception {
		// Needed because tests put temp_name, userTemplateSet and exitType into the static
		// template_map.
		ConfigureUtils.initConfigData(); // drops what a test changed in the loaded configuration
	}

	/** Starts the app, then the main screen that the configuration names once temp_name reads as given. */
	private static FragmentActivity mainScreen(String tempName) throws Exception {
		// Launching first leaves the configuration loaded; the put afterwards overrides temp_name
		// before getMainActivity reads it.
		AppStart.launch();
		ConfigureUtils.template_map.put("temp_name", tempName);
		return settle((FragmentActivity) Robolectric.buildActivity(ConfigureUtils.getMainActivity()).setup().get());
	}

	/** Lets the screen's module list arrive from the server and the first module open (100 ms later). */
	private static <T> T settle(T screen) throws InterruptedException {
		// Fifty rounds of a real 20 ms sleep plus a main-looper idle, about one second, give
		// background replies time to land and be handled on the main thread.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Then 300 ms of looper time, which covers the first module's 100 ms delayed opening.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return screen;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppStart.waitFor(250, Duration.ofMillis(0), condition);
	}

	private static String shownSign(FragmentManager fm, int container) {
		Fragment f = fm.findFragmentById(container);
		// Returns null when the container holds no fragment; a shown fragment without arguments
		// would make this throw.
		return f == null ? null : f.getArguments().getString("sign");
	}

	/** A field of the i-th module of the list the server sent. */
	private static String module(int i, String field) {
		// Reads the module list as the server sent it into ConfigureUtils, so tests follow the
		// seeded order rather than fixed names.
		return ConfigureUtils.module_list.get(i).get(field);
	}

	/** Taps the shown text's nearest clickable view, as a finger on it would. */
	private static void tap(View root, String text) {
		View v = find(root, text);
		// Climbs parents until one is clickable; if find returned null because no shown view has
		// the text, this throws and fails the test here.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// Idles so work posted by the click runs before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String text) {
		// Matches exact text only on a view that is shown, meaning it and all its ancestors are
		// visible, so copies on hidden pages are skipped.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
			return v;
		}
		// Depth-first in child order; the first match wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The back key, as the app's own screens send it to an activity. */
	private static void back(Activity a) {
		// Calls onKeyDown directly instead of dispatching the event, so only the activity's own
		// handler runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void drawerListShowsTheMainModuleAndOpensAPickedOne() throws Exception {
		FragmentActivity main = mainScreen("drawerList");
		assertEquals(MainDrawerActivity.class, main.getClass());
		// The drawer screen first shows the news module in its frame.
		waitFor(() -> "news".equals(shownSign(main.getSupportFragmentManager(), R.id.frameLayout)));
		// the menu's list part: contribute, vote
		ViewGroup list = (ViewGroup) main.findViewById(R.id.drawer_bottom_list);
		assertEquals(2, list.getChildCount());
		// Child 1 is vote; clicking its item_layout starts ModuleActivity with the sign in the
		// extra bundle.
		list.getChildAt(1).findViewById(R.id.item_layout).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("vote", next.getBundleExtra("extra").getString("sign"));
	}

	@Test
	public void slideShowsTheFirstModuleAndSwitchesToAPickedOne() throws Exception {
		FragmentActivity main = mainScreen("drawer2");
		assertEquals(MainSlideActivity.class, main.getClass());
		// At start, sild_menu holds the first module of the server's list.
		assertEquals(module(0, "sign"), shownSign(main.getSupportFragmentManager(), R.id.sild_menu));
		((HomeEvent) main).toHome(); // the nav bar's menu button
		// 300 ms of looper time pass before the menu list is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		tap(main.findViewById(R.id.menu_frame_left_listview), module(1, "name"));
		assertEquals(module(1, "sign"), shownSign(main.getSupportFragmentManager(), R.id.sild_menu));
		// With userTemplateSet unset the right menu is the default one;
		// userTemplateSetPicksTheRightMenu checks the other case.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two) instanceof MineRightForDefaultFragment);
	}

	@Test
	public void theMemberMenuShowsTheLoggedInMemberWhenNoneIsSaved() throws Exception {
		AppStart.launch();
		ConfigureUtils.template_map.put("temp_name", "drawer2");
		// A token but no saved member: the menu has to fetch the member for this token and show
		// that member's name.
		Variable.SETTING_USER_TOKEN = "token-reader-1";
		try {
			FragmentActivity main = settle(Robolectric.buildActivity(MainSlideActivity.class).setup().get());
			TextView name = main.findViewById(R.id.menu_frame_two).findViewById(R.id.user_center_name);
			waitFor(() -> "读者小王".equals(name.getText().toString()));
		} finally {
			// Cleared even when the test fails, because tearDown only reloads the configuration.
			Variable.SETTING_USER_TOKEN = "";
		}
	}

	@Test
	public void drawerRightShowsTheModulesAsTabsAndSwitchesTab() throws Exception {
		FragmentActivity main = mainScreen("drawerRight");
		assertEquals(MainSlideOnlyRightActivity.class, main.getClass());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// the first four modules and 更多 as tabs and pages
		assertEquals(5, pager.getAdapter().getCount());
		// Taps module 2's name anywhere in the window; the pager has to land on page 2, the same
		// index as in the module list.
		tap(main.getWindow().getDecorView(), module(2, "name"));
		assertEquals(2, pager.getCurrentItem());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two) instanceof MineRightForDefaultFragment);
	}

	@Test
	public void userTemplateSetPicksTheRightMenu() throws Exception {
		AppStart.launch();
		ConfigureUtils.template_map.put("temp_name", "drawer2");
		// templateset2 switches the right menu to MineRightForNewWXFragment.
		ConfigureUtils.template_map.put("userTemplateSet", "templateset2");
		FragmentActivity main = settle(Robolectric.buildActivity(MainSlideActivity.class).setup().get());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two) instanceof MineRightForNewWXFragment);
		((HomeEvent) main).rightClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		tap(main.findViewById(R.id.menu_frame_two), "设置");
		assertEquals(SettingForNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreListsTheModulesPastTheTabsAndOpensOne() throws Exception {
		// The default main screen, whose tab fragment is reached through MainTabActivity's static
		// tabFragment.
		FragmentActivity main = settle((FragmentActivity) AppStart.launch());
		waitFor(() -> find(main.getWindow().getDecorView(), "更多") != null);
		tap(main.getWindow().getDecorView(), "更多");
		FragmentManager tabs = MainTabActivity.tabFragment.getChildFragmentManager();
		waitFor(() -> tabs.findFragmentById(R.id.frameLayout) instanceof MoreFragment);
		ListView list = (ListView) main.findViewById(R.id.listview);
		// The More list holds every module past the first four tabs: with N modules it has N-4
		// rows, and module 4 is its first.
		assertEquals(ConfigureUtils.module_list.size() - 4, list.getAdapter().getCount());
		tap(list, module(4, "name"));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(module(4, "sign"), next.getBundleExtra("extra").getString("sign"));
	}

	@Test
	public void backAsksBeforeLeavingTheApp() throws Exception {
		Activity main = AppStart.launch();
		// With the default exit type, one back press opens a confirm dialog.
		back(main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定要退出News & Services吗？", ((TextView) dialog.findViewById(R.id.my_dialog_message)).getText().toString());
		// Choosing 继续看看 closes the dialog and keeps the activity.
		tap(dialog.getWindow().getDecorView(), "继续看看");
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void pressTwiceModeLeavesOnTheSecondPress() throws Exception {
		Activity main = AppStart.launch();
		// Set after launch; the back handler reads exitType when the key is pressed.
		ConfigureUtils.template_map.put("exitType", "pressTwo");
		back(main);
		assertEquals("再按一次退出News & Services", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press calls System.exit, and a security manager that refuses exit turns that
		// into an exception the test catches instead of the JVM stopping.
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			back(main);
			fail("the second press leaves the app");
		} catch (SecurityException e) {
			// The activity is already finishing when the exit is attempted.
			assertTrue(main.isFinishing());
		} finally {
			// Restored in finally; leaving this manager in place would turn any later exit into an
			// exception.
			System.setSecurityManager(none);
		}
	}

	@Test
	public void tabsComeBackToTheNewsListLinksStayOnTheirTabAndMoreOpensTheList() throws Exception {
		FragmentActivity main = settle((FragmentActivity) AppStart.launch());
		FragmentManager tabs = MainTabActivity.tabFragment.getChildFragmentManager();
		// the sub-columns of 本地 share their small view ids with the action bar and the slides
		AppStart.waitFor(100, Duration.ofMillis(100), () -> find(main.getWindow().getDecorView(), "民生") != null);
		// Visits three other tabs and comes back to 新闻, settling after each tap so every tab loads
		// before the next one.
		for (String tab : new String[] {"直播", "点播", "天气", "新闻"}) {
			tap(main.getWindow().getDecorView(), tab);
			settle(main);
		}
		// Back on 新闻, the frame again holds the news module, and its list still reaches the seeded
		// item.
		assertEquals("news", shownSign(tabs, R.id.frameLayout));
		AppStart.waitFor(100, Duration.ofMillis(100), () -> find(tabs.findFragmentById(R.id.frameLayout).getView(), "城市图书馆新馆开放") != null);

		// JumpActivity finishes itself and forwards module_id in the intent it starts for the tab
		// screen.
		Activity jump = Robolectric.buildActivity(JumpActivity.class, new Intent().putExtra("module_id", "weather")).setup().get();
		Intent next = shadowOf(jump).getNextStartedActivity();
		assertTrue(jump.isFinishing());
		// The forwarded intent rebuilds the tab screen, whose static tabFragment then shows
		// weather.
		settle(Robolectric.buildActivity(MainTabActivity.class, next).setup());
		assertEquals("weather", shownSign(MainTabActivity.tabFragment.getChildFragmentManager(), R.id.frameLayout));

		FragmentActivity right = mainScreen("drawerRight");
		tap(right.getWindow().getDecorView(), "更多");
		// On drawerRight, 更多 is page 4, after the four module pages.
		assertEquals(4, ((ViewPager) right.findViewById(R.id.viewpager)).getCurrentItem());
		ListView list = (ListView) right.findViewById(R.id.listview);
		assertEquals(ConfigureUtils.module_list.size() - 4, list.getAdapter().getCount());
	}
}
