/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk), not served by any registry: written from this
 * app's callers. WeChat is reported as not installed and nothing is sent anywhere. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
