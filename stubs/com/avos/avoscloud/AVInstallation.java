// Stand-in for the AVOS (LeanCloud) SDK's AVInstallation: there is no cloud to save to, so a save
// is accepted and its callback is told it succeeded, on the main thread.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

public class AVInstallation {
	private static final AVInstallation current = new AVInstallation();

	public static AVInstallation getCurrentInstallation() {
		return current;
	}

	public void saveInBackground() {
	}

	public void saveInBackground(final SaveCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The SDK reports failed saves here; this stub never passes an error.
				callback.done(null);
			}
		});
	}
}
