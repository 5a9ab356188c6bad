/*
 * Helpers that read and drive a view tree as a user would, shared by the card and sign-up tests.
 * collect walks visible views depth first and gathers every TextView with text; texts, tap and
 * tapItem build on it, so they see texts in layout order and ignore hidden branches. waitFor and
 * start hand off to AppStart and Robolectric.
 */
package com.zenbefen.android.factory.cards;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenbefen.android.factory.AppStart;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests of this area do as a user: wait for the screen, read its texts, tap a text. */
final class Ui {

	private Ui() {
	}

	/** Runs the main looper (and its delayed posts) until the condition holds; fails after ~10 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppStart.waitFor(300, Duration.ofMillis(100), condition);
	}

	/** The texts of the visible TextViews under the view. */
	static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out, new ArrayList<>());
		return out;
	}

	static List<String> texts(Activity activity) {
		// The decor view covers the whole window, so bars and dialogs drawn in it count too.
		return texts(activity.getWindow().getDecorView());
	}

	/** Clicks the nearest clickable view holding a visible TextView with this text. */
	static void tap(Activity activity, String text) {
		// collect needs a text list too; only the TextViews are used here.
		List<String> seen = new ArrayList<>();
		List<TextView> views = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), seen, views);
		for (TextView t : views) {
			if (text.contentEquals(t.getText())) {
				View v = t;
				// Climbs from the TextView to the first ancestor with a click listener, as when
				// the listener is set on a row and not on its label.
				while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
					v = (View) v.getParent();
				}
				// If no ancestor has a listener, later TextViews with the same text are still
				// tried before failing.
				if (v.hasOnClickListeners()) {
					v.performClick();
					return;
				}
			}
		}
		throw new AssertionError("nothing to tap: " + text);
	}

	/** Clicks the item of the list or grid holding a visible TextView with this text. */
	static void tapItem(Activity activity, String text) {
		List<TextView> views = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), new ArrayList<>(), views);
		for (TextView t : views) {
			View v = t;
			// Climbs to the view directly under the AdapterView, which is the item view whose
			// position the list can report.
			while (text.contentEquals(t.getText()) && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
				v = (View) v.getParent();
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				// Passes the position and adapter id as a real tap on the item would.
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no item: " + text);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		// An explicit component names the class; otherwise the package manager resolves the
		// implicit Intent to an activity.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// setup runs create, start and resume, so the returned activity is showing.
		return Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
	}

	private static void collect(View view, List<String> out, List<TextView> views) {
		// A hidden or gone view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are skipped, which keeps out and views the same length and in the same
		// order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
			views.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out, views);
			}
		}
	}
}
