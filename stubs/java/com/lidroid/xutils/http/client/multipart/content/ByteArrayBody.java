/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: written from this app's callers. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

/** Bytes sent as a file with the given name. */
public class ByteArrayBody extends ContentBody {
	private final byte[] data;
	private final String filename;

	public ByteArrayBody(byte[] data, String filename) {
		this.data = data;
		this.filename = filename;
	}

	@Override
	public String getFilename() {
		return filename;
	}

	@Override
	public String getMimeType() {
		return typeOf(filename);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(data);
	}
}
