/*
 * Helpers the user-centre tests share, all static on a class that can't be instantiated. A test
 * calls fresh in setup and teardown and start for the main screen. It then calls logIn or module,
 * each of which builds the next screen with next from the intent the previous screen started.
 * waitFor and tap let the looper and the server's replies run between steps. Variable's member
 * fields are statics shared with the app and across the tests of one JVM, which is why fresh
 * clears them.
 */
package com.zenbefen.android.factory.ucenter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.LoginActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the user-centre tests do as a user: open the app, log in, tap, wait, follow screens. */
final class Centre {

	private Centre() {
	}

	/**
	 * The state a newly started app is in, which the tests of one JVM don't get by themselves: no
	 * member logged in, and none of the app's request queue of a test before (its replies still on
	 * the way are dropped with that test's main looper, so Volley would hold back each later request
	 * for the same URL for good).
	 */
	static void fresh() throws Exception {
		Variable.SETTING_USER_NAME = "";
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_ID = "";
		Variable.SETTING_USER_MOBILE = "";
		Variable.IS_EXIST_PASSWORD = "";
		// The login callback is cleared with the member fields, so nothing a previous test's login
		// left behind stays for the next one.
		Variable.LOGIIN_CALLBACK = null;
		AppStart.newProcess();
	}

	/** The main screen, its configuration read. */
	static Activity start() throws Exception {
		Activity main = AppStart.launch();
		// The main screen is returned only once ConfigureUtils.app_datas has entries, that is,
		// once the configuration has been read.
		waitFor(() -> !ConfigureUtils.app_datas.isEmpty());
		return main;
	}

	/** Logs the seed's member in on the login screen that this activity has just opened. */
	static void logIn(Activity from) throws Exception {
		// next asserts that the intent names a LoginActivity, so logIn fails if from opened any
		// other screen.
		LoginActivity login = next(from, LoginActivity.class).get();
		((EditText) login.findViewById(R.id.login_name_et)).setText("reader");
		((EditText) login.findViewById(R.id.login_pwd_et)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// The login screen finishes when the login succeeds; a refused login leaves waitFor to run
		// out.
		waitFor(login::isFinishing);
	}

	/** The module opened from the main screen as the app's "gotoChild" broadcast does. */
	static ActivityController<Activity> module(Activity main, String sign) throws Exception {
		// The broadcast goes through main, whose receiver starts the module; next then builds the
		// activity from that intent.
		main.sendBroadcast(new Intent("com.zenbefen.android.app.gotoChild").putExtra("sign", sign));
		return next(main, Activity.class);
	}

	/** The activity that this one starts next, started (and of the expected class). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) throws Exception {
		Intent intent = AppStart.nextStarted(from);
		assertNotNull("no activity started", intent);
		// The unchecked cast is only made good by the assertTrue after it, which names the intent
		// when the class doesn't match.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		assertTrue(intent.toString(), expected.isAssignableFrom(cls));
		// setup drives the new activity through its lifecycle to visible, with the started intent
		// so its extras reach it.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Lets time pass (the replies' and the looper's) until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Finer steps than ShakeTest's helper, because these screens wait on many short replies in
		// a row.
		AppStart.waitFor(250, Duration.ofMillis(20), condition);
	}

	static void tap(Activity a, int id) {
		// performClick returns true only when a click listener ran, so tapping a view without one
		// fails the test.
		assertTrue(a.findViewById(id).performClick());
		// Idling runs whatever the click posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the class under root. */
	static <T extends View> T find(View root, Class<T> cls) {
		// The root is checked before its children, so the search is depth-first in layout order
		// and the first match wins; null when there is none.
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
