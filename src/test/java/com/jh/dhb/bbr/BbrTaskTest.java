/*
 * Tests the 帮别人 screens end to end against the stub server through the Bbr helpers. Each test
 * first makes a fresh publisher and helper and tasks whose details end in a nanoTime suffix, so
 * rows match only this run even though every test shares one Store. Only then does it sign in and
 * accept the tasks through the 找任务 screen. Later steps act as the publisher, either by server
 * calls or over a Peer socket. They then check the list, tab, detail and chat screens and the
 * Store's accepts rows.
 */
package com.jh.dhb.bbr;

import com.jh.dhb.Host;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbr.BbrTaskAct;
import com.jh.dhb.activity.bbr.BbrTaskDetailAct;
import com.jh.dhb.activity.bbr.FindTaskAct;
import com.jh.dhb.activity.chat.ChatTaskAct;
import com.jh.dhb.entity.client.bean.TextMessage;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.entity.client.tran.bean.TranObjectType;
import com.jh.dhb.stubserver.Store;

/** Jobs 4 and 5: my accepted tasks (home tile 帮别人 and the 帮别人 tab), and confirming or giving one up. */
@RunWith(RobolectricTestRunner.class)
public class BbrTaskTest {

	/**
	 * Bbr.next reads the last started intent, so the tile must be tapped first; it fails if
	 * anything other than BbrTaskAct was started.
	 */
	static BbrTaskAct openList(MainActivity main) {
		main.getFragment(0).getView().findViewById(R.id.rl_bbr).performClick();
		return Bbr.next(main, BbrTaskAct.class);
	}

	/**
	 * Finds the user's accepts row for the task and reads its accept_status; get(0) throws when
	 * the user never accepted the task, so call it only after Bbr.accept.
	 */
	static int statusOf(String me, String taskId) {
		return Store.get().where("accepts", a -> taskId.equals(a.getString("task_id"))
				&& me.equals(a.getString("accept_userid"))).get(0).getIntValue("accept_status");
	}

	@Test
	public void listsMyAcceptedTasksInStepWithTheServer() throws Exception {
		String pub = Bbr.newUser("发布人"), me = Bbr.newUser("帮忙的人"), n = String.valueOf(System.nanoTime());
		String done = "已经打赏的任务" + n, chat = "有新消息的任务" + n;
		// Both tasks offer gold (offerType 1), so newTask puts 6 in offer_goldcoin_count and 0 in
		// offer_points_count; the chat task takes two people, the done task one.
		String doneId = Bbr.newTask(pub, 5, 1, 6, 1, done), chatId = Bbr.newTask(pub, 4, 1, 6, 2, chat);
		MainActivity main = Bbr.start(me);
		Bbr.accept(main, done);
		Bbr.accept(main, chat);
		// Rewards the done task on the server as the publisher's app would, so the helper's list
		// later shows 已打赏 for it.
		Bbr.call("taskmanage", "reqCode", "rewardTask", "taskId", doneId, "userId", pub);
		// The publisher's socket sends a MESSAGE grouped under the chat task's id; the app is
		// expected to count it on the 帮别人 badge.
		try (Bbr.Peer peer = new Bbr.Peer(pub)) {
			TranObject<TextMessage> o = new TranObject<TextMessage>(TranObjectType.MESSAGE);
			TextMessage m = new TextMessage(chatId, pub, "明天几点开始？", Store.now());
			m.setMesageId(Store.get().sequence());
			o.setObject(m);
			o.setGroupId(chatId);
			peer.send(o);
			// The message arrives through the socket and a looper post, so the badge is polled
			// rather than read at once.
			assertTrue(Bbr.waitFor(() -> Host.shows(main.findViewById(R.id.badge_bbr), "1")));
		}

		BbrTaskAct act = openList(main);
		ListView list = Bbr.list(act, R.id.task_list_bbr);
		assertEquals(2, Bbr.rows(list));
		// rowShowing counts rows after the headers; the +1 steps past the one header row this list
		// is taken to have.
		View chatRow = list.getAdapter().getView(Bbr.rowShowing(list, chat) + 1, null, list);
		assertTrue(Host.shows(chatRow, "进行中") && Host.shows(chatRow.findViewById(R.id.badge_bbr_ll), "1"));
		// The 已打赏 label may need a reload after the server's change, hence the wait.
		assertTrue(Bbr.waitFor(() -> Host.shows(list.getAdapter().getView(Bbr.rowShowing(list, done) + 1, null, list), "已打赏")));
		act.findViewById(R.id.find_task).performClick();
		Bbr.next(act, FindTaskAct.class);

		// The tab shows the same accepted tasks as the activity, loaded on its own.
		main.findViewById(R.id.tab_bbr).performClick();
		ListView tab = Bbr.list(main, R.id.task_list_bbr);
		assertTrue(Bbr.waitFor(() -> Bbr.rowShowing(tab, chat) >= 0 && Bbr.rowShowing(tab, done) >= 0));
		Bbr.tapRow(tab, Bbr.rowShowing(tab, chat));
		// Opening the chat row's chat clears the unread badge on the main screen.
		assertEquals(View.GONE, main.findViewById(R.id.badge_bbr).getVisibility());
		// This takes the chat intent off the started list, so Bbr.next below gets the intent from
		// the second tap instead.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatTaskAct.class.getName(), started.getComponent().getClassName());
		assertEquals("BBRFRAGMENT", started.getStringExtra("activityType"));
		// the rewarded task's chat is closed
		Bbr.tapRow(tab, Bbr.rowShowing(tab, done));
		ChatTaskAct closed = Bbr.next(main, ChatTaskAct.class);
		((android.widget.EditText) closed.findViewById(R.id.chattask_sendmessage)).setText("还在吗");
		closed.findViewById(R.id.btn_chattask_send).performClick();
		// Because the task was rewarded, sending in its chat adds this closing line instead of a
		// message.
		assertTrue(Bbr.rowShowing(Bbr.list(closed, R.id.chat_task_list), "任务已经关闭，不能聊天了") >= 0);
	}

