/*
 * Tests a task's chat and the group chat settings' way back to the task. Each test makes a
 * publisher, a second helper who accepts through a direct acceptTask call, and a signed-in helper
 * who accepts through the 找任务 screen. The first test opens the chat from the tab and uses two Peer
 * sockets, one for the publisher and one for the other helper, to check messages in both
 * directions and a give-up notice. The second goes through the home tile, list and detail into the
 * group chat and its settings.
 */
package com.jh.dhb.bbr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbr.BbrTaskAct;
import com.jh.dhb.activity.bbr.BbrTaskDetailAct;
import com.jh.dhb.activity.chat.ChatTaskAct;
import com.jh.dhb.activity.chat.GroupChatAct;
import com.jh.dhb.activity.chat.GroupChatSettingsAct;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.entity.client.bean.SerAcceptTaskEntity;
import com.jh.dhb.entity.client.bean.TextMessage;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.entity.client.tran.bean.TranObjectType;
import com.jh.dhb.fragment.base.DHBApplication;
import com.jh.dhb.stubserver.Store;

/** Job 6: the task's chat, and the group chat settings' link to the task. */
@RunWith(RobolectricTestRunner.class)
public class ChatTaskTest {

	@Test
	public void chatsWithTheTasksPublisherAndHelpers() throws Exception {
		String pub = Bbr.newUser("小发"), other = Bbr.newUser("老帮"), n = String.valueOf(System.nanoTime());
		String detail = "周六一起爬山" + n, taskId = Bbr.newTask(pub, 4, 1, 5, 3, detail);
		// The account "bbr" + id is the one Bbr.newUser gives the user, so the server finds this
		// helper by it.
		Bbr.call("taskmanage", "reqCode", "acceptTask", "taskId", taskId, "account", "bbr" + other);
		// A message written straight into taskMessages before the chat opens, so the chat must
		// load it as history.
		JSONObject away = new JSONObject();
		away.put("message_id", Store.get().sequence());
		away.put("task_id", taskId);
		away.put("from_userid", other);
		away.put("message", "我先到山脚了" + n);
		away.put("createtime", Store.now());
		Store.get().insert("taskMessages", away);
		MainActivity main = Bbr.start(Bbr.newUser("小帮"));
		Bbr.accept(main, detail);
		main.showTab(2);
		ListView tab = Bbr.list(main, R.id.task_list_bbr);
		assertTrue(Bbr.waitFor(() -> Bbr.rowShowing(tab, detail) >= 0));
		Bbr.tapRow(tab, Bbr.rowShowing(tab, detail));
		ChatTaskAct chat = Bbr.next(main, ChatTaskAct.class);
		ListView list = Bbr.list(chat, R.id.chat_task_list);
		// The history loads from the server and is marked off by the 以上是历史消息 line.
		assertTrue(Bbr.waitFor(() -> Bbr.rowShowing(list, "以上是历史消息") >= 0 && Bbr.rowShowing(list, "我先到山脚了" + n) >= 0));
		// The title is expected to end with (3) once the chat knows the task's people.
		assertTrue(Bbr.waitFor(() -> Bbr.text(chat, R.id.action_bar_title_chattask).endsWith("(3)")));

		// Both peers sign in on the task socket; try-with-resources closes both sockets before the
		// detail link is checked.
		try (Bbr.Peer publisher = new Bbr.Peer(pub); Bbr.Peer helper = new Bbr.Peer(other)) {
			// Sending before the app's own socket client runs would not reach the peers.
			assertTrue(Bbr.waitFor(() -> ((DHBApplication) RuntimeEnvironment.getApplication()).isClientStart()));
			((EditText) chat.findViewById(R.id.chattask_sendmessage)).setText("我五分钟后到");
			chat.findViewById(R.id.btn_chattask_send).performClick();
			// The message the signed-in user sends goes to the publisher and to the other helper
			// alike.
			assertEquals("我五分钟后到", ((TextMessage) publisher.next(TranObjectType.MESSAGE).getObject()).getMessage());
			assertEquals("我五分钟后到", ((TextMessage) helper.next(TranObjectType.MESSAGE).getObject()).getMessage());

			TranObject<TextMessage> o = new TranObject<TextMessage>(TranObjectType.MESSAGE);
			TextMessage m = new TextMessage(taskId, pub, "好的，等你" + n, Store.now());
			m.setMesageId(Store.get().sequence());
			o.setObject(m);
			o.setGroupId(taskId);
			// The reply is grouped under the task id, the same id the chat is opened for.
			publisher.send(o);
			assertTrue(Bbr.waitFor(() -> Bbr.rowShowing(list, "好的，等你" + n) >= 0));
			// Unlike the fixed +1 elsewhere, the offset here is the list's actual header count.
			View row = list.getAdapter().getView(Bbr.rowShowing(list, "好的，等你" + n) + list.getHeaderViewsCount(), null, list);
			assertEquals("小发", Bbr.text(row, R.id.from_user_name));
			// A text-only message keeps its image frame hidden.
			assertEquals(View.GONE, row.findViewById(R.id.image_frame).getVisibility());

			// The give-up is made both on the server and as a GIVEUPTASK sent over the helper's
			// socket; the chat is expected to show it as a line naming that helper.
			Bbr.call("taskmanage", "reqCode", "giveUpTask", "taskId", taskId, "userId", other);
			TranObject<SerAcceptTaskEntity> g = new TranObject<SerAcceptTaskEntity>(TranObjectType.GIVEUPTASK);
			SerAcceptTaskEntity quit = new SerAcceptTaskEntity();
			quit.setTaskId(taskId);
			quit.setAcceptUserId(other);
			g.setObject(quit);
			helper.send(g);
			assertTrue(Bbr.waitFor(() -> Bbr.rowShowing(list, "老帮 放弃了任务") >= 0));
		}
		// The link opens the detail of this chat's task, with the task entity passed in.
		chat.findViewById(R.id.btn_see_task_detail).performClick();
		assertEquals(taskId, Bbr.next(chat, BbrTaskDetailAct.class).getTaskEntity().getTaskId());
	}

