// Stand-in for the Alipay SDK's PayTask (billing): no payment can be made here, so pay answers that
// the order was not paid (resultStatus 4000, failed). Only a test's own call to setPaid(true) makes
// it answer paid (resultStatus 9000 with the order and success="true").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	/** For tests only: makes pay answer that the order was paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once; Alipay's pay blocks while its payment screen runs.
	 */
	public String pay(String payInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={payment is not available};result={}";
	}
}
