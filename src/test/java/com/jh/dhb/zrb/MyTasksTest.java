package com.jh.dhb.zrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.zrb.ZrbTaskAct;
import com.jh.dhb.activity.zrb.ZrbTaskDetailAct;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.fragment.base.DHBApplication;

/** 找人帮 job 3: my published tasks, page by page, in step with the server, with their unread counts. */
@RunWith(RobolectricTestRunner.class)
public class MyTasksTest extends Zrb {

	static ListView rows(View screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.task_list_zrb)).getRefreshableView();
	}

	static TaskInfoEntity row(ListView rows, int i) {
		return (TaskInfoEntity) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getItem(i);
	}

	static int count(ListView rows) {
		return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void listsPagesOfMyTasksInStepWithTheServer() throws Exception {
		ActivityController<MainActivity> mainC = Zrb.login("1");
		MainActivity main = mainC.get();
		main.showTab(3);
		String mark = " " + System.nanoTime();
		for (int i = 1; i <= 11; i++) {
			Zrb.publish(main, main.getFragment(3).getView(), 1, "公益" + i + mark, "0");
		}
		mainC.pause().resume(); // back on the tab: the new ones, newest first
		ListView tab = rows(main.getFragment(3).getView());
		assertTrue(Zrb.waitFor(() -> count(tab) == 11, 5000));
		assertEquals("公益11" + mark, row(tab, 0).getTaskdetail());
		assertEquals("公益1" + mark, row(tab, 10).getTaskdetail());
		// someone takes my newest task
		assertTrue(Zrb.server("mobile/taskmanage", "reqCode", "acceptTask", "taskId", row(tab, 0).getTaskId(),
				"account", "lisi").getBooleanValue("success"));

		// the list of the home tile: a page of ten, in step with the server half a second after it opens
		ActivityController<ZrbTaskAct> c = Zrb.openMyTasks(main);
		ListView synced = rows(c.get().getWindow().getDecorView());
		assertEquals(10, count(synced));
		assertEquals("公益11" + mark, row(synced, 0).getTaskdetail());
		assertTrue(Zrb.waitFor(() -> row(synced, 0).getNumberOfTask() == 0, 3000));
		assertTrue(Zrb.waitFor(() -> Zrb.texts(synced).contains("接单人数：1人"), 2000));

		// at the end, pull up: the older one; pull down: two newer ones, newest first
		synced.setSelection(synced.getCount() - 2);
		Zrb.waitFor(() -> synced.getLastVisiblePosition() >= synced.getCount() - 2, 1000);
		Zrb.pull(c.get().findViewById(R.id.task_list_zrb), false);
		assertTrue(Zrb.waitFor(() -> count(synced) == 11, 5000));
		assertEquals("公益1" + mark, row(synced, 10).getTaskdetail());
		Zrb.publish(c.get(), c.get().getWindow().getDecorView(), 1, "公益12" + mark, "0");
		Zrb.publish(c.get(), c.get().getWindow().getDecorView(), 1, "公益13" + mark, "0");
		synced.setSelection(1);
		Zrb.waitFor(() -> synced.getFirstVisiblePosition() <= 1, 1000);
		Zrb.pull(c.get().findViewById(R.id.task_list_zrb), true);
		assertTrue(Zrb.waitFor(() -> count(synced) == 13, 5000));
		assertEquals("公益13" + mark, row(synced, 0).getTaskdetail());
		assertEquals("公益12" + mark, row(synced, 1).getTaskdetail());
		assertEquals("公益11" + mark, row(synced, 2).getTaskdetail());
	}

	@Test
	public void countsUnreadTaskMessagesUntilTheTaskIsOpened() throws Exception {
		ActivityController<MainActivity> mainC = Zrb.login("1");
		MainActivity main = mainC.get();
		main.showTab(3);
		String detail = "帮我占个座 " + System.nanoTime();
		Zrb.publish(main, main.getFragment(3).getView(), 1, detail, "0");
		mainC.pause().resume(); // back on the tab
		ListView rows = rows(main.getFragment(3).getView());
		assertTrue(Zrb.waitFor(() -> count(rows) > 0 && detail.equals(row(rows, 0).getTaskdetail()), 5000));
		String taskId = row(rows, 0).getTaskId();
		Zrb.server("mobile/taskmanage", "reqCode", "acceptTask", "taskId", taskId, "account", "lisi");

		// 李四 writes in the task's chat while my app is online on the task socket
		DHBApplication app = (DHBApplication) RuntimeEnvironment.getApplication();
		assertTrue(Zrb.waitFor(app::isClientStart, 5000));
		TextView badge = (TextView) main.findViewById(R.id.badge_zrb);
		try (Zrb.Peer lisi = new Zrb.Peer(2)) {
			lisi.say(taskId, "我到了");
			assertTrue(Zrb.waitFor(() -> badge.getVisibility() == View.VISIBLE && row(rows, 0).getNewMsgCount() == 1, 5000));
			assertEquals("1", badge.getText().toString());
			// opening the task from the tab clears its count and the badge
			Zrb.tapItem(rows, 1);
			Zrb.start(main, ZrbTaskDetailAct.class);
			assertEquals(0, row(rows, 0).getNewMsgCount());
			assertEquals(View.GONE, badge.getVisibility());

			// so does opening it from the list of the home tile
			lisi.say(taskId, "你在哪");
			assertTrue(Zrb.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000));
			ZrbTaskAct list = Zrb.openMyTasks(main).get();
			Zrb.tapItem(rows(list.getWindow().getDecorView()), 1);
			Zrb.start(list, ZrbTaskDetailAct.class);
			assertEquals(View.GONE, badge.getVisibility());
		}
	}
}
