// Stand-in for the WeChat SDK's WXAPIFactory (sign-in, share and pay through the WeChat app): there
// is no WeChat app here, so it reports none installed and sends no sign-in or share request (nothing
// is signed in or shared). A PayReq is answered as the WeChat app would answer it, unpaid: it starts
// the app's wxapi.WXPayEntryActivity with the answer that the user cancelled.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String ERR_CODE = "errCode";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			// Always false, even on a device where WeChat is installed.
			public boolean isWXAppInstalled() {
				return false;
			}

			// The WeChat SDK hands every request to the WeChat app; here only a PayReq gets an
			// answer, and it is always cancelled.
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL));
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
