/*
 * Tests the 找任务 screen opened from the home tile. Each test makes its own publisher and tasks with
 * a nanoTime suffix, signs in a new user and opens the screen. Filters are picked through the
 * ExpandTabView popups by pick, which waits for each reload so one answer cannot overtake the
 * next. The tests check filtering, ordering and paging against what the stub server returns, and
 * the dialog shown when no place is stored.
 */
package com.jh.dhb.bbr;

import com.jh.dhb.Host;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.widget.ListView;
import android.widget.TextView;

import base.org.dhb.frame.widget.ExpandTabView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbr.FindTaskAct;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.utils.SharePreferenceUtil;

/** Job 1: the home tile 找任务 lists other people's open tasks near me, by the three filter tabs. */
@RunWith(RobolectricTestRunner.class)
public class FindTaskTest {

	/**
	 * The tile must be tapped before Bbr.next, which builds the last started activity.
	 */
	static FindTaskAct open(MainActivity main) {
		main.getFragment(0).getView().findViewById(R.id.rl_find).performClick();
		return Bbr.next(main, FindTaskAct.class);
	}

	/**
	 * Opens the filter tab and taps the row with the label, as a user does, once the list has loaded, and waits for
	 * its reload (each pick sends a request: two in flight at once may answer in either order, the last one shown).
	 */
	static void pick(FindTaskAct act, int tab, String label) {
		// Waiting for the first load before tapping keeps a load still running from answering
		// after the pick's reload.
		PullToRefreshListView ptr = (PullToRefreshListView) act.findViewById(R.id.find_task_list_bbr);
		assertTrue(Bbr.waitFor(() -> !ptr.isRefreshing()));
		((ExpandTabView) act.findViewById(R.id.find_expandtab_view)).getChildAt(tab).performClick();
		ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView);
		// The loop does not stop at the first match: every row whose item equals the label is
		// tapped.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (label.equals(l.getAdapter().getItem(i))) {
				l.getAdapter().getView(i, null, l).performClick();
			}
		}
		assertTrue(Bbr.waitFor(() -> !ptr.isRefreshing()));
	}

	@Test
	public void findsTasksByTypeRewardAndOrder() {
		String pub = Bbr.newUser("发布人"), n = String.valueOf(System.nanoTime());
		String express = "帮取快递" + n, game = "来打桌游" + n;
		// A gold task of type 1 and a points task of type 3 offering 990; only the second survives
		// the 积分悬赏 filter.
		Bbr.newTask(pub, 1, 1, 9, 1, express);
		Bbr.newTask(pub, 3, 2, 990, 2, game);
		FindTaskAct act = open(Bbr.start(Bbr.newUser("找任务的人")));
		ListView list = Bbr.list(act, R.id.find_task_list_bbr);
		assertTrue(Bbr.waitFor(() -> Bbr.rowShowing(list, express) >= 0 && Bbr.rowShowing(list, game) >= 0));

		// Picking a type also puts that label on the tab, as getTitle(0) shows.
		pick(act, 0, "快递");
		assertTrue(Bbr.waitFor(() -> Bbr.rowShowing(list, express) >= 0 && Bbr.rowShowing(list, game) < 0));
		assertEquals("快递", ((ExpandTabView) act.findViewById(R.id.find_expandtab_view)).getTitle(0));

		// Picking the tab's own 任务类型 label lifts the type filter, so the reward filter alone
		// decides what follows.
		pick(act, 0, "任务类型");
		pick(act, 1, "积分悬赏");
		assertTrue(Bbr.waitFor(() -> Bbr.rowShowing(list, game) >= 0 && Bbr.rowShowing(list, express) < 0));
		pick(act, 2, "悬赏最高");
		// Sorted by highest reward, the 990-point task comes first.
		assertTrue(Bbr.waitFor(() -> Bbr.rowShowing(list, game) == 0));
		assertTrue(Host.shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "悬赏：990积分"));
	}

	@Test
	public void pullingUpAddsTheNextPage() {
		String pub = Bbr.newUser("发布人"), n = String.valueOf(System.nanoTime());
		List<String> ids = new ArrayList<String>();
		// Twenty-one tasks with the same type, reward kind and 1 point, one more than the first
		// page holds.
		for (int i = 0; i < 21; i++) {
			ids.add(Bbr.newTask(pub, 6, 2, 1, 1, "跑腿" + i + "号" + n));
		}
		FindTaskAct act = open(Bbr.start(Bbr.newUser("找任务的人")));
		ListView list = Bbr.list(act, R.id.find_task_list_bbr);
		pick(act, 0, "跑腿");
		pick(act, 1, "积分悬赏");
		pick(act, 2, "最新发布");
		// With 最新发布 the last task made comes first, and a page holds 20 rows.
		assertTrue(Bbr.waitFor(() -> Bbr.rows(list) == 20 && Bbr.rowShowing(list, "跑腿20号" + n) == 0));
		Bbr.pull((PullToRefreshListView) act.findViewById(R.id.find_task_list_bbr), true);
		assertTrue(Bbr.waitFor(() -> Bbr.rows(list) == 21));
		// The next page appends the remaining task, the oldest, at index 20.
		assertEquals(20, Bbr.rowShowing(list, "跑腿0号" + n));
		// a pull-down that times out keeps the rows shown
		Host.serverStalls(7000, () -> Bbr.pull((PullToRefreshListView) act.findViewById(R.id.find_task_list_bbr), false));
		assertTrue(Bbr.waitFor(() -> !((PullToRefreshListView) act.findViewById(R.id.find_task_list_bbr)).isRefreshing()));
		assertEquals(21, Bbr.rows(list));
		for (String id : ids) {
			Store.get().find("tasks", "task_id", id).put("task_status", 7); // not left for other tests' lists
		}
	}

	@Test
	public void withoutAStoredPlaceSaysItCannotLocateMe() {
		MainActivity main = Bbr.start(Bbr.newUser("没定位的人"));
		SharePreferenceUtil s = new SharePreferenceUtil(main, "login");
		// Clearing the stored place before the screen opens makes it ask the user to allow
		// locating instead of loading tasks.
		s.setLatitude("");
		s.setLongitude("");
		FindTaskAct act = open(main);
		assertTrue(Bbr.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Host.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "系统无法定位你的位置")));
		assertEquals("确定", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure)).getText().toString());
		// Lets 1.5 s pass so that any request sent anyway could have answered; the list must stay
		// empty.
		Bbr.waitFor(() -> false, 1500);
		assertEquals(0, Bbr.rows(Bbr.list(act, R.id.find_task_list_bbr)));
		assertFalse(act.isFinishing());
	}
}
