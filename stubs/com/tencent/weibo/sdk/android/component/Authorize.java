// Stand-in for the Tencent Weibo SDK's Authorize (its web sign-in screen): no sign-in can happen
// here, so it closes at once as cancelled.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

public class Authorize extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
