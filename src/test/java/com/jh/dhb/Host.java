package com.jh.dhb;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.stubserver.StubServer;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.dbutils.DHBDbUtils;

/**
 * The host's part of a run: the stub server, the "login" settings a login would have written, and waiting for
 * asynchronous results on the main looper.
 */
public final class Host {
	public static final String HOST = "127.0.0.1";

	/** The application of the previous run in this JVM: its task socket client is stopped, as the app was. */
	private static DHBApplication previous;

	private Host() {
	}

	/** Starts the stub server (once) and signs the given seed user in, pointing every channel at it. */
	public static void login(String userId) {
		StubServer.start();
		if (previous != null && previous != RuntimeEnvironment.getApplication()) {
			previous.disconnect();
		}
		previous = (DHBApplication) RuntimeEnvironment.getApplication();
		SharePreferenceUtil s = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "login");
		s.setUserId(userId);
		s.setHost(HOST);
		s.setWebPort(Integer.getInteger("dhb.http.port", 8087));
		s.setIp(HOST);
		s.setPort(Integer.getInteger("dhb.task.port", 8888));
		s.setIsFirst(false);
		JSONObject u = Store.get().user(userId);
		s.setNickName(u.getString("customer_name"));
		s.setAccount(u.getString("account"));
		s.setPhoneNum(u.getString("phone_num"));
		s.setHeadPhotoUrl(u.getString("head_photo_url"));
		s.setIsAbpp(u.getString("is_abpp"));
		UserInfo info = new UserInfo(); // the local user row a login leaves: the screens read it
		info.setUserId(userId);
		info.setUserName(u.getString("customer_name"));
		info.setAccount(u.getString("account"));
		info.setPhoneNum(u.getString("phone_num"));
		info.setHeadPhotoUrl(u.getString("head_photo_url"));
		info.setSex(u.getString("sex"));
		info.setIsAbpp(u.getString("is_abpp"));
		try {
			DHBDbUtils.getDb(RuntimeEnvironment.getApplication()).saveOrUpdate(info);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper until the condition holds, at most the given time; returns whether it holds. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the step while the stub server holds its data for the given time, so that requests sent meanwhile time out. */
	public static void serverStalls(long millis, Runnable step) {
		synchronized (Store.get()) {
			step.run();
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Whether the view, or a visible view inside it, shows a text containing the given one. */
	public static boolean shows(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