	@Test
	public void confirmsOneTaskAndGivesAnotherUp() throws Exception {
		String pub = Bbr.newUser("发布人"), me = Bbr.newUser("帮忙的人"), n = String.valueOf(System.nanoTime());
		String confirm = "做完就确认" + n, giveUp = "做不了就放弃" + n;
		// The give-up task offers 6 points (offerType 2) and takes two people.
		String confirmId = Bbr.newTask(pub, 5, 1, 6, 1, confirm), giveUpId = Bbr.newTask(pub, 4, 2, 6, 2, giveUp);
		MainActivity main = Bbr.start(me);
		Bbr.accept(main, confirm);
		Bbr.accept(main, giveUp);
		BbrTaskAct act = openList(main);
		ListView list = Bbr.list(act, R.id.task_list_bbr);

		Bbr.tapRow(list, Bbr.rowShowing(list, confirm));
		BbrTaskDetailAct detail = Bbr.next(act, BbrTaskDetailAct.class);
		GridView users = (GridView) detail.findViewById(R.id.accept_user_grid_bbr_detail);
		// The detail's grid loads the acceptors from the server; only this test's helper accepted
		// the task.
		assertTrue(Bbr.waitFor(() -> users.getAdapter().getCount() == 1
				&& Host.shows(users.getAdapter().getView(0, null, users), "帮忙的人")));
		// A short tap only sets the hint text; confirming needs the long press below.
		detail.findViewById(R.id.btn_confirm_task).performClick();
		assertEquals("讨厌，你就不能按久点么", Bbr.text(detail, R.id.confirm_task_hint_msg));
		detail.findViewById(R.id.btn_confirm_task).performLongClick();
		assertTrue(Bbr.waitFor(() -> detail.isFinishing()));
		// The test expects the accepts row to hold status 6 once the confirm has gone through.
		assertEquals(6, statusOf(me, confirmId));
		// Robolectric does not route results by itself: without handing the detail's result back,
		// the list row would keep its old status.
		shadowOf(act).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
				shadowOf(detail).getResultIntent());
		assertTrue(Host.shows(list.getAdapter().getView(Bbr.rowShowing(list, confirm) + 1, null, list), "已完成"));
		assertFalse(act.isFinishing());
		// once done it cannot be confirmed again
		Bbr.tapRow(list, Bbr.rowShowing(list, confirm));
		BbrTaskDetailAct again = Bbr.next(act, BbrTaskDetailAct.class);
		again.findViewById(R.id.btn_confirm_task).performLongClick();
		assertEquals("进行中的任务才能确认...", Bbr.text(again, R.id.confirm_task_hint_msg));

