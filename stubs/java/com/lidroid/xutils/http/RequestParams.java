/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: written from this app's callers. */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Query-string parameters always go into the URL. Body parameters go into the URL on GET; on POST
 * they are a url-encoded form, or multipart/form-data when a file is among them or an entity was set.
 */
public class RequestParams {
	private final List<String[]> query = new ArrayList<String[]>();
	private final List<String[]> fields = new ArrayList<String[]>();
	private final List<Object[]> files = new ArrayList<Object[]>();
	private MultipartEntity entity;

	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		fields.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] { name, file });
	}

	public void setBodyEntity(MultipartEntity entity) {
		this.entity = entity;
	}

	/** The query string (without '?'), for GET with the body fields too. */
	public String queryString(boolean withFields) throws UnsupportedEncodingException {
		List<String[]> all = new ArrayList<String[]>(query);
		if (withFields) all.addAll(fields);
		return encode(all);
	}

	/** The POST body's content type, or null when there is no body. */
	public String contentType() {
		MultipartEntity m = multipart();
		return m != null ? m.getContentType() : fields.isEmpty() ? null : "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public byte[] body() throws java.io.IOException {
		MultipartEntity m = multipart();
		return m != null ? m.getBytes() : encode(fields).getBytes("UTF-8");
	}

	private MultipartEntity multipart() {
		if (entity == null && !files.isEmpty()) {
			entity = new MultipartEntity();
			for (String[] f : fields) entity.addPart(f[0], new StringBody(f[1] == null ? "" : f[1]));
			for (Object[] f : files) entity.addPart((String) f[0], new FileBody((File) f[1]));
		}
		return entity;
	}

	private static String encode(List<String[]> pairs) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : pairs) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
		}
		return sb.toString();
	}
}
