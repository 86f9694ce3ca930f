/*
 * Tests the map tab: a task placed right next to the signed-in user must show up as a marker, and
 * tapping the marker opens a window whose accept button takes the task. The checks then read the
 * window's texts, the phone's local task row, the server's number_of_task and the chat badge, in
 * that order after the accept.
 */
package com.jh.dhb.bbr;

import com.jh.dhb.Host;
import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbr.FindTaskAct;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.utils.dbutils.DHBDbUtils;

/** Job 2: the map tab shows the tasks around as markers; a marker's window accepts its task. */
@RunWith(RobolectricTestRunner.class)
public class MapTaskTest {

	/**
	 * Finds the marker by exact latitude, parsed from the Store's string; this works because each
	 * test task gets its own latitude. Returns null until the map has drawn the task.
	 */
	static Marker markerOf(BaiduMap map, String taskId) {
		double lat = Double.parseDouble(Store.get().find("tasks", "task_id", taskId).getString("latitude"));
		for (Marker m : map.getMarkers()) {
			if (m.getPosition().latitude == lat) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void acceptsATaskFromItsMarker() throws Exception {
		String pub = Bbr.newUser("地图发布人"), detail = "帮忙搬两箱书" + System.nanoTime();
		String taskId = Bbr.newTask(pub, 6, 1, 12, 2, detail);
		// right by me, so that it is among the nearest whatever other tasks the server holds
		JSONObject t = Store.get().find("tasks", "task_id", taskId);
		// Worked example: a nanoTime ending in 437 gives 30.2741437, within 0.00009 of the user's
		// 30.2741, so the task is among the nearest.
		t.put("latitude", String.format(Locale.US, "%.7f", 30.2741 + System.nanoTime() % 900 * 1e-7));
		t.put("longitude", "120.1552");
		MainActivity main = Bbr.start(Bbr.newUser("看地图的人"));
		main.findViewById(R.id.tab_map).performClick();
		View page = main.getFragment(1).getView();
		MapView mapView = (MapView) page.findViewById(R.id.bmapView);
		BaiduMap map = mapView.getMap();
		assertTrue(Bbr.waitFor(() -> markerOf(map, taskId) != null));
		// performMarkerClick returns true once a listener handles the click, which opens the
		// task's window in the map view.
		assertTrue(map.performMarkerClick(markerOf(map, taskId)));
		assertTrue(Host.shows(mapView, detail.substring(0, 6)));
		// Before the accept nobody has taken the task.
		assertEquals("接单人数：0人", Bbr.text(mapView, R.id.now_accept_user_count_map));

		mapView.findViewById(R.id.btn_accept_map).performClick();
		// The server call answers asynchronously, so the thank-you text is polled for.
		assertTrue(Bbr.waitFor(() -> Host.shows(mapView, "谢谢您接单")));
		assertEquals("接单人数：1人", Bbr.text(mapView, R.id.now_accept_user_count_map));
		assertEquals(5, DHBDbUtils.getDb(main).findById(TaskInfoEntity.class, taskId).getAcceptStatus());
		// number_of_task was 2 when the task was made; one accept brings it down to 1.
		assertEquals(1, Store.get().find("tasks", "task_id", taskId).getIntValue("number_of_task"));
		// An accept also counts once on the chats badge.
		assertTrue(Host.shows(main.findViewById(R.id.badge_chatings), "1"));

		page.findViewById(R.id.find_task).performClick();
		Bbr.next(main, FindTaskAct.class);
	}
}
