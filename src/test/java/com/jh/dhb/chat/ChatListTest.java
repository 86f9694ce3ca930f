/*
 * Exercises the chat tab's list against real pushes from Peer clients: ordering by the last
 * message's time, the relative time labels, the unread counts and the tab badge, a row opening its
 * chat, and the look-up of a sender the app has not stored yet. The static helpers are shared with
 * Chats.open, which calls chatList and row. chatList has to switch to the chat tab before fragment
 * 4's list is read, and row returns positions that are only valid for the adapter's current
 * contents.
 */
package com.jh.dhb.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.chat.PrivateChatAct;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CtocMessage;
import com.jh.dhb.entity.CustomerInfo;

/** The chat tab: my chats from the local table, newest first, with unread counts that the tab's badge sums. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

	/**
	 * Clicking the chat tab is what shows fragment 4; its view is read only after that.
	 */
	static ListView chatList(MainActivity main) {
		main.findViewById(R.id.tab_chatings).performClick();
		return (ListView) main.getFragment(4).getView().findViewById(R.id.chatings_list);
	}

	/** The position of the chat with that user or task group, -1 if none. */
	static int row(ListView list, String receiverOrGroup) {
		// Linear scan with the first match winning: private chats match on the receiver, task
		// chats on the group id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ChatingsInfo chat = (ChatingsInfo) list.getAdapter().getItem(i);
			if (receiverOrGroup.equals(chat.getReceiver()) || receiverOrGroup.equals(chat.getGroupId())) {
				return i;
			}
		}
		return -1;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int badge(MainActivity main) {
		TextView badge = (TextView) main.findViewById(R.id.badge_chatings);
		// A hidden badge counts as 0; a visible one is parsed as a number, so non-numeric text
		// would throw.
		return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
	}

	/**
	 * The badge should equal this sum over every row's newMsgCount.
	 */
	static int unreadInList(ListView list) {
		int sum = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sum += ((ChatingsInfo) list.getAdapter().getItem(i)).getNewMsgCount();
		}
		return sum;
	}

	@Test
	public void listsChatsNewestFirstAndARowOpensItsChat() throws Exception {
		MainActivity main = Chats.start();
		ListView list = chatList(main);
		String tag = UUID.randomUUID().toString().substring(0, 6);
		try (Peer li = new Peer("2"); Peer wang = new Peer("3")) {
			// Wang's message is stamped 120000 ms, that is 2 minutes, in the past, so it sorts
			// below Li's and is labelled 2分钟前.
			wang.send("1", null, "早上好" + tag, System.currentTimeMillis() - 120000);
			li.send("1", null, "晚上好" + tag);
			// Also waiting for Li's last message text makes sure that both pushes have been
			// written into the list.
			assertTrue(Chats.waitFor(() -> row(list, "2") >= 0 && row(list, "3") >= 0
					&& text(list.getAdapter().getView(row(list, "2"), null, list), R.id.last_msg).equals("晚上好" + tag), 8000));
		}
		// The newer chat has the smaller index.
		assertTrue(row(list, "2") < row(list, "3"));
		View liRow = list.getAdapter().getView(row(list, "2"), null, list);
		assertEquals("刚刚", text(liRow, R.id.last_msg_time));
		assertEquals("2分钟前", text(list.getAdapter().getView(row(list, "3"), null, list), R.id.last_msg_time));
		ChatingsInfo liChat = (ChatingsInfo) list.getAdapter().getItem(row(list, "2"));
		assertEquals(1, liChat.getNewMsgCount());
		// Li's chat has 1 unread message, so opening it should take the badge down by exactly 1.
		int before = badge(main);
		assertEquals(unreadInList(list), before);

		// The tap starts PrivateChatAct and, before anything else happens, clears the row's count
		// and marks the message read.
		list.performItemClick(liRow, row(list, "2"), 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PrivateChatAct.class.getName(), next.getComponent().getClassName());
		assertEquals("2", ((ChatingsInfo) next.getParcelableExtra("chatingInfo")).getReceiver());
		assertEquals(0, ((ChatingsInfo) list.getAdapter().getItem(row(list, "2"))).getNewMsgCount());
		assertEquals(before - 1, badge(main));
		assertEquals("1", Chats.find(CtocMessage.class, "content", "晚上好" + tag).getMsgStatus());
	}

	@Test
	public void anUnknownSenderIsLookedUpOnTheServer() throws Exception {
		MainActivity main = Chats.start();
		ListView list = chatList(main);
		try (Peer zhao = new Peer("4")) {
			// User 4 has no row in the local customer table yet, so the app must fetch them from
			// the server.
			zhao.send("1", null, "我是新来的");
		}
		// A one-element array lets the wait's lambda hand the found row back out.
		CustomerInfo[] zhao = new CustomerInfo[1];
		assertTrue(Chats.waitFor(() -> row(list, "4") >= 0 && (zhao[0] = Chats.find(CustomerInfo.class, "customerId", "4")) != null, 8000));
		assertEquals("upload/head4.png", zhao[0].getHeadPhotoUrl());
		// Leaving the chat tab and coming back redraws the list, and row 4 then shows the fetched
		// name and head photo.
		main.showTab(0);
		chatList(main);
		assertTrue(Chats.waitFor(() -> "赵六".equals(text(list.getAdapter().getView(row(list, "4"), null, list), R.id.chating_name)), 3000));
		assertEquals("upload/head4.png", ((ChatingsInfo) list.getAdapter().getItem(row(list, "4"))).getImageUrl());
	}
}