		// The peer is connected before the give-up so that it is online to receive the GIVEUPTASK
		// notice.
		try (Bbr.Peer peer = new Bbr.Peer(pub)) {
			Bbr.tapRow(list, Bbr.rowShowing(list, giveUp));
			BbrTaskDetailAct quit = Bbr.next(act, BbrTaskDetailAct.class);
			// The begin_chat popup holds the give-up entry, and that entry opens a confirm dialog;
			// the task is given up only after btn_sure.
			quit.findViewById(R.id.begin_chat).performClick();
			View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			assertTrue(Host.shows(pop, "放弃任务"));
			pop.findViewById(R.id.cancel_or_giveup_task).performClick();
			View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertTrue(Host.shows(dialog, "确认放弃任务吗？"));
			dialog.findViewById(R.id.btn_sure).performClick();
			assertTrue(Bbr.waitFor(() -> quit.isFinishing()));
			assertEquals(8, statusOf(me, giveUpId));
			// peer.next waits up to 5 s and returns null if no notice came, which fails here.
			assertNotNull(peer.next(TranObjectType.GIVEUPTASK));
			shadowOf(act).receiveResult(quit.getIntent(), shadowOf(quit).getResultCode(),
					shadowOf(quit).getResultIntent());
			// After the result is handed back, the given-up task is dropped from the list.
			assertEquals(-1, Bbr.rowShowing(list, giveUp));
		}
	}

	/** The tab adds the tasks accepted since it last looked, newest first, each once. */
	@Test
	public void theTabAddsNewTasksNewestFirstAndOnce() throws Exception {
		String pub = Bbr.newUser("发布人"), n = String.valueOf(System.nanoTime());
		MainActivity main = Bbr.start(Bbr.newUser("帮忙的人"));
		// Tab 2 is the 帮别人 tab; it is shown before any task is accepted.
		main.showTab(2);
		// Lets 3.5 s of looper time and real time pass; the false condition makes the wait always
		// run out, and its result is ignored.
		Bbr.waitFor(() -> false, 3500); // its first look finds nothing
		ListView tab = Bbr.list(main, R.id.task_list_bbr);
		for (int i = 1; i <= 4; i++) {
			Bbr.newTask(pub, 6, 1, 3, 1, "第" + i + "个任务" + n);
			Bbr.accept(main, "第" + i + "个任务" + n);
			// Without this pause two accepts could share a second and their order in the tab would
			// be left to chance.
			Thread.sleep(1100); // accept times are kept to the second
			if (i % 2 == 0) {
				// Leaving the tab and coming back makes it look for new accepts; this happens only
				// after every second accept, so each look adds two tasks.
				main.showTab(0);
				main.showTab(2);
				int rows = i;
				assertTrue(Bbr.waitFor(() -> Bbr.rows(tab) == rows));
				// Newest first: at i = 4, k = 0 expects 第4个任务 at row 0 and k = 3 expects 第1个任务 at
				// row 3.
				for (int k = 0; k < i; k++) {
					assertEquals(k, Bbr.rowShowing(tab, "第" + (i - k) + "个任务" + n));
				}
			}
		}
		main.showTab(0);
		main.showTab(2);
		// One more look with nothing new must not add the four tasks again; the wait lasts its
		// full 3.5 s unless a fifth row appears.
		assertFalse(Bbr.waitFor(() -> Bbr.rows(tab) > 4, 3500));
	}
}
