/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: written from this app's callers. */
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A multipart/form-data body, parts in the order added. */
public class MultipartEntity {
	private final List<String> names = new ArrayList<String>();
	private final List<ContentBody> bodies = new ArrayList<ContentBody>();
	private final String boundary = "----xutils" + Long.toHexString(System.nanoTime());

	public void addPart(String name, ContentBody body) {
		names.add(name);
		bodies.add(body);
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/** The whole body, as it goes on the wire. */
	public byte[] getBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < names.size(); i++) {
			ContentBody b = bodies.get(i);
			StringBuilder h = new StringBuilder("--").append(boundary)
					.append("\r\nContent-Disposition: form-data; name=\"").append(names.get(i)).append('"');
			if (b.getFilename() != null) h.append("; filename=\"").append(b.getFilename()).append('"');
			h.append("\r\nContent-Type: ").append(b.getMimeType()).append("\r\n\r\n");
			out.write(h.toString().getBytes("UTF-8"));
			b.writeTo(out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
