/*
 * Checks the screens a scanned code leads to, building each one from an intent shaped like the
 * scanner's output after a store reset and an app launch. shown renders CaptureResultActivity and
 * flattens its visible texts into one string with a '|' after each, so a single equality checks
 * both the labels and the action buttons for each code type. WXCaptureResultActivity must forward
 * the scanned link to the app's web view or to a news detail screen and then finish.
 * Sync3ScreenControlActivity must flip its button label once the server has recorded the new play
 * status for that screen.
 */
package com.zenbefen.android.factory.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureResultActivity;
import com.google.zxing.client.android.Sync3ScreenControlActivity;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.NewsDetailActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.WXCaptureResultActivity;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens a scanned code leads to: its result of each kind, and the screen-sync control. */
@RunWith(RobolectricTestRunner.class)
public class CaptureResultTest {

	@Before
	public void setUp() throws Exception {
		ContentServer.start().store().reset();
		AppStart.launch();
	}

	/** The extras the scanner hands over for a decoded code of that type. */
	private static Intent scanned(Class<? extends Activity> screen, String type, String raw) {
		// ewm_type chooses the layout, while ewm_ori_data is the raw decoded text; PRODUCT, WIFI
		// and ADDRESSBOOK results also need the parsed fields added as extra extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("ewm_format", "QR_CODE").putExtra("ewm_type", type).putExtra("ewm_time", "2026-12-14 10:00")
				.putExtra("ewm_meta", "").putExtra("ewm_ori_data", raw);
		return intent;
	}

	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Button is a TextView, so button labels are collected too; visibility is checked on the
		// view itself only, so a visible TextView under a GONE parent would still be listed.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			// Every text gets its own '|', so an empty text still shows, as in the "短信： |" of an
			// SMS code with no body.
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static String shown(Intent intent) {
		Activity a = Robolectric.buildActivity(CaptureResultActivity.class, intent).setup().get();
		// Only the content layout is searched, which keeps title-bar text out of the compared
		// string.
		return texts(a.findViewById(R.id.ewm_capture_result_content_layout));
	}

	@Test
	public void resultOfEachKindIsShown() {
		assertEquals("http://localhost:18733/web/page?id=1|打开网址|",
				shown(scanned(CaptureResultActivity.class, "URI", "url:http://localhost:18733/web/page?id=1")));
		assertEquals("电话： 10086|", shown(scanned(CaptureResultActivity.class, "TEL", "tel:10086")));
		// The body keeps its own colon, so only the first colon after the number separates the
		// number from the body.
		assertEquals("电话： 10086|短信： 明天见: 9点|发送短信|",
				shown(scanned(CaptureResultActivity.class, "SMS", "smsto:10086:明天见: 9点")));
		assertEquals("电话： 10086|短信： |发送短信|", shown(scanned(CaptureResultActivity.class, "SMS", "smsto:10086")));
		assertEquals("邮箱： news@localhost|", shown(scanned(CaptureResultActivity.class, "EMAIL_ADDRESS", "news@localhost")));
		assertEquals("图书馆开放时间 9:00-21:00|短信分享|邮件分享|",
				shown(scanned(CaptureResultActivity.class, "TEXT", "图书馆开放时间 9:00-21:00")));
		// The barcode line and the WIFI fields come from the added extras, not from the raw text.
		assertEquals("条形码：6901234567892|网上搜索|商品搜索|", shown(scanned(CaptureResultActivity.class, "PRODUCT", "6901234567892")
				.putExtra("NormalizedProductID", "6901234567892")));
		assertEquals("SSID：Library|密码：reading|加密类型：WPA|", shown(scanned(CaptureResultActivity.class, "WIFI",
				"WIFI:S:Library;T:WPA;P:reading;;").putExtra("ssid", "Library").putExtra("networkEncryption", "WPA")
				.putExtra("password", "reading")));
		Bundle card = new Bundle();
		card.putStringArray("names", new String[] {"张明"});
		card.putStringArray("phoneNumbers", new String[] {"13800000000", "09510000000"});
		card.putString("org", "市图书馆");
		// Several phone numbers are joined with "; " on one line.
		assertEquals("姓名：张明|公司：市图书馆|电话：13800000000; 09510000000|添加到通讯录|",
				shown(scanned(CaptureResultActivity.class, "ADDRESSBOOK", "MECARD:N:张明;").putExtras(card)));
	}

	@Test
	public void appResultScreenOpensLinksInTheAppAndItsOwnLinksAsContent() {
		Activity web = Robolectric.buildActivity(WXCaptureResultActivity.class,
				scanned(WXCaptureResultActivity.class, "URI", "url:localhost:18733/web/page?id=1")).setup().get();
		assertEquals("扫描结果", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
		Intent page = shadowOf(web).getNextStartedActivity();
		assertEquals(web.getPackageName() + ".webview", page.getAction());
		assertEquals("http://localhost:18733/web/page?id=1", page.getBundleExtra("extra").getString("url"));
		assertTrue(web.isFinishing());

		// An app link whose fragment names NewsDetail with id=3 opens NewsDetailActivity with id
		// "3" instead of a web page.
		Activity own = Robolectric.buildActivity(WXCaptureResultActivity.class,
				scanned(WXCaptureResultActivity.class, "URI", "http://localhost:18733/outlink#news/NewsDetail?id=3")).setup().get();
		Intent detail = shadowOf(own).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getBundleExtra("extra").getString("id"));
	}

	@Test
	public void screenControlSendsThePlayStateAndTogglesTheButton() throws Exception {
		Activity control = Robolectric.buildActivity(Sync3ScreenControlActivity.class,
				new Intent().putExtra("identifier", "hall-tv")).setup().get();
		Button button = (Button) control.findViewById(R.id.startpause_btn);
		assertEquals("暂停", button.getText().toString());
		button.performClick();
		// Polls for up to 250 × 20 ms, about 5 s, idling the main looper each time so the server's
		// reply can change the label.
		for (int i = 0; i < 250 && !"开始".contentEquals(button.getText()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("开始", button.getText().toString());
		// The pause must have reached the server: the screens record for this identifier now holds
		// status "2".
		assertEquals("2", ContentServer.start().store().find("screens", "identifier", "hall-tv").get("status").getAsString());
	}
}
