/*
 * Customizes the scan-result screen of the parent capture-result activity by inflating its own
 * layout, theming the header from template colors and overriding the per-type hooks that fill the
 * result view for Wi-Fi, product, plain text and contact results. URL results are never shown: the
 * hook strips a "url:" prefix, hands the address to openWebUrlAction and closes the screen. Links
 * open through the app's own ".webview" intent action and fall back to a generic VIEW intent when
 * that launch throws. The hooks share the parent's oriData, mBundle, mInflater and mContext.
 * Contact rows built from addressbookList get their click behaviour from setBackgroundRes.
 */
package com.zenbefen.android.factory;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureResultActivity;
import com.google.zxing.client.android.LocaleManager;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.variable.Variable;

import java.util.ArrayList;

public class WXCaptureResultActivity extends CaptureResultActivity implements HogeActionBar.OnMenuClickListener {

	RelativeLayout view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so any view lookups made during the
		// parent's creation find this layout.
		view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.ewm_capture_result, null);
		setContentView(view);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initCaptureResultViews() {
		// The parent initializes first, and the header title, colors and back button are then
		// overridden here.
		super.initCaptureResultViews();
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("扫描结果");
		titleTv.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "moduleNavTitleColor", "#ffffff"));

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.header_layout);
		// Each color is read from the template map and falls back to white when the key is absent.
		layout.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "navBarBackground", "#ffffff"));
		// setBackgroundColor installs the background drawable, so the alpha from getBackground
		// applies to the color that was just set.
		layout.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);

		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	protected void setUrlLayoutDate(View view) {
		// replace removes every occurrence of "url:", not only the leading one. For example,
		// "url:example.com" becomes "example.com".
		if (oriData.startsWith("url:"))
			oriData = oriData.replace("url:", "");
		openWebUrlAction(oriData);
		// The screen closes right after the link is launched, so the result page never stays on
		// screen for URLs.
		finish();
	}

	@Override
	protected void webSearch(String data) {
		
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		intent.putExtra(SearchManager.QUERY, data);
		launchIntent(intent);
	}

	@Override
	protected void openProductSearch(String upc_code) {
		
		String url = "http://www.google." + LocaleManager.getProductSearchCountryTLD() + "/m/products?q=" + upc_code
				+ "&source=zxing";

		// If launching the in-app webview action throws, the catch opens the same URL with a
		// generic VIEW intent instead.
		try {
			Intent it = new Intent(getPackageName() + ".webview");
			// The URL is nested in a Bundle under "extra" with key "url", the same shape
			// openWebUrlAction uses.
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			it.putExtra("extra", bundle);
			launchIntent(it);
		} catch (Exception e) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			launchIntent(intent);
		}
	}
	@Override
	protected void setWifiLayoutDate(View view) {
		
		LinearLayout wifi = (LinearLayout) view.findViewById(R.id.ewm_capture_result_wifi_container);
		// A missing key yields null, which string concatenation in the rows renders as the text
		// null.
		final String ssid = mBundle.getString("ssid");
		final String networkEncryption = mBundle.getString("networkEncryption");
		final String password = mBundle.getString("password");

		TextView tv1 = (TextView) mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
		tv1.setText(Html.fromHtml("SSID：" + "<font color=#808080>" + ssid + "</font>"));
		tv1.setBackgroundResource(R.drawable.card_list_item_selected_bg);
		TextView tv2 = (TextView) mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
		tv2.setText(Html.fromHtml("密码：" + "<font color=#808080>" + password + "</font>"));
		tv2.setBackgroundResource(R.drawable.card_list_item_selected_bg);
		TextView tv3 = (TextView) mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
		tv3.setText(Html.fromHtml("加密类型：" + "<font color=" + "#FF6347" + ">" + networkEncryption + "</font>"));
		tv3.setBackgroundResource(R.drawable.card_list_item_selected_bg);

		// setHeight is in pixels, so these views act as 1 px separators between rows and a darker
		// 2 px line that closes the list.
		TextView h1 = new TextView(mContext);
		h1.setHeight(1);
		h1.setBackgroundColor(Color.parseColor("#dddddd"));
		TextView h2 = new TextView(mContext);
		h2.setHeight(1);
		h2.setBackgroundColor(Color.parseColor("#dddddd"));
		TextView h3 = new TextView(mContext);
		h3.setHeight(2);
		h3.setBackgroundColor(Color.parseColor("#cbcbcb"));

		// Rows and separators are added in alternating order: SSID, line, password, line,
		// encryption type, closing line.
		wifi.addView(tv1);
		wifi.addView(h1);
		wifi.addView(tv2);
		wifi.addView(h2);
		wifi.addView(tv3);
		wifi.addView(h3);
		findViewById(R.id.wifi_connect_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wifiConnect(ssid, networkEncryption, password);
			}
		});
		findViewById(R.id.wifi_connect_btn).setVisibility(View.GONE);
		
		
	}

	@Override
	protected void setProductLayoutDate(View view) {
		final String productId = mBundle.getString("NormalizedProductID");
		TextView tv = (TextView) view.findViewById(R.id.addressbook_text);
		// The barcode row carries the same underlined gray markup the text result uses.
		tv.setText(Html.fromHtml("条形码：" + "<u>" + "<font color=#808080>" + productId + "</font></u>"));
		tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
		findViewById(R.id.search_in_web_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				webSearch(productId);
			}
		});
		findViewById(R.id.search_product_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openProductSearch(productId);
			}
		});
	}

	@Override
	protected void setTextLayoutDate(View view) {
		TextView tv = (TextView) view.findViewById(R.id.addressbook_text);
		tv.setText(Html.fromHtml("<u>" + "<font color=#808080>" + oriData + "</font></u>"));
		tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);

		// The two buttons the product layout uses for searches are recolored here and relabeled
		// for sharing the raw text by SMS and by email.
		Button btn1 = (Button) findViewById(R.id.search_in_web_btn);
		Button btn2 = (Button) findViewById(R.id.search_product_btn);
		btn2.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
		btn1.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
		btn1.setText("短信分享");
		btn2.setText("邮件分享");
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A failure in sendMsg is only printed, and the screen stays as it is.
				try {
					sendMsg("", oriData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					sendEmail("", oriData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void setAddressBookLayoutDate(View view) {
		// names must hold at least one entry, because names[0] is read below and a null or empty
		// array throws there.
		final String[] names = mBundle.getStringArray("names");
		String pronunciation = mBundle.getString("pronunciation");
		final String[] phoneNumbers = mBundle.getStringArray("phoneNumbers");
		final String[] emails = mBundle.getStringArray("emails");
		final String note = mBundle.getString("note");
		final String[] addresses = mBundle.getStringArray("addresses");
		final String org = mBundle.getString("org");
		String birthday = mBundle.getString("birthday");
		final String title = mBundle.getString("title");
		String url = mBundle.getString("url");
		// The order of these calls fixes the row order on screen. Single-valued fields pass a
		// string, and multi-valued fields pass an array with a null string.
		addressbookList = new ArrayList<String>();
		setDataToList(names[0], null, addressbookList, "姓名", false);
		setDataToList(pronunciation, null, addressbookList, "拼音", false);
		setDataToList(birthday, null, addressbookList, "生日", false);
		setDataToList(org, null, addressbookList, "公司", false);
		setDataToList(title, null, addressbookList, "职务", false);
		setDataToList(null, phoneNumbers, addressbookList, "电话", true);
		setDataToList(null, emails, addressbookList, "邮箱", true);
		setDataToList(url, null, addressbookList, "主页", true);
		setDataToList(null, addresses, addressbookList, "地址", true);
		setDataToList(note, null, addressbookList, "备注", false);

		LinearLayout lin = (LinearLayout) view.findViewById(R.id.addressbook_linearlayout);
		int size = addressbookList.size();
		// Every row is followed by a 1 px separator except the last, which gets a 2 px one. For
		// three rows the result is row, thin line, row, thin line, row, thick line.
		for (int i = 0; i < size; i++) {
			TextView item = createAddressItem(i, size, addressbookList.get(i));
			lin.addView(item);
			TextView h = new TextView(mContext);
			h.setHeight(1);
			h.setBackgroundColor(Color.parseColor("#dddddd"));
			if (i == size - 1) {
				TextView h2 = new TextView(mContext);
				h2.setHeight(2);
				h2.setBackgroundColor(Color.parseColor("#cbcbcb"));
				lin.addView(h2);
			} else {
				lin.addView(h);
			}
		}
		findViewById(R.id.addressbook_addcontacts_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only names, phones, emails, note, addresses, org and title are passed on.
				// Pronunciation, birthday and homepage are shown but not passed.
				addContact(names, phoneNumbers, emails, note, addresses, org, title);
			}
		});
	}

	@Override
	protected void openWebUrlAction(String data) {
		
		if (!data.startsWith("http://") && !data.startsWith("https://"))
			data = "http://" + data;
		try {
			// Without a '#', indexOf returns -1 and substring(0, -1) throws. The empty catch then
			// lets the link fall through to the webview below.
			String key = data.substring(0, data.indexOf("#"));
			String outlink = data.substring(data.indexOf("#") + 1, data.length());
			// When the part before the first '#' contains the configured outlink key and something
			// follows the '#', the tail is routed inside the app through Go2Util and the method
			// returns.
			if(!TextUtils.isEmpty(key)&&key.contains(getResources().getString(R.string.ewm_outlink_key))){
				if(!TextUtils.isEmpty(outlink)){
					Bundle bundle = new Bundle();
					bundle.putString("sign", "sign");
					Go2Util.goTo(mContext, "", outlink, "", bundle);	
					return;
				}					
			}
		} catch (Exception e) {
		}   

		// This is the same webview launch with a VIEW fallback as in openProductSearch.
		try {
			Intent it = new Intent(getPackageName() + ".webview");
			Bundle bundle = new Bundle();
			bundle.putString("url", data);
			it.putExtra("extra", bundle);
			launchIntent(it);
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
			launchIntent(intent);
		}
	}

	@Override
	protected void setBackgroundRes(int i, int size, final String formattedString, TextView tv) {
		// Every branch applies the same background, so only whether the formatted text contains
		// <u> changes the clickable flag.
		if (i == 0) {
			if (formattedString.contains("<u>")) {
				tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				tv.setClickable(true);
			} else {
				tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				tv.setClickable(false);
			}
		} else if (i == size - 1) {
			if (formattedString.contains("<u>")) {
				tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				tv.setClickable(true);
			} else {
				tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				tv.setClickable(false);
			}
		} else {
			if (formattedString.contains("<u>")) {
				tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				tv.setClickable(true);
			} else {
				tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				tv.setClickable(false);
			}
		}
		// A click passes the whole formatted string to onItemClickAction.
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemClickAction(formattedString);
			}
		});

	}
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// Menu id -2 closes the screen, and any other id is ignored.
		case -2:
			finish();
			break;
		default:
			break;
		}
	}

	private final int ACTIONBAR_ID = 1;
	private HogeActionBar actionBar;
}
