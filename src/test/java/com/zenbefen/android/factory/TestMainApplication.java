/*
 * Clears the shared request queue and helpers before the app's application terminates.
 */
package com.zenbefen.android.factory;

import com.zenbefen.android.factory.application.MainApplication;

/**
 * The app's application as the tests run it (robolectric.properties): when a test ends, the
 * replies still on their way to its request queue are cancelled, so that none is delivered while
 * the next test sets up, before its application exists.
 */
public class TestMainApplication extends MainApplication {

	@Override
	public void onTerminate() {
		try {
			AppStart.newProcess();
		} catch (Exception e) {
			// onTerminate cannot throw checked exceptions, so a failed reset is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
		super.onTerminate();
	}
}
