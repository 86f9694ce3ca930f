/*
 * Follows a task's group chat from both ends. User 1 takes a freshly seeded task through the task
 * finder, while a Peer bound as the task's publisher receives the join notice and the chat text,
 * then answers into the group. accept is shared with ChatSettingsTest and needs MainActivity
 * already started; here the peer is bound before accept runs, so it receives the push about the
 * join.
 */
package com.jh.dhb.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbr.FindTaskAct;
import com.jh.dhb.activity.chat.GroupChatAct;
import com.jh.dhb.entity.GroupMessage;

/** The group chat of a task user 1 has taken, with the task's publisher on a second client. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	/** Takes the task with that detail from the home tab's task finder, as GroupChatSettingsTest does too. */
	static void accept(MainActivity main, String detail) {
		main.showTab(0);
		main.getFragment(0).getView().findViewById(R.id.rl_find).performClick();
		// The finder is built from the intent the home tab's tap started, since starting an
		// activity does not create it here.
		FindTaskAct find = Robolectric.buildActivity(FindTaskAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView tasks = ((PullToRefreshListView) find.findViewById(R.id.find_task_list_bbr)).getRefreshableView();
		// A one-element array lets the wait's lambda report the matching position.
		int[] pos = { -1 };
		assertTrue(Chats.waitFor(() -> {
			// The scan starts past the header views and stops at the first row whose text contains
			// the detail.
			for (int i = tasks.getHeaderViewsCount(); pos[0] < 0 && i < tasks.getAdapter().getCount(); i++) {
				if (Chats.shows(tasks.getAdapter().getView(i, null, tasks), detail)) {
					pos[0] = i;
				}
			}
			return pos[0] >= 0;
		}, 8000));
		// The accept button is clicked on a freshly built view of the matching row.
		tasks.getAdapter().getView(pos[0], null, tasks).findViewById(R.id.btn_accept_find).performClick();
		// the screen closes once the server has made me a member of the task's group
		assertTrue(Chats.waitFor(find::isFinishing, 8000));
	}

	@Test
	public void membersOfATaskChatInItsGroup() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 6);
		String publisher = Chats.newUser("小周");
		String detail = "周末一起去爬宝石山" + tag;
		String taskId = Chats.newTask(publisher, detail);
		MainActivity main = Chats.start();
		try (Peer zhou = new Peer(publisher)) {
			accept(main, detail);
			// The join notice's group id is the task id, which is why the chat can then be opened
			// by that id.
			assertEquals(taskId, zhou.receive("接受了任务").getString("groupid"));
			GroupChatAct chat = Robolectric.buildActivity(GroupChatAct.class, Chats.open(main, taskId)).setup().get();
			// The title keeps the first 8 characters of the detail, 周末一起去爬宝石, followed by "...".
			assertEquals("周末一起去爬宝石...", ((TextView) chat.findViewById(R.id.action_bar_title_private_chat)).getText().toString());
			// The join shows as a centred notice with two spaces after 你.
			assertEquals("你  接受了任务", ((TextView) Chats.bubble(chat, "接受了任务").findViewById(R.id.tv_chatcontent_middle)).getText().toString());

			((TextView) chat.findViewById(R.id.chat_sendmessage)).setText("几点集合" + tag);
			// Sending from the screen reaches the publisher with type "3", the group type.
			chat.findViewById(R.id.btn_chat_send).performClick();
			JSONObject got = zhou.receive("几点集合" + tag);
			assertEquals(taskId, got.getString("groupid"));
			assertEquals("3", got.getString("type"));

			zhou.send(null, taskId, "八点山脚" + tag);
			assertTrue(Chats.waitFor(() -> Chats.bubble(chat, "八点山脚" + tag) != null, 8000));
			// The publisher's name carries the （发布者） mark.
			assertEquals("小周（发布者）", ((TextView) Chats.bubble(chat, "八点山脚" + tag).findViewById(R.id.from_user_name)).getText().toString());
		}
		GroupMessage stored = Chats.find(GroupMessage.class, "content", "八点山脚" + tag);
		assertEquals(taskId, stored.getGroupid());
		// Status "1": the message counts as read because it arrived while the group chat was open.
		assertEquals("1", stored.getMsgStatus());
	}
}
