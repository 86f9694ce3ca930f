/* Stand-in for the CIM push client (com.farsunset.cim.client), not served by any registry: written from this app's callers. */
package com.farsunset.cim.client.android;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.farsunset.cim.client.model.Message;
import com.farsunset.cim.client.model.ReplyBody;

/**
 * Keeps one TCP connection to the CIM server on a daemon thread. Protocol: UTF-8 lines, one JSON object each.
 * The client sends {"action":"bind","account":"..."} on every connect (once an account is set) and when the
 * account is set while connected; the server sends {"kind":"reply",...ReplyBody...} and
 * {"kind":"message",...Message...}. Each line is broadcast to this app with action ACTION_MESSAGE_RECEIVED and
 * extra "message" or "replyBody"; connects and drops go out the same way with the boolean extra "connected".
 * A dropped or refused connection is retried every RETRY_MILLIS until destory. The system property
 * "dhb.cim.port", when set, replaces the port given to init (the host runs the stub server on a free port).
 * It also counts the app's started activities: with none, the app is in the background.
 */
public class CIMPushManager {
	public static final String ACTION_MESSAGE_RECEIVED = "com.farsunset.cim.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_REPLY = "replyBody";
	public static final String EXTRA_CONNECTED = "connected";
	static final int RETRY_MILLIS = 3000;
	private static final String TAG = "CIMPushManager";

	private static Context context;
	private static String host, account;
	private static int port;
	/** Bumped by init and destory; a connection thread runs only while its generation is current. */
	private static volatile int generation;
	private static Socket socket;
	private static Application app;
	private static int startedActivities;

	public static synchronized void init(Context ctx, String host, int port) {
		context = ctx.getApplicationContext();
		CIMPushManager.host = host;
		CIMPushManager.port = Integer.getInteger("dhb.cim.port", port);
		watchActivities((Application) context);
		final int gen = ++generation;
		close();
		Thread t = new Thread(new Runnable() {
			public void run() {
				loop(gen);
			}
		}, "CIMPushManager");
		t.setDaemon(true);
		t.start();
	}

	public static synchronized void setAccount(Context ctx, String account) {
		CIMPushManager.account = account;
		final Socket s = socket;
		if (s != null) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					bind(s);
				}
			});
			t.setDaemon(true);
			t.start();
		}
	}

	/** True while an activity of the app is started (between onStart and onStop). */
	static synchronized boolean isAppVisible() {
		return startedActivities > 0;
	}

	private static void watchActivities(Application a) {
		if (a == app) {
			return;
		}
		app = a;
		startedActivities = 0;
		a.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				synchronized (CIMPushManager.class) {
					startedActivities++;
				}
			}

			public void onActivityStopped(Activity activity) {
				synchronized (CIMPushManager.class) {
					startedActivities--;
				}
			}

			public void onActivityCreated(Activity activity, android.os.Bundle state) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** Closes the connection and stops reconnecting. */
	public static synchronized void destory(Context ctx) {
		generation++;
		close();
	}

	private static void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
			socket = null;
		}
	}

	private static void loop(int gen) {
		while (gen == generation) {
			Socket s = new Socket();
			boolean connected = false;
			try {
				s.connect(new InetSocketAddress(host, port), 5000);
				synchronized (CIMPushManager.class) {
					if (gen != generation) {
						break;
					}
					socket = s;
				}
				connected = true;
				broadcast(EXTRA_CONNECTED, true);
				bind(s);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					receive(line);
				}
			} catch (Exception e) {
				Log.d(TAG, "connection to " + host + ":" + port + " failed or closed: " + e);
			} finally {
				try {
					s.close();
				} catch (Exception e) {
				}
			}
			synchronized (CIMPushManager.class) {
				if (socket == s) {
					socket = null;
				}
			}
			if (connected) {
				broadcast(EXTRA_CONNECTED, false);
			}
			try {
				Thread.sleep(RETRY_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static void bind(Socket s) {
		String a = account;
		if (a == null) {
			return;
		}
		Map<String, String> bind = new HashMap<String, String>();
		bind.put("action", "bind");
		bind.put("account", a);
		try {
			synchronized (s) {
				OutputStream out = s.getOutputStream();
				out.write((JSON.toJSONString(bind) + "\n").getBytes("UTF-8"));
				out.flush();
			}
		} catch (Exception e) {
			Log.d(TAG, "bind not sent: " + e);
		}
	}

	private static void receive(String line) {
		try {
			JSONObject o = JSON.parseObject(line);
			if (o == null) {
				return;
			}
			String kind = o.getString("kind");
			if ("message".equals(kind)) {
				broadcast(EXTRA_MESSAGE, o.toJavaObject(Message.class));
			} else if ("reply".equals(kind)) {
				broadcast(EXTRA_REPLY, o.toJavaObject(ReplyBody.class));
			}
		} catch (Exception e) {
			Log.d(TAG, "bad line: " + line);
		}
	}

	/** Sends the broadcast from the main thread, to this app's receivers only. */
	private static void broadcast(final String extra, final java.io.Serializable value) {
		final Context ctx = context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
				intent.setPackage(ctx.getPackageName());
				intent.putExtra(extra, value);
				ctx.sendBroadcast(intent);
			}
		});
	}
}
