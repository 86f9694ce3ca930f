/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: written from this app's callers. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/** One part of a multipart/form-data body. */
public abstract class ContentBody {
	/** The file name sent with the part, or null for a plain field. */
	public String getFilename() {
		return null;
	}

	public abstract String getMimeType();

	public abstract void writeTo(OutputStream out) throws IOException;

	protected static String typeOf(String filename) {
		String n = filename.toLowerCase(Locale.US);
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".gif")) return "image/gif";
		return "application/octet-stream";
	}
}
