/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), not served by any registry: written from this
 * app's callers. Nothing is sent anywhere: a share ends in the response handler with errCode 2 (failed). */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;

	/** The thumbnail goes nowhere. */
	public void setThumbImage(Bitmap bitmap) {
	}
}
