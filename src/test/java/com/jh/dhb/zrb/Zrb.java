package com.jh.dhb.zrb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.zrb.PublishTaskAct;
import com.jh.dhb.activity.zrb.ZrbTaskAct;
import com.jh.dhb.entity.client.bean.TextMessage;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.entity.client.tran.bean.TranObjectType;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.utils.SharePreferenceUtil;

/**
 * Steps the 找人帮 tests share: signing in, reaching the screens, reading views, another user's requests. The
 * tests extend it so that each ends by closing its app's task socket, which the next test's app would fight
 * for (the stub server keeps one connection per user).
 */
abstract class Zrb {
	@After
	public void signOut() {
		((DHBApplication) RuntimeEnvironment.getApplication()).disconnect();
	}

	/** Host.login plus the account, name, phone and head photo a login keeps for the seed user. */
	static ActivityController<MainActivity> login(String userId) {
		Host.login(userId);
		JSONObject u = Store.get().user(userId);
		SharePreferenceUtil s = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "login");
		s.setAccount(u.getString("account"));
		s.setNickName(u.getString("customer_name"));
		s.setPhoneNum(u.getString("phone_num"));
		s.setHeadPhotoUrl(u.getString("head_photo_url"));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The home tile 找人帮 → ZrbTaskAct. */
	static ActivityController<ZrbTaskAct> openMyTasks(MainActivity main) {
		main.getFragment(0).getView().findViewById(R.id.rl_zrb).performClick();
		return start(main, ZrbTaskAct.class);
	}

	/** The 发布 button of a screen (the 找人帮 tab's view or ZrbTaskAct), then a category of its menu (0 快递, 1 公益 …). */
	static <T extends Activity> T category(Activity from, View screen, int menuIndex, Class<T> form) {
		screen.findViewById(R.id.publish_task).performClick();
		tapItem((GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.altdog_menugrid), menuIndex);
		return start(from, form).get();
	}

	/** Publishes a task of a category with the given detail and reward in gold, the rest as the form has it. */
	static void publish(Activity from, View screen, int menuIndex, String detail, String reward) {
		PublishTaskAct pub = category(from, screen, menuIndex, PublishTaskAct.class);
		type(pub, R.id.zrb_publish_task_detail_e, detail);
		type(pub, R.id.zrb_publish_offer_count_e, reward);
		pub.findViewById(R.id.btn_publish_task).performLongClick();
		assertTrue(waitFor(pub::isFinishing, 10000));
	}

	static void type(Activity act, int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	/** Builds the activity the given one started last, checking its class. */
	static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + next, next != null && type.getName().equals(next.getComponent().getClassName()));
		return Robolectric.buildActivity(type, next).setup();
	}

	/**
	 * Host.waitFor with the main looper's clock moving on as the real one does, so that what the screens post
	 * with a delay (a sync 500 ms after opening, a refresh …) runs too.
	 */
	static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

	/** A finger drag on a pull-to-refresh view: down pulls from the start (newer), up from the end (older). */
	static void pull(View ptr, boolean down) {
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, d = down ? 1 : -1;
		float slop = ViewConfiguration.get(ptr.getContext()).getScaledTouchSlop();
		float[] ys = { y, y + d * (slop + 2), y + d * (slop + 6), y + d * (slop + 900) };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, ys[Math.min(i, ys.length - 1)], 0);
			ptr.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Types 武林 into the address and picks the second suggestion, 武林银泰百货, from its drop-down. */
	static void pickWulinYintai(AutoCompleteTextView address) {
		address.setText("武林");
		assertTrue(waitFor(() -> address.getAdapter().getCount() == 2, 3000));
		address.showDropDown();
		ListPopupWindow dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		assertTrue(waitFor(() -> dropDown.getListView().getChildCount() == 2, 2000));
		dropDown.performItemClick(1);
	}

	static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
	}

	/** The visible texts under v, one per line. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The views of a type under root, in layout order. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return out;
	}

	/** A request to the stub server as another user's app would send it; returns its JSON answer. */
	static JSONObject server(String endpoint, String... params) throws Exception {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			q.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return JSON.parseObject(new String(get(endpoint + ".ered" + q), "UTF-8"));
	}

	static byte[] get(String path) throws Exception {
		String base = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Another user's app on the task socket, signed in. */
	static final class Peer implements AutoCloseable {
		private final Socket socket = new Socket(Host.HOST, Integer.getInteger("dhb.task.port", 8888));
		private final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
		private ObjectInputStream in;

		Peer(int userId) throws IOException {
			TranObject<Object> login = new TranObject<Object>(TranObjectType.LOGIN);
			login.setFromUser(userId);
			send(login);
		}

		void send(TranObject<?> o) throws IOException {
			out.writeObject(o);
			out.flush();
		}

		/** A text in the task's chat. */
		void say(String taskId, String message) throws IOException {
			TranObject<TextMessage> o = new TranObject<TextMessage>(TranObjectType.MESSAGE);
			TextMessage text = new TextMessage();
			text.setMessage(message);
			o.setObject(text);
			o.setGroupId(taskId);
			send(o);
		}

		TranObject<?> read() throws Exception {
			socket.setSoTimeout(5000);
			if (in == null) {
				in = new ObjectInputStream(socket.getInputStream());
			}
			return (TranObject<?>) in.readObject();
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}
