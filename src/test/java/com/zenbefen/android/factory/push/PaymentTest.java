/*
 * Runs the Alipay, WeChat pay and UnionPay flows against orders held in the content server's
 * store, starting from a fresh store and a launched app. Alipay outcomes are appended to calls, so
 * comparing calls.toString() shows exactly which callback path ran and how many times.
 * PayTask.setPaid(true) makes the Alipay call answer paid, and tearDown sets it back so every test
 * starts unpaid. Web-page payments go through the web module's JavaScript bridge, reached by page,
 * so the tests call what a page script would. Result URLs that the code saves in shared
 * preferences are read back through pref.
 */
package com.zenbefen.android.factory.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.unionpay.uppay.PayActivity;
import com.zenbefen.android.app.yinchuan.wxapi.WXPayEntryActivity;
import com.zenbefen.android.factory.AliPayUtil;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.SignUtils;
import com.zenbefen.android.factory.WebActivity;
import com.zenbefen.android.factory.WebFragment;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.unionpay.UnionpayUtil;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.utils.WXPayUtil;

import contentserver.ContentServer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The web pages' payments: Alipay, WeChat pay and UnionPay build the order as the code does and hand
 * it to the payment stand-ins, which answer unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	private Activity main;
	/**
	 * JUnit makes a new instance for each test, so calls starts empty every time.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final AliPayUtil.AlipayCallBack callBack = new AliPayUtil.AlipayCallBack() {
		public void paySuccessListener() {
			calls.add("success");
		}

		public void payCancleListener() {
			calls.add("cancel");
		}

		public void payFailListener() {
			calls.add("fail");
		}
	};

	@Before
	public void setUp() throws Exception {
		ContentServer.start().store().reset();
		main = AppStart.launch();
	}

	@After
	public void tearDown() {
		PayTask.setPaid(false);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppStart.waitFor(250, Duration.ofMillis(0), condition);
	}

	private String pref(String key) {
		// The empty default lets a missing key compare as "", so an endsWith check waits instead
		// of throwing.
		return SharedPreferenceService.getInstance(main).get(key, "");
	}

	/** An order whose record carries the merchant's keys, as the server sends them with it. */
	private String keyedOrder(KeyPair keys) {
		JsonObject order = new JsonObject();
		order.addProperty("title", "电子期刊单期");
		order.addProperty("brief", "2027年第1期");
		order.addProperty("price", "10.00");
		order.addProperty("pid", "2088000000000000");
		// Both keys go in as Base64 without line breaks, inside the order record itself.
		order.addProperty("private_key", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
		order.addProperty("public_key", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		// The id the store gives the new record is the order id that the result URLs below carry.
		return ContentServer.start().store().add("orders", order).get("id").getAsString();
	}

	@Test
	public void alipaySignsTheOrderAndTheUnpaidAnswerRunsTheFailPath() throws Exception {
		String id = keyedOrder(KeyPairGenerator.getInstance("RSA").generateKeyPair());
		new AliPayUtil(main).getAlipayOrderFromNet(id, "web", new DataRequestUtil(main), callBack);
		waitFor(() -> !calls.isEmpty());
		assertEquals("[fail]", calls.toString());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// The unpaid answer also stores the order's fail page as errorUrl.
		assertEquals(ContentServer.start().base() + "pay/result?order_id=" + id + "&status=fail", pref("errorUrl"));

		calls.clear();
		PayTask.setPaid(true);
		// The same signed order, now answered paid, must take only the success path.
		new AliPayUtil(main).getAlipayOrderFromNet(id, "web", new DataRequestUtil(main), callBack);
		waitFor(() -> !calls.isEmpty());
		assertEquals("[success]", calls.toString());
	}

	@Test
	public void alipayWithoutKeysPaysNothingAndAFreeOrderGoesToItsSuccessPage() throws Exception {
		new AliPayUtil(main).getAlipayOrderFromNet("1", "web", new DataRequestUtil(main), callBack);
		// Order "1" has no keys, so nothing gets signed; errorUrl is still written, and that write
		// is the signal waited for.
		waitFor(() -> pref("errorUrl").endsWith("order_id=1&status=fail"));
		// The extra sleep and idle give any late callback a chance to arrive before asserting that
		// none did.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calls.isEmpty());

		// Order "2" goes straight to its success page in WebActivity, with no payment callback.
		new AliPayUtil(main).getAlipayOrderFromNet("2", "web", new DataRequestUtil(main), callBack);
		Intent page = AppStart.nextStarted(main);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(ContentServer.start().base() + "pay/result?order_id=2&status=success",
				page.getBundleExtra("extra").getString("url"));
		assertTrue(calls.isEmpty());
	}

	@Test
	public void orderSignatureVerifiesWithThePublicKeyAndABadKeySignsNothing() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String order = "partner=\"2088\"&out_trade_no=\"3\"&total_fee=\"10.00\"";
		Signature verify = Signature.getInstance("SHA1WithRSA");
		verify.initVerify(keys.getPublic());
		verify.update(order.getBytes("UTF-8"));
		// The signature must be Base64 SHA1withRSA over the UTF-8 bytes, since only then does it
		// verify with the public key; the private key here is Base64 with line wrapping and is
		// still accepted.
		assertTrue(verify.verify(Base64.decode(
				SignUtils.sign(order, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT)), Base64.DEFAULT)));
		// Text that does not parse as a key yields null rather than an exception.
		assertNull(SignUtils.sign(order, "not a key"));
	}

	/**
	 * The web module's page as its scripts reach the app, once the page has loaded; the screens
	 * started before it (the launches' main screens open the module too) are cleared.
	 */
	private static WebFragment.MyJavaScript page(Activity web) throws InterruptedException {
		WebView view = web.findViewById(R.id.web_view);
		// The bridge is registered as "android" once the page has loaded; until then the lookup
		// returns null and the wait goes on.
		AppStart.waitFor(250, Duration.ofMillis(100), () -> shadowOf(view).getJavascriptInterface("android") != null);
		shadowOf(web).clearNextStartedActivities();
		return (WebFragment.MyJavaScript) shadowOf(view).getJavascriptInterface("android");
	}

	@Test
	public void wxPayFromAWebPageEndsOnTheOrdersCancelPageAndAnUnknownOrderIsRefused() throws Exception {
		Activity web = AppStart.openModule("web");
		page(web).appWXPay("order_id=1");
		Intent answer = AppStart.nextStarted(web);
		// The answer is matched by resolving it through the package manager, because it is
		// identified by its target activity, not checked by class name.
		assertEquals(WXPayEntryActivity.class.getName(), web.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
		Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		Intent shown = shadowOf(entry).getNextStartedActivity();
		// Fed the answer, WXPayEntryActivity shows the order's cancel page in the web view and
		// finishes.
		assertEquals(web.getPackageName() + ".webview", shown.getAction());
		assertEquals(ContentServer.start().base() + "pay/result?order_id=1&status=cancel", shown.getBundleExtra("extra").getString("url"));
		assertTrue(entry.isFinishing());

		// Order 99 does not exist, so the result is a 订单不存在 toast.
		new WXPayUtil(main).goWXPay("order_id=99");
		waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal leaves the successUrl saved for order 1 in place.
		assertTrue(pref("successUrl").endsWith("order_id=1&status=success"));
	}

	@Test
	public void unionPayFromAWebPageOpensThePaymentScreenWhoseUnpaidAnswerIsShown() throws Exception {
		Activity web = AppStart.openModule("web");
		page(web).appUnionPay("201612140001");
		// UnionPay is started for a result, with the order's tn passed as an extra.
		Intent pay = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("201612140001", pay.getStringExtra("tn"));
		Activity screen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		// Handing PayActivity's result code and intent back to the web activity runs its result
		// handling, which shows the failure toast.
		shadowOf(web).receiveResult(pay, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());

		// Clearing first means the null below proves that an empty tn started nothing.
		shadowOf(main).clearNextStartedActivities();
		new UnionpayUtil(main).goUnionpay("");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("订单流水号获取失败,请重试!", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
