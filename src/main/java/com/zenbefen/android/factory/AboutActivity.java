/*
 * Shows one of four HTML pages in a WebView, chosen by the number string passed under ABOUT_TYPE.
 * onCreate sets the title, action-bar icon and request address for that type and applies template
 * colors, then setAbout fetches the page. onMenuClick and finisActivity leave with an animation
 * that matches the type.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.SettingBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.widget.CustomToast;

public class AboutActivity extends BaseSimpleActivity {
	public static final String ABOUT_TYPE = "ABOUT_TYPE";
	private WebView mWebView;
	/** 0关于我们 1积分规则 2会员等级 3游戏规则 */
	private int aboutType = 0;
	/**
	 * Starts as the request address; setAbout later overwrites it with the styled HTML it loads.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// bundle comes from the base class, and its string is parsed to an int; a value outside 0
		// to 3 matches no case, which leaves url empty and the title unset.
		aboutType = Integer.valueOf(bundle.getString(ABOUT_TYPE));

		switch (aboutType) {
		case 0:
			actionBar.setTitle("关于我们");
			url = ConfigureUtils.getAboutUsUrl();
			actionBar.setActionView(R.drawable.nav_back_selector);
			break;
		case 1:
			actionBar.setTitle("积分规则");
			url = ConfigureUtils.getUrl(ConfigureUtils.api_map,
					"userInfo/about_credits_rules");
			actionBar.setActionView(R.drawable.navbar_icon_cancel_selector);
			break;
		case 2:
			actionBar.setTitle("会员等级");
			url = ConfigureUtils.getUrl(ConfigureUtils.api_map,
					"userInfo/about_members_rules");
			actionBar.setActionView(R.drawable.navbar_icon_cancel_selector);
			break;
		case 3:
			actionBar.setTitle("游戏规则");
			actionBar.setActionView(R.drawable.nav_back_selector);
			// Type 3 takes its address from the caller's bundle, not from the configuration maps.
			url = bundle.getString("url");
			break;
		}

		// Both colors fall back to white when the template lacks the key.
		actionBar.setBackgroundColor(ConfigureUtils.getMultiColor(
				ConfigureUtils.template_map, "navBarBackground", "#ffffff"));
		actionBar.setTitleColor(ConfigureUtils.getMultiColor(
				ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));

		mWebView = (WebView) findViewById(R.id.web_view);
		setAbout();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2:
			finisActivity();
			break;
		}
	}

	private void setAbout() {
		// Without a connection only a toast appears: no request is sent and the WebView stays
		// empty.
		if (!Util.isConnected()) {
			CustomToast.showToast(AboutActivity.this, R.string.no_connection);
		} else {
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {
							try {
								SettingBean setting = JsonUtil
										.getSettingList(response).get(0);

								// Only the first SettingBean is read. An empty about leaves the
								// page blank, and an empty list makes get(0) throw into the catch
								// below.
								if (!TextUtils.isEmpty(setting.getAbout())) {
									url = setting.getAbout();
									url = "<style>*{background: none;} body, body.small{margin:0;padding-top:0; padding-left:10px; padding-right:10px; font-size:16px; line-height:1.5;word-wrap:break-word;word-break:break-all;}body.middle{font-size:26px;}body.big{font-size:38px;}p{text-indent:2em;}</style>"
											+ url;
									mWebView.loadDataWithBaseURL(null, url,
											"text/html", "utf-8", null);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null);
		}
	}

	private void finisActivity() {
		// Type 0 slides out with left2Right, and types 1 to 3 with goBackT2B.
		switch (aboutType) {
		case 0:
			left2Right();
			break;
		case 1:
		case 2:
		case 3:
			goBackT2B();
			break;

		}
	}
}
