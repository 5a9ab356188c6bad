/*
 * Runs the app under Robolectric with native graphics, starting from its launcher intent and
 * following each activity it starts until none follows. newProcess clears singletons left by
 * earlier tests. waitFor and nextStarted drive the main looper with short real sleeps so that
 * background replies can arrive. The run test waits for a list with rows, prints the screen's
 * texts and draws the decor view into a PNG file. launch and openModule are public and can be
 * called from other tests.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.unionpay.UnionpayUtil;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.VolleyRequestUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start: starts the content-server stand-in, runs the manifest's launcher,
 * follows the activities it starts (a user's tap past the guide) to the main screen, prints the
 * texts that screen shows and saves a screenshot as target/start.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * As a new process would: drops the request queue that an earlier test left with replies pending,
	 * and the payment helper that holds an earlier test's activity.
	 */
	public static void newProcess() throws Exception {
		// Each class must declare a static field mInstance; otherwise getDeclaredField throws and
		// the whole reset fails.
		for (Class<?> c : new Class<?>[] {VolleyRequestUtil.class, DataRequestUtil.class, UnionpayUtil.class}) {
			java.lang.reflect.Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			// The queue is cancelled and stopped before the field is cleared, so its pending
			// replies never arrive later; a null field skips this step.
			if (f.get(null) instanceof VolleyRequestUtil) {
				((VolleyRequestUtil) f.get(null)).getRequestQueue().cancelAll(request -> true);
				((VolleyRequestUtil) f.get(null)).getRequestQueue().stop();
			}
			f.set(null, null);
		}
	}

	/**
	 * Waits for the condition: up to tries rounds of a 20 ms sleep, then the main looper run with its
	 * clock moved on by step (zero: only what is due); fails if the condition never holds.
	 */
	public static void waitFor(int tries, Duration step, BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each round, so one that already holds costs no wait.
		// With tries 100 and a step of 100 ms, this sleeps at most about 2 s and moves the looper
		// clock on by up to 10 s.
		for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(step);
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** The visible texts under the view, in order, joined by spaces. */
	public static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		List<String> out = new ArrayList<>();
		// Empty texts are left out, and a child that gives nothing adds nothing, so the joined
		// result has no double spaces.
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (!t.isEmpty()) {
					out.add(t);
				}
			}
		}
		return String.join(" ", out);
	}

	/** Launches the app as its launcher icon would and returns the screen it settles on. */
	public static Activity launch() throws Exception {
		// The reset runs first, so the new activities never meet the request queue or helpers of a
		// previous test.
		newProcess();
		ContentServer.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Each started activity is created, started and resumed before the next one is looked for.
		// The loop ends when nothing is started within nextStarted's rounds.
		Activity activity = start(intent);
		while ((intent = nextStarted(activity)) != null) {
			activity = start(intent);
			View skip = activity.findViewById(R.id.jump_iv);
			// Only on the guide screen: this click is the user's tap past the guide, and its
			// result is the next activity started.
			if (activity instanceof GuideActivity && skip != null) {
				skip.performClick();
			}
		}
		return activity;
	}

	/**
	 * Starts the app, then opens a module as the app's own "gotoChild" broadcast does: a tab module
	 * shows in the tab screen, any other in the activity the main screen starts for it. Returns the
	 * activity that shows the module.
	 */
	public static Activity openModule(String sign) throws Exception {
		Activity main = launch();
		// Waits up to 250 rounds of 20 ms, about 5 s, for the module list to load, and does not
		// fail if the list never arrives.
		for (int i = 0; i < 250 && ConfigureUtils.app_datas.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// lets the tabs open their first module (100 ms after the list arrives) before switching
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		main.sendBroadcast(new Intent("com.zenbefen.android.app.gotoChild").putExtra("sign", sign));
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		// A tab module starts nothing, so the main screen itself is returned.
		return next == null ? main : start(next);
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// Needs an explicit intent: the component names the class to build, and getComponent is
		// null otherwise.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the activity starts another one (null when none comes). */
	public static Intent nextStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			// The looper runs before each check so that posted work, such as a click handler, can
			// start the activity. The sleep gives background threads time to post their replies,
			// for about 5 s at most.
			shadowOf(Looper.getMainLooper()).idle();
			// Taking the intent removes it from the shadow's list, so each start is seen only
			// once.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void run() throws Exception {
		Activity main = launch();
		View root = main.getWindow().getDecorView();
		waitFor(100, Duration.ofMillis(100), () -> showsList(root)); // the first module's list
		System.out.println("Main screen: " + main.getClass().getName());
		printTexts(root);
		// The root must be laid out by now, because createBitmap throws for a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// Creates target when it is absent; PNG is lossless, so the quality of 100 has no effect.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** Whether a list on screen under the view shows rows of its own (beyond its headers and footers). */
	private static boolean showsList(View v) {
		// isShown needs every ancestor visible and getGlobalVisibleRect needs some part on screen,
		// so lists in hidden tabs do not count.
		if (v instanceof ListView && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
			ListView list = (ListView) v;
			// One header, one footer and a count of 2 mean no rows of its own; a count of 3 means
			// one row.
			return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (showsList(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Prints each non-empty text on its own line, depth first, and skips whole hidden
		// subtrees.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