	@Test
	public void groupChatSettingsShowTheHelpersAndLeadToTheTask() throws Exception {
		String pub = Bbr.newUser("小发"), other = Bbr.newUser("老帮"), n = String.valueOf(System.nanoTime());
		// Type 6, 5 gold, three people; two of the places are taken by the direct accept and the
		// UI accept.
		String detail = "帮忙布置教室" + n, taskId = Bbr.newTask(pub, 6, 1, 5, 3, detail);
		Bbr.call("taskmanage", "reqCode", "acceptTask", "taskId", taskId, "account", "bbr" + other);
		MainActivity main = Bbr.start(Bbr.newUser("小帮"));
		Bbr.accept(main, detail);
		main.getFragment(0).getView().findViewById(R.id.rl_bbr).performClick();
		BbrTaskAct act = Bbr.next(main, BbrTaskAct.class);
		ListView list = Bbr.list(act, R.id.task_list_bbr);
		Bbr.tapRow(list, Bbr.rowShowing(list, detail));
		BbrTaskDetailAct taskDetail = Bbr.next(act, BbrTaskDetailAct.class);
		taskDetail.findViewById(R.id.begin_chat).performClick();
		// The popup's chat entry opens the group chat from the detail, not from the list.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chat).performClick();
		GroupChatAct group = Bbr.next(taskDetail, GroupChatAct.class);
		// Going into the group chat closes the list and detail behind it; only the main screen
		// stays.
		assertTrue(act.isFinishing() && taskDetail.isFinishing() && !main.isFinishing());

		group.findViewById(R.id.btn_chat_settings).performClick();
		GroupChatSettingsAct settings = Bbr.next(group, GroupChatSettingsAct.class);
		GridView users = (GridView) settings.findViewById(R.id.accept_user_grid_group_chating);
		// The settings' grid loads its users from the server; it is expected to hold two once
		// loaded.
		assertTrue(Bbr.waitFor(() -> users.getAdapter().getCount() == 2));
		settings.findViewById(R.id.to_task_detail).performClick();
		TaskInfoEntity shown = Bbr.next(settings, BbrTaskDetailAct.class).getTaskEntity();
		assertEquals(taskId, shown.getTaskId());
	}
}
