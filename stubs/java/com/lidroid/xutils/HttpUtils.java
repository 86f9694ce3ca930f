/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: written from this app's callers. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests with HttpURLConnection. send() works on a background thread and calls back on the
 * main looper; a connection error or a status outside 2xx ends in onFailure. Nothing is cached.
 */
public class HttpUtils {
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});
	private final int timeout;
	/**
	 * Starts at 0, so a GET is tried once until configRequestRetryCount is called, unlike xUtils
	 * 2, which sets up a default of 3 retries.
	 */
	private int retryCount;

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/** Extra attempts of a GET whose connection failed. */
	public void configRequestRetryCount(int count) {
		this.retryCount = count;
	}

	/** Accepted and ignored: responses are never cached. */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	/**
	 * Returns nothing and takes only String callbacks, unlike xUtils 2, whose send is generic and
	 * returns an HttpHandler that can cancel the request.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = new String(execute(method, url, params, callBack, main).body, Charset.forName("UTF-8"));
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (Exception e) {
					final HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(he, he.getMessage());
						}
					});
				}
			}
		});
	}

	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
		Response r = execute(method, url, params, null, null);
		// The whole body has been read before this returns, whereas xUtils 2's ResponseStream is
		// an InputStream over the still-open response.
		return new ResponseStream(r.status, r.body);
	}

	private static class Response {
		int status;
		byte[] body;
	}

	private Response execute(HttpMethod method, String url, RequestParams params, RequestCallBack<?> cb, Handler main) throws HttpException {
		for (int attempt = 0;; attempt++) {
			try {
				return executeOnce(method, url, params, cb, main);
			} catch (IOException e) {
				if (method != HttpMethod.GET || attempt >= retryCount) throw new HttpException(e);
			}
		}
	}

	private Response executeOnce(HttpMethod method, String url, RequestParams params, RequestCallBack<?> cb, Handler main) throws IOException, HttpException {
		boolean get = method == HttpMethod.GET;
		String query = params == null ? "" : params.queryString(get);
		if (query.length() > 0) url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			if (!get) {
				String type = params == null ? null : params.contentType();
				byte[] body = type == null ? new byte[0] : params.body();
				if (type != null) conn.setRequestProperty("Content-Type", type);
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				int off = 0;
				do {
					int n = Math.min(8192, body.length - off);
					out.write(body, off, n);
					off += n;
					progress(cb, main, body.length, off, true);
				} while (off < body.length);
				out.close();
			}
			Response r = new Response();
			r.status = conn.getResponseCode();
			boolean ok = r.status >= 200 && r.status < 300;
			InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				long total = conn.getContentLength();
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
					if (ok) progress(cb, main, total, buf.size(), false);
				}
				in.close();
			}
			r.body = buf.toByteArray();
			if (!ok) throw new HttpException(r.status + " " + conn.getResponseMessage());
			return r;
		} finally {
			conn.disconnect();
		}
	}

	private static void progress(final RequestCallBack<?> cb, Handler main, final long total, final long current, final boolean up) {
		if (cb == null) return;
		main.post(new Runnable() {
			@Override
			public void run() {
				cb.onLoading(total, current, up);
			}
		});
	}
}
