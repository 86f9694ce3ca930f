/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk), not served by any registry: written from this
 * app's callers. WeChat is reported as not installed and nothing is sent anywhere. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Answers whether the request was handed to WeChat. */
	boolean sendReq(BaseReq req);
}
