// Stand-in for the UnionPay SDK's PayActivity (billing): no payment can be made here, so it closes
// at once answering pay_result "fail". Only a test's own call to setPaid(true) makes it answer "success".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static boolean paid;

	/** For tests only: makes the payment screen answer that the order was paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Never answers "cancel", which UnionPay gives when the user quits.
		setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "fail"));
		finish();
	}
}
