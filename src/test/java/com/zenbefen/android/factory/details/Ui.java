/*
 * Static helpers that read and drive a screen through its view tree, as a user would. texts and
 * tap share collect, a depth-first walk that skips invisible subtrees and empty TextViews. tap
 * then climbs from a matching TextView to the first ancestor that has a click listener. start
 * builds whichever activity an intent names, and phone adjusts the host's storage and network
 * info.
 */
package com.zenbefen.android.factory.details;


import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.AppStart;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the detail tests do as a user: wait for the screen, read its texts, tap a text. */
final class Ui {

	private Ui() {
	}

	/** Runs the main looper (and its delayed posts) until the condition holds; fails after ~10 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppStart.waitFor(300, Duration.ofMillis(100), condition);
	}

	/** The texts of the visible TextViews under the activity's window. */
	static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		// The walk starts at the activity's decor view, so dialogs and popups in other windows are
		// not read.
		collect(activity.getWindow().getDecorView(), out, null);
		return out;
	}

	/** Clicks the nearest clickable view holding a visible TextView with this text. */
	static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** Clicks the nearest clickable view (under root) holding a visible TextView with this text. */
	static void tap(View root, String text) {
		List<View> found = new ArrayList<>();
		collect(root, new ArrayList<>(), v -> {
			// contentEquals needs an exact match, so a TextView that only contains the text as
			// part of a longer string is not tapped.
			if (text.contentEquals(((TextView) v).getText())) {
				found.add(v);
			}
		});
		for (View v : found) {
			// The climb stops at the view hierarchy's root, whose parent is not a View.
			while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			// The first match with a clickable ancestor is clicked; if no match has one, the
			// AssertionError below is thrown.
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("nothing to tap: " + text);
	}

	/**
	 * Makes the host a phone with storage: a mounted card, and networks named as a phone names them
	 * ("WIFI", "MOBILE"; the host leaves the names out).
	 */
	static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// Sets the private mTypeName by reflection: the WIFI type gets "WIFI", and every other
			// type gets "MOBILE".
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		// setup runs the activity through its first lifecycle steps. If the named class does not
		// match the caller's T, the unchecked cast fails only at the caller's assignment.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static void collect(View view, List<String> out, java.util.function.Consumer<View> each) {
		// Both INVISIBLE and GONE end the walk for the whole subtree, even where children are
		// themselves visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Every non-empty text goes into out, and the callback runs only for those same views.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
			if (each != null) {
				each.accept(view);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out, each);
			}
		}
	}
}
