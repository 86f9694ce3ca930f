/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk), not served by any registry: written from this
 * app's callers. WeChat is reported as not installed and nothing is sent anywhere. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		/** To a chat. */
		public static final int WXSceneSession = 0;
		/** To the timeline (朋友圈). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
