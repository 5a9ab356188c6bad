// Stand-in for the WeChat SDK's WXAPIFactory (sign-in, share and pay through the WeChat app): there
// is no WeChat app here, so it reports none installed and sends no request (nothing is signed in,
// shared or paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
