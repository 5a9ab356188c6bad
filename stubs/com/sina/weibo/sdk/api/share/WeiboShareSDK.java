// Stand-in for the Sina Weibo SDK's WeiboShareSDK (share through the Weibo app): the stand-in takes
// the Weibo app's place, accepts each share request and answers "shared" (errCode 0) on the main
// thread to the handler last given to handleWeiboResponse.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI();
	}

	private static class ShareAPI implements IWeiboShareAPI {
		private IWeiboHandler.Response handler;

		public boolean registerApp() {
			return true;
		}

		/**
		 * The handler is only kept here for later sends; the real SDK reads the Weibo app's answer
		 * out of the intent and passes it on at once.
		 */
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			this.handler = handler;
			return false;
		}

		public boolean isWeiboAppInstalled() {
			return true;
		}

		public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
		}

		public boolean checkEnvironment(boolean showDownloadDialog) {
			return true;
		}

		public boolean isWeiboAppSupportAPI() {
			return true;
		}

		public int getWeiboAppSupportAPI() {
			return 10351;
		}

		public boolean sendRequest(BaseRequest request) {
			final IWeiboHandler.Response h = handler;
			if (h == null) {
				return false;
			}
			final BaseResponse response = new BaseResponse();
			response.errCode = 0;
			response.errMsg = "";
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					h.onResponse(response);
				}
			});
			return true;
		}
	}
}
