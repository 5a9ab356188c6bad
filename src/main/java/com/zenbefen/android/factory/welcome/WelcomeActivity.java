/*
 * Shows the welcome layout and waits for ConfigureUtils.init to call back. A non-empty message is
 * shown as a long toast and closes the screen; an empty or null one leads to InitUtil.init and a
 * jump to the next screen. The activity finishes in both cases, so back does not return here.
 */
package com.zenbefen.android.factory.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbefen.android.factory.GuideActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.InitUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.widget.CustomToast;

/**
 * 启动页: reads the configuration, runs the start-up calls, then opens the guide on a first open
 * and the main screen otherwise. Extras it was started with (JumpActivity's "extra" bundle) are
 * handed on.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		ConfigureUtils.init(new ConfigureUtils.InItCallBack() {
			@Override
			public void onFinish(String msg) {
				// Any non-empty text from the callback is treated as a failure.
				if (!TextUtils.isEmpty(msg)) {
					CustomToast.makeText(WelcomeActivity.this, msg, Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				// Runs before the first-open flag is read on the next line.
				InitUtil.init(WelcomeActivity.this);
				Intent intent = new Intent(WelcomeActivity.this,
						Variable.IS_FIRST_OPEN ? GuideActivity.class : ConfigureUtils.getMainActivity());
				// Copies all extras of the starting intent into the new one; an intent with no
				// extras adds nothing.
				intent.putExtras(getIntent());
				startActivity(intent);
				// Finishes right after starting the next screen.
				finish();
			}
		});
	}
}
