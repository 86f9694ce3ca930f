/*
 * Tests the private and the group chat settings screens reached from an open chat's settings
 * button. Each screen is built from the intent the chat started for result, so that its result can
 * later be handed back to the chat by hand. The private test checks that the voice and vibration
 * switches write the login preferences; the group test checks the task's publisher, detail and
 * member grid. Both clear the records through clearAndGoBack and then expect the chat's bubble and
 * the local table's rows to be gone.
 */
package com.jh.dhb.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.chat.GroupChatAct;
import com.jh.dhb.activity.chat.GroupChatSettingsAct;
import com.jh.dhb.activity.chat.PrivateChatAct;
import com.jh.dhb.activity.chat.PrivateChatSettingsAct;
import com.jh.dhb.entity.CtocMessage;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.GroupMessage;
import com.jh.dhb.utils.SharePreferenceUtil;

/** The chat settings screens: voice and vibration, the members of a task's group, clearing the records. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

	/** Confirms the settings screen's "clear the records", then leaves it with Back and hands its result to the chat. */
	static void clearAndGoBack(Activity chat, Activity settings, Intent request) {
		// The cancel label confirms that the app's own clear dialog is the latest one, before its
		// sure button is pressed.
		settings.findViewById(R.id.clear_chat_record).performClick();
		assertEquals("取消", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// Back must finish the settings screen; its result code and intent are then delivered to
		// the chat, because nothing hands them over by itself here.
		settings.onBackPressed();
		ShadowActivity s = shadowOf(settings);
		assertTrue(settings.isFinishing());
		shadowOf(chat).receiveResult(request, s.getResultCode(), s.getResultIntent());
	}

	@Test
	public void privateSettingsSaveTheSwitchesAndClearTheChat() throws Exception {
		MainActivity main = Chats.start();
		String tag = UUID.randomUUID().toString().substring(0, 6);
		try (Peer li = new Peer("2")) {
			li.send("1", null, "帮我带饭" + tag);
			// The chat row needs user 2's stored customer info before it can be opened; the peer
			// can close once that row exists.
			assertTrue(Chats.waitFor(() -> Chats.find(CustomerInfo.class, "customerId", "2") != null, 8000));
		}
		PrivateChatAct chat = Robolectric.buildActivity(PrivateChatAct.class, Chats.open(main, "2")).setup().get();
		chat.findViewById(R.id.btn_chat_settings).performClick();
		// The intent the settings button started for result is used both to build the settings
		// screen and to deliver its result.
		Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
		PrivateChatSettingsAct settings = Robolectric.buildActivity(PrivateChatSettingsAct.class, request).setup().get();
		assertEquals("李四", ((TextView) settings.findViewById(R.id.username_chat_settings)).getText().toString());

		SharePreferenceUtil prefs = new SharePreferenceUtil(main, "login");
		// Both switches start on, so each click below can be checked as turning just its own
		// preference off.
		assertTrue(prefs.getIsVoiceOn() && prefs.getIsVibratorOn());
		settings.findViewById(R.id.voice_slipswitch).performClick();
		assertFalse(prefs.getIsVoiceOn());
		assertTrue(prefs.getIsVibratorOn());
		settings.findViewById(R.id.vibrator_slipswitch).performClick();
		assertFalse(prefs.getIsVibratorOn());

		assertNotNull(Chats.bubble(chat, "帮我带饭" + tag));
		clearAndGoBack(chat, settings, request);
		assertNull(Chats.bubble(chat, "帮我带饭" + tag));
		// Clearing removes the messages from the local table too, not only from the screen.
		assertNull(Chats.find(CtocMessage.class, "sender", "2"));
	}

	@Test
	public void groupSettingsShowTheTaskAndItsMembersAndClearTheChat() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 6);
		// A fresh publisher and a fresh task on each run keep the task finder's match and the
		// group's messages to this test alone.
		String publisher = Chats.newUser("小吴");
		String taskId = Chats.newTask(publisher, "帮忙搬一下宿舍的书" + tag);
		MainActivity main = Chats.start();
		// Taking the task makes user 1 a member of its group, which is what lets the publisher's
		// message below reach the chat.
		GroupChatTest.accept(main, "帮忙搬一下宿舍的书" + tag);
		try (Peer wu = new Peer(publisher)) {
			// A null receiver with the task's id as the group sends into the task's group chat.
			wu.send(null, taskId, "谢谢帮忙" + tag);
		}
		GroupChatAct chat = Robolectric.buildActivity(GroupChatAct.class, Chats.open(main, taskId)).setup().get();
		assertTrue(Chats.waitFor(() -> Chats.bubble(chat, "谢谢帮忙" + tag) != null, 8000));
		chat.findViewById(R.id.btn_chat_settings).performClick();
		Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
		GroupChatSettingsAct settings = Robolectric.buildActivity(GroupChatSettingsAct.class, request).setup().get();
		assertEquals("小吴", ((TextView) settings.findViewById(R.id.user_name_group_chat_settigs)).getText().toString());
		assertEquals("帮忙搬一下宿舍的书" + tag, ((TextView) settings.findViewById(R.id.task_detail_group_chat)).getText().toString());
		GridView members = (GridView) settings.findViewById(R.id.accept_user_grid_group_chating);
		// The grid fills in asynchronously; its single member is shown as 张三.
		assertTrue(Chats.waitFor(() -> members.getAdapter().getCount() == 1
				&& Chats.shows(members.getAdapter().getView(0, null, members), "张三"), 8000));

		clearAndGoBack(chat, settings, request);
		assertNull(Chats.bubble(chat, "谢谢帮忙" + tag));
		// No group message of this task is left in the local table.
		assertNull(Chats.find(GroupMessage.class, "groupid", taskId));
	}
}
