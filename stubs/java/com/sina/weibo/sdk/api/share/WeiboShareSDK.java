/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), not served by any registry: written from this
 * app's callers. Nothing is sent anywhere: a share ends in the response handler with errCode 2 (failed). */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			private IWeiboHandler.Response handler;

			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				this.handler = handler;
				return false; // no Weibo app, so no intent carries a response
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				final IWeiboHandler.Response h = handler;
				if (h != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							BaseResponse response = new BaseResponse();
							response.errCode = 2;
							h.onResponse(response);
						}
					});
				}
				return false;
			}
		};
	}
}
