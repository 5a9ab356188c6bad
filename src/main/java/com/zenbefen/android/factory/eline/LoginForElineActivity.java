package com.zenbefen.android.factory.eline;

import android.os.Bundle;

import com.zenbefen.android.factory.base.BaseSimpleActivity;

/**
 * Host screen for LoginFragment. The fragment checks for this type to show its own back button and
 * title, and to finish on menu click or after a login.
 */
public class LoginForElineActivity extends BaseSimpleActivity {

	private LoginFragment mFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragment = new LoginFragment();
		mFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
	};
	
}
