/*
 * Runs two accept flows against the stub server. In the first, a user opens a found task's detail,
 * sees its image and existing accepter, and accepts with a long press; the test then checks the
 * saved task, the publisher's socket message and the group-chat entry. In the second, accepting
 * from list rows gets the server's answers: the task is full, joining is needed for express tasks,
 * or the accept succeeds.
 */
package com.jh.dhb.bbr;

import com.jh.dhb.Host;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbr.FindTaskAct;
import com.jh.dhb.activity.bbr.FindTaskDetailAct;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.entity.client.bean.SerAcceptTaskEntity;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.entity.client.tran.bean.TranObjectType;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.utils.dbutils.DHBDbUtils;

/** Job 3: a found task's detail (images, who has accepted) and accepting it, from the detail or a row. */
@RunWith(RobolectricTestRunner.class)
public class AcceptTaskTest {

	@Test
	public void acceptsAFoundTaskFromItsDetail() throws Exception {
		// The other user accepts through a direct server call before the screens open, so the
		// detail starts with one accepter.
		String publisher = Bbr.newUser("小发"), other = Bbr.newUser("老帮");
		// The nanoTime suffix makes the text unique, so rowShowing finds this run's task and not
		// one left by an earlier run.
		String detail = "一起去打羽毛球" + System.nanoTime(), taskId = Bbr.newTask(publisher, 3, 1, 7, 3, detail);
		Bbr.call("taskmanage", "reqCode", "acceptTask", "taskId", taskId, "account", "bbr" + other);
		MainActivity main = Bbr.start(Bbr.newUser("小帮"));
		// The peer joins as the publisher so it receives the ACCEPTTASK message, and
		// try-with-resources closes it at the end.
		try (Bbr.Peer peer = new Bbr.Peer(publisher)) {
			FindTaskAct find = FindTaskTest.open(main);
			ListView list = Bbr.list(find, R.id.find_task_list_bbr);
			assertTrue(Bbr.waitFor(() -> Bbr.rowShowing(list, detail) >= 0));
			Bbr.tapRow(list, Bbr.rowShowing(list, detail));
			FindTaskDetailAct act = Bbr.next(find, FindTaskDetailAct.class);
			assertEquals(detail, Bbr.text(act, R.id.task_detail_find_detail));
			assertEquals("接单人数：1人", Bbr.text(act, R.id.now_accept_user_count_find_detail));
			assertEquals(1, ((GridView) act.findViewById(R.id.image_gridview_find_detail)).getAdapter().getCount());
			GridView users = (GridView) act.findViewById(R.id.accept_user_grid_find_detail);
			assertTrue(Bbr.waitFor(() -> users.getAdapter().getCount() == 1
					&& Host.shows(users.getAdapter().getView(0, null, users), "老帮")));
			assertEquals(View.VISIBLE, act.findViewById(R.id.ll_accept_user).getVisibility());

			// A short click does not accept; it only shows a hint asking for a longer press.
			act.findViewById(R.id.btn_accept_task).performClick();
			assertEquals("讨厌，你就不能按久点么", Bbr.text(act, R.id.accept_task_hint_msg));
			act.findViewById(R.id.btn_accept_task).performLongClick();
			// A successful accept finishes both the detail and the find screen, while MainActivity
			// stays open.
			assertTrue(Bbr.waitFor(() -> act.isFinishing() && find.isFinishing()));
			assertFalse(main.isFinishing());
			// The count goes from 1 to 2 because this user's accept is added to the one made
			// beforehand.
			assertEquals("接单人数：2人", Bbr.text(act, R.id.now_accept_user_count_find_detail));
			TaskInfoEntity saved = DHBDbUtils.getDb(main).findById(TaskInfoEntity.class, taskId);
			// The locally saved task now has accept status 5, which getTaskStatusZh shows as
			// "进行中".
			assertEquals(5, saved.getAcceptStatus());
			assertEquals(1, saved.getNumberOfTask());
			// the publisher hears of it over the task socket and in the task's group chat
			TranObject<?> o = peer.next(TranObjectType.ACCEPTTASK);
			assertEquals("小帮", ((SerAcceptTaskEntity) o.getObject()).getAcceptUserName());
			// The chat entry is checked in the server's stored messages, matching on the task's
			// groupid and the text.
			assertTrue(Bbr.waitFor(() -> !Store.get().where("messages", m -> taskId.equals(m.getString("groupid"))
					&& m.getString("content").equals("小帮    接受了任务")).isEmpty()));
		}
	}

	/** Accepting from a row of the list: a full task is refused, an express task asks to join 阿邦跑跑 first. */
	@Test
	public void acceptFromARowFollowsTheServersAnswer() throws Exception {
		String publisher = Bbr.newUser("发布人"), n = String.valueOf(System.nanoTime());
		String full = "只要一个人" + n, express = "帮取快递" + n, open = "帮忙买早饭" + n;
		String fullId = Bbr.newTask(publisher, 4, 1, 5, 1, full);
		Bbr.newTask(publisher, 1, 1, 5, 1, express);
		Bbr.newTask(publisher, 6, 1, 5, 1, open);
		String me = Bbr.newUser("新手");
		FindTaskAct find = FindTaskTest.open(Bbr.start(me));
		ListView list = Bbr.list(find, R.id.find_task_list_bbr);
		assertTrue(Bbr.waitFor(() -> Bbr.rowShowing(list, full) >= 0 && Bbr.rowShowing(list, express) >= 0));
		// After the list has loaded, another user takes the only place, so the row is still shown
		// but the server refuses the accept.
		Bbr.call("taskmanage", "reqCode", "acceptTask", "taskId", fullId, "account", "bbr" + Bbr.newUser("抢先的人"));

		// The row view returned by accept is the one that later shows the server's answer, so it
		// is kept for the checks that follow.
		View row = accept(list, full);
		assertTrue(Bbr.waitFor(() -> Host.shows(row, "任务人数已满")));

		View expressRow = accept(list, express);
		assertTrue(Bbr.waitFor(() -> Host.shows(expressRow, "接受失败")));
		// The refusal opens a dialog; confirming it sends one application, and exactly one row for
		// this user is then checked in the store.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(Host.shows(dialog, "加入“阿邦跑跑”才能接受快递任务"));
		dialog.findViewById(R.id.btn_sure).performClick();
		assertTrue(Bbr.waitFor(() -> Host.shows(expressRow, "申请已提交")));
		assertEquals(1, Store.get().findAll("applications", "customer_id", me).size());

		View openRow = accept(list, open);
		assertTrue(Bbr.waitFor(() -> Host.shows(openRow, "谢谢您接单") && find.isFinishing()));
		// A second click on the row that was already accepted shows the teammate text.
		openRow.findViewById(R.id.btn_accept_find).performClick();
		assertTrue(Host.shows(openRow, "是队友了"));
	}

	static View accept(ListView list, String detail) {
		// The header count is added to rowShowing's index because the ListView's adapter counts
		// header views first. getView with no view to reuse builds a new row, and the click goes
		// to that row.
		View row = list.getAdapter().getView(Bbr.rowShowing(list, detail) + list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.btn_accept_find).performClick();
		return row;
	}
}
