package com.jh.dhb.chat;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.farsunset.cim.client.android.CIMListenerManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.entity.CtocMessage;
import com.jh.dhb.entity.GroupMessage;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.king.photo.util.PublicWay;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/** What the chat tests share: the signed-in app with its push channel bound, and waiting on the main looper's clock. */
final class Chats {
	private Chats() {
	}

	/** User 1 signed in, MainActivity started and its CIM client bound (the server's reply has arrived). */
	static MainActivity start() {
		return launch().get();
	}

	static ActivityController<MainActivity> launch() {
		// a fresh start: the static state earlier tests in this JVM left (screens still listening, an open chat) is gone
		CIMListenerManager.getCIMListeners().clear();
		PublicWay.setSysVar("currentChatTaskId", "");
		Host.login("1");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		if (!waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> i.hasExtra("replyBody")), 8000)) {
			throw new AssertionError("the CIM client did not bind");
		}
		return main;
	}

	/** A new user on the stub server, like seed user 3 but with this name; returns its id. */
	static String newUser(String name) {
		Store db = Store.get();
		synchronized (db) {
			JSONObject u = (JSONObject) db.user("3").clone();
			u.put("customer_id", db.nextId("users", "customer_id"));
			u.put("account", "chat" + u.getString("customer_id"));
			u.put("customer_name", name);
			db.insert("users", u);
			return u.getString("customer_id");
		}
	}

	/** A new open task of the publisher on the stub server, like seed task 4 (two people wanted); returns its id. */
	static String newTask(String publisher, String detail) {
		Store db = Store.get();
		JSONObject t = (JSONObject) db.find("tasks", "task_id", "20250301100000000004").clone();
		t.put("task_id", db.sequence());
		t.put("customer_id", publisher);
		t.put("task_detail", detail);
		t.put("createtime", Store.now());
		db.insert("tasks", t);
		return t.getString("task_id");
	}

	/** The first row of the app's table with column = value, or null. */
	static <T> T find(Class<T> entity, String column, Object value) {
		try {
			return DHBDbUtils.getDb(RuntimeEnvironment.getApplication()).findFirst(Selector.from(entity).where(column, "=", value));
		} catch (DbException e) {
			throw new AssertionError(e);
		}
	}

	/** Like Host.waitFor, but the main looper's clock moves on too, so delayed posts (the screens' refreshes) run. */
	static boolean waitFor(BooleanSupplier condition, long millis) {
		return Host.waitFor(() -> {
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			looper.idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		}, millis);
	}

	/** Taps the chat list's row of that user or group and returns the intent it starts. */
	static Intent open(MainActivity main, String receiverOrGroup) {
		ListView list = ChatListTest.chatList(main);
		int[] pos = { -1 };
		if (!waitFor(() -> (pos[0] = ChatListTest.row(list, receiverOrGroup)) >= 0, 8000)) {
			throw new AssertionError("no chat with " + receiverOrGroup);
		}
		list.performItemClick(list.getAdapter().getView(pos[0], null, list), pos[0], 0);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The messages a chat screen shows (its pull-to-refresh list's adapter). */
	static ListAdapter messages(Activity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.private_chat_list)).getRefreshableView().getAdapter();
	}

	static String content(Object message) {
		return message instanceof CtocMessage ? ((CtocMessage) message).getContent() : ((GroupMessage) message).getContent();
	}

	/** The row the chat screen shows for the message whose content contains text (null if none). */
	static View bubble(Activity chat, String text) {
		ListAdapter a = messages(chat);
		for (int i = 0; i < a.getCount(); i++) {
			Object m = a.getItem(i);
			if (m != null && content(m) != null && content(m).contains(text)) {
				return a.getView(i, null, new FrameLayout(chat));
			}
		}
		return null;
	}

	/** The user's pull-down gesture on a pull-to-refresh list scrolled to its top. */
	static void pullDown(PullToRefreshListView list) {
		list.getRefreshableView().setSelection(0);
		waitFor(() -> true, 200);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Whether the view or one inside it shows the text. */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
