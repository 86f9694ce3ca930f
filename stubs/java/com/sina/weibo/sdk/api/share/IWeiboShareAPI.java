/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), not served by any registry: written from this
 * app's callers. Nothing is sent anywhere: a share ends in the response handler with errCode 2 (failed). */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

	boolean registerApp();

	/** Handles a share response carried by the intent; the handler also receives later share results. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
