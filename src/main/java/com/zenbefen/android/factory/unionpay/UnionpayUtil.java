/*
 * Starts a UnionPay payment for a transaction number and reports the result that comes back in an
 * Intent. The shared instance from getInstance holds the most recent Context. goUnionpay uses that
 * Context both for an error dialog and, cast to Activity, to launch the payment.
 * handleUnionpayBack uses it for the result toast and then notifies an optional listener.
 */
package com.zenbefen.android.factory.unionpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 调用银联支付类
 * 
 */
public class UnionpayUtil {

	public static final String LOG_TAG = "UnionPay";
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	private Context mContext;
	private static UnionpayUtil mInstance = null;
	/**
	 * Passed unchanged to the payment launcher on every call; nothing in this class changes it.
	 */
	private static String mMode = "00";

	public UnionpayUtil(Context context) {
		mContext = context;
	}

	/**
	 * The instance is kept for the life of the process; each call replaces its context with the
	 * caller's.
	 */
	public static synchronized UnionpayUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UnionpayUtil(context);
		} else {
			mInstance.mContext = context;
		}
		return mInstance;
	}

	/**
	 * 调取银联支付借口
	 * 
	 * @param tn
	 *            订单号
	 */
	public void goUnionpay(String tn) {
		// A null or empty number only shows a dismissible error dialog, and no payment is started.
		if (tn == null || tn.length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("错误提示");
			builder.setMessage("订单流水号获取失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			// The stored Context must be an Activity here, or the cast throws ClassCastException.
			UPPayAssistEx.startPayByJAR((Activity) mContext, PayActivity.class,
					null, null, tn, mMode);
		}
	}

	/**
	 * 处理银联支付回调
	 */
	public void handleUnionpayBack(Intent data,
			UnionPayBackListener unionPayBackListener) {
		String msg = "";
		String str = "";
		if (data == null) {
			return;
		}
		str = data.getExtras().getString("pay_result");
		if (TextUtils.isEmpty(str))
			return;

		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		// A result other than success, fail or cancel (case ignored) still shows a toast, with an
		// empty message, and still calls the listener.
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		if (unionPayBackListener != null) {
			unionPayBackListener.doPayBackAction();
		}
	}

	public interface UnionPayBackListener {
		void doPayBackAction();
	}

}
