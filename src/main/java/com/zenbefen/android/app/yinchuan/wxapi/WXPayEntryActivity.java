/*
 * Receives WeChat's payment answer through the SDK's handler callbacks, maps its error code to one
 * of three stored page URLs and leaves.
 */
package com.zenbefen.android.app.yinchuan.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenbefen.android.factory.constants.Constants;
import com.zenbefen.android.factory.file.SharedPreferenceService;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

/**
 * The screen that the WeChat app answers a payment to: opens the page that WXPayUtil saved for the
 * answer (success, fail or cancel) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent reads WeChat's answer from the launching intent and calls back onReq or
		// onResp on this activity.
		WXAPIFactory.createWXAPI(this, Variable.WEIXIN_APP_ID).handleIntent(getIntent(), this);
	}

	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
		// ERR_OK picks the success key and ERR_USER_CANCEL the cancel key; every other code, such
		// as a failed or refused payment, falls to the error key.
		String key = resp.errCode == BaseResp.ErrCode.ERR_OK ? Constants.Pay_SuccessUrl
				: resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? Constants.Pay_CancleUrl : Constants.Pay_ErrorUrl;
		// An empty default means no page was saved for this answer, and then nothing is opened.
		String url = SharedPreferenceService.getInstance(this).get(key, "");
		if (!Util.isEmpty(url)) {
			Go2Util.goTo(this, "", url, "", null);
		}
		// Runs for every answer, so the screen closes whether or not a page was opened.
		finish();
	}
}
