// Stand-in for the Umeng feedback SDK's FeedbackAgent: there is no feedback service here, so it
// syncs nothing and opens nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}
}
