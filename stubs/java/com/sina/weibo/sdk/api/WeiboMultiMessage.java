/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), not served by any registry: written from this
 * app's callers. Nothing is sent anywhere: a share ends in the response handler with errCode 2 (failed). */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public WebpageObject mediaObject;
}
