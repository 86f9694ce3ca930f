package com.jh.dhb.wode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.MainActivity;
import com.jh.dhb.Host;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.stubserver.StubServer;
import com.jh.dhb.utils.dbutils.DHBDbUtils;

/**
 * A user of its own for each wode test (the tests change names, gold and remarks, which other areas' tests read
 * on the seed users): a row of the stub server like the seed's 赵六, friends of seed users 2 (李四) and 3 (王五),
 * signed in as a login would have left it: the "login" settings and the local user row.
 */
final class Me {
	private Me() {
	}

	/** A new user of the stub server like the seed's 赵六, with 500 gold. */
	static String user(String name) {
		StubServer.start();
		Store db = Store.get();
		synchronized (db) {
			String id = db.nextId("users", "customer_id");
			JSONObject u = (JSONObject) db.user("4").clone();
			u.put("customer_id", id);
			u.put("customer_name", name);
			u.put("account", "wode" + id);
			u.put("phone_num", String.format("139%08d", Integer.parseInt(id)));
			u.put("total_gold", 500);
			db.insert("users", u);
			return id;
		}
	}

	static void befriend(String me, String friend) {
		JSONObject row = new JSONObject(true);
		row.put("friend_id", Store.get().nextId("friends", "friend_id"));
		row.put("userid", me);
		row.put("friend_userid", friend);
		row.put("relationship", "1");
		row.put("friend_status", "1");
		row.put("remark_name", "");
		Store.get().insert("friends", row);
	}

	static String login(String name) throws Exception {
		String id = user(name);
		befriend(id, "2");
		befriend(id, "3");
		Store db = Store.get();
		Host.login(id);
		JSONObject u = db.user(id);
		UserInfo me = new UserInfo();
		me.setUserId(id);
		me.setUserName(name);
		me.setAccount(u.getString("account"));
		me.setPhoneNum(u.getString("phone_num"));
		me.setHeadPhotoUrl(u.getString("head_photo_url"));
		me.setSex(u.getString("sex"));
		me.setProvince(u.getString("province"));
		me.setCity(u.getString("city"));
		me.setSchoolName(u.getString("school_name"));
		me.setIsAbpp(u.getString("is_abpp"));
		me.setTotalGold(500);
		me.setTotalUsableGold(500);
		DHBDbUtils.getDb(RuntimeEnvironment.getApplication()).saveOrUpdate(me);
		return id;
	}

	/** Host.waitFor with the main looper's clock moving along, so delayed posts (the screens' 1 s refreshes) run. */
	static boolean waitFor(BooleanSupplier condition, long millis) {
		return Host.waitFor(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		}, millis);
	}

	/** MainActivity on the 我的 tab, the given row tapped: the screen it opened, shown. */
	static <T extends Activity> T open(int row, Class<T> type) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(com.jh.dhb.R.id.tab_wode).performClick();
		main.getFragment(6).getView().findViewById(row).performClick();
		return next(main, type);
	}

	static final Map<Activity, ActivityController<?>> SHOWN = new HashMap<>();

	/** The screen `from` started last, shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
		SHOWN.put(c.get(), c);
		return c.get();
	}

	/** The screen comes back to the front (the one above it has closed). */
	static void resume(Activity a) {
		SHOWN.get(a).pause().resume();
	}

	/** Waits until `done` has finished and hands its result to `to`, which started it for a result. */
	static void back(Activity done, Activity to) {
		assertTrue(waitFor(done::isFinishing, 5000));
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.performClick());
	}
}
