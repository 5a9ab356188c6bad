/*
 * Holds the user actions shared by the account tests, each acting on the main looper: clear the
 * static login state, type into a field, tap a view and wait for its posted work, poll for a
 * condition, and build the activity a screen has just started. next checks the started class
 * before building, so a wrong screen fails with the intent in its message.
 */
package com.zenbefen.android.factory.accounts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.variable.Variable;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the account tests do as a user: wait, type, tap, follow the screen the app starts. */
final class Ui {

	private Ui() {
	}

	/** Logged out, no login callback: the state a fresh app starts in. */
	static void loggedOut() {
		// These static fields persist between tests in one run, so every test resets them to the
		// empty, logged-out values.
		Variable.SETTING_USER_NAME = "";
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_ID = "";
		Variable.SETTING_USER_MOBILE = "";
		Variable.IS_EXIST_PASSWORD = "";
		Variable.LOGIIN_CALLBACK = null;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppStart.waitFor(250, Duration.ofMillis(0), condition);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static void tap(View root, int id) {
		// performClick returns false when the view has no click listener, so tapping a view that
		// ignores taps fails here. Idling then runs the posted work, making toasts and started
		// intents visible at once.
		assertTrue(root.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that this one starts next, started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent intent = AppStart.nextStarted(from);
		assertNotNull("no activity started", intent);
		assertTrue(intent.toString(), intent.getComponent().getClassName().equals(expected.getName()));
		// setup drives the built activity through create, start and resume with the intent, so its
		// views are ready to use.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
