package com.jh.dhb.bbx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbx.BbxDetailAct2;
import com.jh.dhb.activity.photo.AlbumActivity;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.stubserver.StubServer;
import com.jh.dhb.utils.ActivityCollector;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.king.photo.util.Bimp;

/** Steps the 帮帮侠 tests share: signing in, following started screens, reading views, the server's rows. */
final class Bbx {
	private Bbx() {
	}

	/**
	 * Signs the user in as Host.login does, with the local user row a login leaves on the phone (the
	 * screens read it), and starts MainActivity.
	 */
	static MainActivity login(String userId) {
		Host.login(userId);
		Bimp.tempSelectBitmap.clear(); // a freshly started app: no photos picked, no screens open
		Bimp.max = 0;
		ActivityCollector.removeAll();
		JSONObject u = row("users", "customer_id", userId);
		UserInfo info = new UserInfo();
		info.setUserId(userId);
		info.setUserName(u.getString("customer_name"));
		info.setHeadPhotoUrl(u.getString("head_photo_url"));
		info.setSex(u.getString("sex"));
		try {
			DHBDbUtils.getDb(RuntimeEnvironment.getApplication()).saveOrUpdate(info);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A new user of the stub server (a registration) with that much gold and no place. */
	static String newUser(String name, int gold) {
		StubServer.start();
		synchronized (Store.get()) {
			JSONObject u = new JSONObject(new LinkedHashMap<String, Object>(row("users", "customer_id", "4")));
			String id = Store.get().nextId("users", "customer_id");
			u.putAll(JSON.parseObject("{is_abpp:'0',has_applyed:0,green_card:'0',bbxgrade:'0',labelnames:'',signature:''}"));
			u.put("customer_id", id);
			u.put("customer_name", name);
			u.put("account", "u" + id);
			u.put("total_gold", gold);
			u.remove("latitude"); // no place: listed after the seed's helpers nearby
			u.remove("longitude");
			Store.get().insert("users", u);
			return id;
		}
	}

	/** An address of the user on the server (as AddressAct saves it); its id. */
	static String address(String userId, String detail) {
		synchronized (Store.get()) {
			JSONObject a = JSON.parseObject("{receive_name:'收货人',phone_num:'13900000010',province:'浙江省',city:'杭州市',isdefault:'0'}");
			String id = Store.get().nextId("addresses", "address_id");
			a.put("address_id", id);
			a.put("customer_id", userId);
			a.put("address_detail", detail);
			Store.get().insert("addresses", a);
			return id;
		}
	}

	/** Builds (create, start, resume, visible) the activity the given one started last. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
		}
		ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
		CONTROLLERS.put(c.get(), c);
		return c.get();
	}

	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

	/** The activity comes to the front again (e.g. when the album over it closes). */
	static void resume(Activity a) {
		CONTROLLERS.get(a).pause().resume();
	}

	/** Hands the result the finished activity set to the activity that started it for a result. */
	static void result(Activity from, Activity started) {
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		close(started);
	}

	/** A finished activity goes away (onDestroy). */
	static void close(Activity finished) {
		assertTrue(finished.isFinishing());
		CONTROLLERS.get(finished).pause().stop().destroy();
	}

	/** Puts images into the public Pictures folder, where the album finds the device's images. */
	static void pictures(String... names) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		for (int i = 0; i < names.length; i++) {
			Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(40 * i, 120, 200));
			try (FileOutputStream out = new FileOutputStream(new File(dir, names[i] + ".png"))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** Taps the album's images at the given places (the album the activity started last) and confirms. */
	static AlbumActivity album(Activity from, Class<? extends AlbumActivity> type, int... places) {
		AlbumActivity album = next(from, type);
		GridView grid = (GridView) album.findViewById(com.king.photo.R.id.myGrid);
		for (int i : places) {
			grid.performItemClick(null, i, i);
		}
		if (!album.isFinishing()) {
			album.findViewById(com.king.photo.R.id.ok_button).performClick();
		}
		return album;
	}

	/** The button of the popup window shown last. */
	static void popup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The SweetAlert dialog shown last. */
	static SweetAlertDialog dialog() {
		return (SweetAlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps 确定 on the SweetAlert dialog shown last. */
	static void confirm() {
		dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
	}

	static String title(SweetAlertDialog d) {
		return text(d.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.title_text);
	}

	/** The nearby tab → the page of the helper with that name. */
	static BbxDetailAct2 helperPage(MainActivity main, String name) {
		main.showTab(5);
		RecyclerView helpers = ((PullToRefreshRecyclerView) main.getFragment(5).getView().findViewById(R.id.nearby_list))
				.getRefreshableView();
		assertTrue(Host.waitFor(() -> helpers.getAdapter().getItemCount() > 0, 5000));
		for (int i = 0; i < helpers.getAdapter().getItemCount(); i++) {
			helpers.scrollToPosition(i);
			Host.waitFor(() -> false, 50);
			View row = helpers.findViewHolderForAdapterPosition(i).itemView;
			if (text(row, R.id.customer_name).equals(name)) {
				row.performClick();
				return next(main, BbxDetailAct2.class);
			}
		}
		throw new AssertionError(name + " is not among the nearby helpers");
	}

	/** Lets the given time pass on the main looper (delayed posts run). */
	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The activity started last, without taking it off the list. */
	static Intent started(Activity from) {
		return shadowOf(from).peekNextStartedActivity();
	}

	/** The view of a list's row (after its headers), laid out. */
	static View row(ListView list, int i) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
		list.layout(0, 0, 720, 20000);
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** The view of a recycler's row, laid out. */
	static View row(RecyclerView list, int i) {
		list.scrollToPosition(i);
		Host.waitFor(() -> false, 50);
		return list.findViewHolderForAdapterPosition(i).itemView;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	/** A request to the stub server as another phone's app sends it; its JSON answer. */
	static JSONObject server(String endpoint, String... params) throws Exception {
		StringBuilder q = new StringBuilder(RuntimeEnvironment.getApplication().getString(R.string.server_url));
		q.append("/mobile/").append(endpoint).append(".ered");
		for (int i = 0; i < params.length; i += 2) {
			q.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		try (InputStream in = new URL(q.toString()).openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** An order of a skill placed by the buyer's app (saveOrder); its id. */
	static String order(String buyer, String skillId, int count, String... addressId) throws Exception {
		JSONObject o = new JSONObject();
		o.put("addressid", addressId.length > 0 ? addressId[0] : "");
		o.put("buycustomerid", buyer);
		o.put("skillid", skillId);
		o.put("buycount", String.valueOf(count));
		JSONObject a = server("skillorder", "reqCode", "saveOrder", "jsonString", o.toJSONString());
		assertTrue(a.toJSONString(), a.getBooleanValue("success"));
		return a.getString("orderid");
	}

	static JSONObject row(String table, String key, Object value) {
		synchronized (Store.get()) {
			return Store.get().find(table, key, value);
		}
	}
}
