// Stand-in for the Umeng feedback SDK's FeedbackAgent: there is no Umeng feedback service here, so
// sync does nothing, and the conversation screen it opens is the app's own FeedBackActivity, which
// posts to and lists from the configuration's feedback URL.
package com.umeng.fb;

import android.content.Context;

import com.zenbefen.android.factory.AvosInitUtil;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/**
	 * Empty, whereas the Umeng SDK fetches new replies here.
	 */
	public void sync() {
	}

	public void startFeedbackActivity() {
		AvosInitUtil.feedBack(context);
	}
}
