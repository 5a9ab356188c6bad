/*
 * Base home activity that MainTabActivity extends: on creation it registers itself with
 * MainApplication, inflates the main fragment layout and starts an update check, then forwards
 * every resume and pause to UmengUtil.
 */
package com.zenbefen.android.factory.main;

import android.os.Bundle;

import com.zenbefen.android.app.yinchuan.R;
import com.zenbefen.android.factory.application.MainApplication;
import com.zenbefen.android.factory.base.BaseActivity;
import com.zenbefen.android.factory.util.UmengUtil;

public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().setActivity(this);
		setContentView(R.layout.main_fragment_layout);
		/** 友盟检查更新 */
		UmengUtil.umengUpdateAgent(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	}
	
}
