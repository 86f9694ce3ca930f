package com.jh.dhb.bbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbr.FindTaskAct;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.entity.client.tran.bean.TranObjectType;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.stubserver.StubServer;
import com.jh.dhb.utils.SharePreferenceUtil;

/** The "帮别人" tests' shared steps: users and tasks of their own on the stub server, signing in, following screens. */
public final class Bbr {
	private Bbr() {
	}

	/** Host.login plus the rest a login writes (account, nickname, phone, photo, position), then the main screen. */
	static MainActivity start(String userId) {
		Host.login(userId);
		JSONObject u = Store.get().user(userId);
		SharePreferenceUtil s = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "login");
		s.setAccount(u.getString("account"));
		s.setNickName(u.getString("customer_name"));
		s.setPhoneNum(u.getString("phone_num"));
		s.setHeadPhotoUrl(u.getString("head_photo_url"));
		s.setLatitude(u.getString("latitude"));
		s.setLongitude(u.getString("longitude"));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * A new user on the stub server like seed user 1 (so no earlier run is signed in as it), not a 阿邦跑跑 helper
	 * (so other areas' helper lists stay as they were); returns its id.
	 */
	public static String newUser(String name) {
		Store db = Store.get();
		synchronized (db) {
			JSONObject u = (JSONObject) db.user("1").clone();
			String id = db.nextId("users", "customer_id");
			u.put("customer_id", id);
			u.put("account", "bbr" + id);
			u.put("customer_name", name);
			u.put("is_abpp", "0");
			u.put("latitude", 30.2741);
			u.put("longitude", 120.1551);
			db.insert("users", u);
			return id;
		}
	}

	/** An open task of the given publisher on the stub server, near the seed users; returns its id. */
	public static String newTask(String publisher, int type, int offerType, int offer, int people, String detail) {
		Store db = Store.get();
		JSONObject t = new JSONObject(true);
		String id = db.sequence();
		t.put("task_id", id);
		t.put("customer_id", publisher);
		t.put("task_type", type);
		t.put("task_detail", detail);
		t.put("task_address", "杭州市西湖区文三路");
		// a place of its own, so that its map marker is its alone
		long n = Long.parseLong(id.substring(id.length() - 7));
		t.put("latitude", String.format(Locale.US, "%.6f", 30.26 + n % 1000 * 0.00003));
		t.put("longitude", String.format(Locale.US, "%.6f", 120.15 + n / 1000 % 1000 * 0.00003));
		t.put("number_of_task", people);
		t.put("total_number_of_task", people);
		t.put("offer_type", offerType);
		t.put("offer_goldcoin_count", offerType == 1 ? offer : 0);
		t.put("offer_points_count", offerType == 2 ? offer : 0);
		t.put("createtime", Store.now());
		t.put("start_time", "2025-03-09 10:00");
		t.put("end_time", "");
		t.put("phone_num", "");
		t.put("true_name", "");
		t.put("county_name", "杭州市");
		t.put("task_status", 1);
		JSONObject img = new JSONObject(true);
		img.put("fileid", db.sequence());
		img.put("fileurl", "upload/task1_1.png");
		img.put("thumurl", "upload/task1_1.png");
		img.put("task_id", id);
		JSONArray imgs = new JSONArray();
		imgs.add(img);
		t.put("imageList", imgs);
		db.insert("tasks", t);
		return id;
	}

	/**
	 * Runs the main looper, its clock going with real time (delayed posts come due), until the condition
	 * holds or the time (8 s if not given) has passed; returns whether it holds.
	 */
	static boolean waitFor(BooleanSupplier condition) {
		return waitFor(condition, 8000);
	}

	static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** Accepts the task with the detail from its row on the 找任务 screen (home tile), as the user does. */
	static void accept(MainActivity main, String detail) {
		main.getFragment(0).getView().findViewById(R.id.rl_find).performClick();
		FindTaskAct find = next(main, FindTaskAct.class);
		ListView l = list(find, R.id.find_task_list_bbr);
		assertTrue(waitFor(() -> rowShowing(l, detail) >= 0));
		l.getAdapter().getView(rowShowing(l, detail) + l.getHeaderViewsCount(), null, l)
				.findViewById(R.id.btn_accept_find).performClick();
		assertTrue(waitFor(() -> find.isFinishing()));
	}

	/** A request to the stub server as another user's app would send it: /mobile/{area}.ered?k=v&… */
	public static JSONObject call(String area, String... kv) throws Exception {
		StubServer.start();
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		URL url = new URL("http://" + Host.HOST + ":" + Integer.getInteger("dhb.http.port", 8087) + "/mobile/" + area + ".ered" + q);
		try (InputStream in = url.openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The activity the given one started last, created and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static ListView list(Activity act, int id) {
		return ((PullToRefreshListView) act.findViewById(id)).getRefreshableView();
	}

	/** The list's rows (headers and footers left out). */
	static int rows(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The index of the first row whose view shows the text, -1 if none. */
	static int rowShowing(ListView l, String text) {
		for (int i = 0; i < rows(l); i++) {
			View row = l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
			if (Host.shows(row, text)) {
				return i;
			}
		}
		return -1;
	}

	/** A finger dragging the list up from its end and letting go (pull-up), or down from its top (pull-down). */
	public static void pull(PullToRefreshListView ptr, boolean up) {
		ListView l = ptr.getRefreshableView();
		waitFor(() -> !ptr.isRefreshing());
		for (int i = 0; i < 100 && (up ? l.getLastVisiblePosition() < l.getCount() - 1 : l.getFirstVisiblePosition() > 0); i++) {
			l.scrollListBy(up ? l.getHeight() / 2 : -l.getHeight() / 2);
		}
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = up ? ptr.getHeight() - 10 : 10, step = up ? -30 : 30;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 12; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 12 * step, 0));
	}

	static void tapRow(ListView l, int row) {
		int p = row + l.getHeaderViewsCount();
		l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
	}


	static String text(Activity act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Another seed user on the task socket, as that user's own app would be. */
	static final class Peer implements AutoCloseable {
		final LinkedBlockingQueue<TranObject<?>> received = new LinkedBlockingQueue<TranObject<?>>();
		private final Socket socket;
		private final ObjectOutputStream out;

		@SuppressWarnings("rawtypes")
		Peer(String userId) throws Exception {
			socket = new Socket(Host.HOST, Integer.getInteger("dhb.task.port", 8888));
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			TranObject login = new TranObject(TranObjectType.LOGIN);
			login.setFromUser(Integer.parseInt(userId));
			send(login);
			Thread t = new Thread(() -> {
				try {
					while (true) {
						received.add((TranObject<?>) in.readObject());
					}
				} catch (Exception e) {
					// closed
				}
			});
			t.setDaemon(true);
			t.start();
			Thread.sleep(300); // the socket does not answer a LOGIN: give the server time to take it in
		}

		synchronized void send(TranObject<?> o) throws Exception {
			out.writeObject(o);
			out.flush();
			out.reset();
		}

		/** The next object of the type sent to this user, within 5 s (null if none). */
		TranObject<?> next(TranObjectType type) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			TranObject<?> o;
			while ((o = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
				if (o.getType() == type) {
					return o;
				}
			}
			return null;
		}

		@Override
		public void close() throws Exception {
			socket.close();
		}
	}
}
