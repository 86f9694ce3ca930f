/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: written from this app's callers. */
package com.lidroid.xutils.http;

import java.nio.charset.Charset;

/** The answer of HttpUtils.sendSync: the status and the whole body, already read. */
public class ResponseStream {
	private final int statusCode;
	private final byte[] body;

	public ResponseStream(int statusCode, byte[] body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String readString() {
		return new String(body, Charset.forName("UTF-8"));
	}
}
