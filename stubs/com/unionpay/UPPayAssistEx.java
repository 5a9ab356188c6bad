// Stand-in for the UnionPay SDK's UPPayAssistEx (billing): starts the payment screen given (the
// stand-in PayActivity), which answers the caller through onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static void startPayByJAR(Activity activity, Class<? extends Activity> payActivity, String spId,
			String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
	}
}
