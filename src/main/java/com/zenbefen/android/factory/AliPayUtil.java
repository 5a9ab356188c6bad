/*
 * Starts an Alipay payment for a server-side order and reports the outcome through AlipayCallBack.
 * getAlipayOrderFromNet fetches the order, and parseJsonDate stores its fields and may replace the
 * keys in AlipayKeys. After that, either a zero price jumps straight to the success page, or
 * goAlipay builds the quoted order string, signs it with RSA and calls PayTask on a new thread.
 * handlerPayResult returns to the UI thread to show a toast and invoke the callback. Order fields
 * live in instance fields shared by these calls, so each fetched order overwrites the previous
 * one.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenbefen.android.factory.alipay.Result;
import com.zenbefen.android.factory.constants.AlipayKeys;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.util.BaseJsonUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.JsonUtil;
import com.zenbefen.android.factory.util.LogUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.widget.CustomToast;
import com.zenbefen.android.factory.widget.MMAlert;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 支付宝支付
 *
 */
public class AliPayUtil {

	private Activity activity;
	private static AliPayUtil mInstance;

	private String callback;
	private String title;
	private String brief;
	private String order_id;
	private String price;

	public void showToast(String msg) {
		CustomToast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	public AliPayUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The shared instance keeps the Activity from the first call; the argument passed on later
	 * calls is not used.
	 */
	public static synchronized AliPayUtil getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new AliPayUtil(activity);
		}
		return mInstance;
	}

	/**
	 * 
	 * @param subject
	 *            商品简介
	 * @param body
	 *            商品信息
	 * @param price
	 *            商品价格
	 * @param trade_no
	 *            订单号
	 * @param callback
	 *            异步结果返回的URL
	 */
	public void goAlipay(String subject, String body, String price,
			String trade_no, String callback,
			final AlipayCallBack mAlipayCallBack) {

		/**
		 * 构造支付订单参数列表
		 */
		String orderInfo = getOrderInfo(subject, body, price, trade_no,
				callback);

		/**
		 * 对订单做RSA 签名
		 */
		String sign = sign(orderInfo);
		// Only the signature is URL-encoded, while the order fields keep their quoted form; if
		// encoding throws, the raw signature is used.
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		// payInfo is orderInfo followed by &sign="<encoded>"&sign_type="RSA", the string that
		// PayTask.pay receives.
		LogUtil.e(payInfo);

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);

				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				handlerPayResult(result, mAlipayCallBack);
			}
		};

		// The pay call runs on its own thread and waits for the user, and its result then goes
		// through handlerPayResult back to the UI thread.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void getAlipayOrderFromNet(final String id, final String sign,
			final DataRequestUtil mDataRequestUtil,
			final AlipayCallBack mAlipayCallBack) {
		final ProgressDialog mDialog = MMAlert
				.showProgressDlg(activity, "", "正在唤起支付...", true, true, null);

		// The order id is appended to the orderDetailAlipay address from baseset_map; for example,
		// order 42 gives an address ending in &order_id=42.
		String url = ConfigureUtils.baseset_map
				.get("orderDetailAlipay") + "&order_id=" + id;

		LogUtil.d(url);

		// parseJsonDate writes to this service, so it must be set before the response arrives.
		mSharedPreferenceService = SharedPreferenceService.getInstance(activity);

		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						if (mDialog != null)
							mDialog.dismiss();
						// Invalid data skips everything, and the dialog is already closed.
						boolean data = Util.isValidData(activity, response);
						try {
							if (data) {
								parseJsonDate(response);
								// A price such as 0.00 parses to 0, so no payment starts; if a
								// success_callback exists, it opens as a Web page. A non-numeric
								// price throws into the empty catch and nothing happens.
								if (!TextUtils.isEmpty(price)
										&& Double.parseDouble(price) <= 0) {
									if (!Util
											.isEmpty(alipay_success_callback)) {
										Bundle bundle = new Bundle();
										bundle.putString("url",
												alipay_success_callback);
										Go2Util.goTo(activity, Go2Util.join(
												sign, "Web", null), null, null,
												bundle);
									}
								} else {
									// Every key and order field must be non-empty; if any is
									// missing, no payment starts and no message is shown.
									if (!Util.isEmpty(AlipayKeys.DEFAULT_PARTNER)
											&& !Util.isEmpty(AlipayKeys.DEFAULT_SELLER)
											&& !Util.isEmpty(AlipayKeys.PRIVATE)
											&& !Util.isEmpty(AlipayKeys.PUBLIC)
											&& !Util.isEmpty(callback)
											&& !Util.isEmpty(title)
											&& !Util.isEmpty(brief)
											&& !Util.isEmpty(order_id)
											&& !Util.isEmpty(price)) {
										goAlipay(title, brief, price, order_id,
												callback, mAlipayCallBack);
									}
								}
							}
						} catch (Exception e) {
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						if (mDialog != null)
							mDialog.dismiss();
						if (Util.isConnected())
							CustomToast.showToast(activity,
									R.string.error_connection);
					}
				});
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String subject, String body, String total_price,
			String trade_no, String callback) {
		// Each field is written as key="value" and joined by &, with each closing quote written by
		// the next append; for example, subject Book and price 9.90 give
		// ...&subject="Book"&body="..."&total_fee="9.90"....
		StringBuilder sb = new StringBuilder();
		// 签约合作者身份ID
		sb.append("partner=\"");
		sb.append(AlipayKeys.DEFAULT_PARTNER);
		// 商户网站唯一订单号
		sb.append("\"&out_trade_no=\"");
		sb.append(trade_no);
		// 商品名称
		sb.append("\"&subject=\"");
		sb.append(subject);
		// 商品详情
		sb.append("\"&body=\"");
		sb.append(body);
		// 商品金额
		sb.append("\"&total_fee=\"");
		sb.append(total_price);
		// 服务器异步通知页面路径
		sb.append("\"&notify_url=\"");
		// Only notify_url and return_url are URL-encoded, while subject and body are inserted as
		// given.
		sb.append(URLEncoder.encode(callback));
		// 服务接口名称， 固定值
		sb.append("\"&service=\"mobile.securitypay.pay");
		// 字符集
		sb.append("\"&_input_charset=\"UTF-8");
		// 同步返回页面
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		// 支付类型
		sb.append("\"&payment_type=\"1");
		// 签约卖家支付宝账号
		sb.append("\"&seller_id=\"");
		sb.append(AlipayKeys.DEFAULT_SELLER);
		// 设置未付款交易的超时时间
		sb.append("\"&it_b_pay=\"30m");
		sb.append("\"");

		return new String(sb);
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// Signs with the private key in AlipayKeys, which parseJsonDate may have just replaced.
		return SignUtils.sign(content, AlipayKeys.PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	private SharedPreferenceService mSharedPreferenceService;

	private String alipay_success_callback;
	private String alipay_cancel_callback;
	private String alipay_failed_callback;

	private void parseJsonDate(String t) throws Exception {
		JSONObject mJSONObject = new JSONObject(t);

		// Keys are replaced only when the response carries a non-empty private_key, and pid then
		// fills both partner and seller; otherwise the earlier AlipayKeys values stay.
		if (!Util.isEmpty(JsonUtil.parseJsonBykey(mJSONObject, "private_key"))) {
			AlipayKeys.DEFAULT_PARTNER = JsonUtil.parseJsonBykey(mJSONObject,
					"pid");
			AlipayKeys.DEFAULT_SELLER = JsonUtil.parseJsonBykey(mJSONObject,
					"pid");
			AlipayKeys.PRIVATE = JsonUtil.parseJsonBykey(mJSONObject,
					"private_key");
			AlipayKeys.PUBLIC = JsonUtil.parseJsonBykey(mJSONObject,
					"public_key");
		}

		callback = JsonUtil.parseJsonBykey(mJSONObject, "callback");

		title = JsonUtil.parseJsonBykey(mJSONObject, "title");
		brief = JsonUtil.parseJsonBykey(mJSONObject, "brief");
		order_id = JsonUtil.parseJsonBykey(mJSONObject, "order_id");
		price = JsonUtil.parseJsonBykey(mJSONObject, "price");

		alipay_success_callback = JsonUtil.parseJsonBykey(mJSONObject,
				"success_callback");
		alipay_cancel_callback = JsonUtil.parseJsonBykey(mJSONObject,
				"cancel_callback");
		alipay_failed_callback = JsonUtil.parseJsonBykey(mJSONObject,
				"fail_callback");

		// The three callback URLs are also persisted under successUrl, cancelUrl and errorUrl.
		mSharedPreferenceService.put("successUrl", BaseJsonUtil
				.parseJsonBykey(mJSONObject, "success_callback"));
		mSharedPreferenceService.put("cancelUrl", BaseJsonUtil.parseJsonBykey(
				mJSONObject, "cancel_callback"));
		mSharedPreferenceService.put("errorUrl",
				BaseJsonUtil.parseJsonBykey(mJSONObject, "fail_callback"));
	}

	private void handlerPayResult(final String result,
			final AlipayCallBack mAlipayCallBack) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The raw result is converted with ; as the separator. The result value is then
				// split on &, and the first piece that mentions success is kept; for example,
				// pieces out_trade_no="7" and success="true" select the second.
				JSONObject mJSONObject = Result.string2JSON(result, ";");
				String resultStatus = JsonUtil.parseJsonBykey(mJSONObject,
						"resultStatus");
				String[] res = JsonUtil.parseJsonBykey(mJSONObject, "result")
						.split("&");
				String success = "";

				for (String str : res) {
					if (str.contains("success")) {
						success = str;
						break;
					}
				}

				// Status 9000 counts as success only together with a success piece containing
				// true. 6001 means cancel, and any other status, or 9000 without success true, is
				// reported as failure.
				if (resultStatus.contains("9000") && success.contains("true")) {
					showToast("支付成功");

					if (mAlipayCallBack != null)
						mAlipayCallBack.paySuccessListener();
				} else {
					if (resultStatus.contains("6001")) {
						showToast("取消操作");
						if (mAlipayCallBack != null)
							mAlipayCallBack.payCancleListener();
					} else {
						showToast("支付失败");
						if (mAlipayCallBack != null)
							mAlipayCallBack.payFailListener();
					}
				}
			}
		});
	}

	/**
	 * For each PayTask result exactly one method runs, on the UI thread, and a null callback just
	 * skips it; the zero-price path calls none.
	 */
	public interface AlipayCallBack {
		void paySuccessListener();

		void payCancleListener();

		void payFailListener();
	}

}
