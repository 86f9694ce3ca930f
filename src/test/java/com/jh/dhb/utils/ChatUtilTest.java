/*
 * Exercises ChatUtil's handling of pushed messages and the chat list directly on the app's
 * database. The msg factory builds a pushed Message addressed to user 1. saveMessageToDb files it
 * by type: private messages become CtocMessage rows, group messages become GroupMessage rows, and
 * the others are dropped. The system variable currentChatTaskId decides whether a private message
 * is stored read or unread. createChat adds one ChatingsInfo per sender or group and chooses its
 * name and type.
 */
package com.jh.dhb.utils;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.farsunset.cim.client.model.Message;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CtocMessage;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.GroupMessage;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.utils.chatutil.ChatUtil;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.king.photo.util.PublicWay;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

/** ChatUtil's bookkeeping of pushed messages and the chat list, on the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class ChatUtilTest {
	private DbUtils db;

	@Before
	public void setUp() {
		db = DHBDbUtils.getDb(RuntimeEnvironment.getApplication());
		// Clearing currentChatTaskId before each test means no chat counts as open, so an earlier
		// test cannot make messages arrive read.
		PublicWay.setSysVar("currentChatTaskId", "");
	}

	private static Message msg(String type, String sender, String groupid, String content) {
		Message m = new Message();
		// The mid joins sender and content, which keeps it distinct for each message these tests
		// build.
		m.setMid(sender + content);
		m.setType(type);
		m.setSender(sender);
		m.setReceiver("1");
		m.setGroupid(groupid);
		m.setContent(content);
		m.setFormat("txt");
		m.setMsgposition("left");
		m.setTimestamp(System.currentTimeMillis());
		return m;
	}

	@Test
	public void privateMessagesAreUnreadUnlessTheirChatIsOpen() throws Exception {
		// No chat is open, so the message from 2 is stored unread ("0"); after currentChatTaskId
		// becomes "3", the message from 3 is stored read ("1").
		ChatUtil.saveMessageToDb(msg("0", "2", null, "hello"), db, "1");
		PublicWay.setSysVar("currentChatTaskId", "3");
		ChatUtil.saveMessageToDb(msg("0", "3", null, "seen"), db, "1");

		CtocMessage unread = db.findFirst(Selector.from(CtocMessage.class).where("sender", "=", "2"));
		CtocMessage read = db.findFirst(Selector.from(CtocMessage.class).where("sender", "=", "3"));
		assertEquals("hello", unread.getContent());
		assertEquals("0", unread.getMsgStatus());
		assertEquals("1", unread.getOwner());
		assertEquals("left", unread._getMsgposition());
		assertEquals("1", read.getMsgStatus());
	}

	@Test
	public void groupMessagesNeedAGroupAndOtherTypesAreDropped() throws Exception {
		ChatUtil.saveMessageToDb(msg("3", "2", "T1", "to the group"), db, "1");
		// Type "3" with an empty groupid is dropped, as is type "2". Only the message with group
		// T1 is stored, and it is stored unread.
		ChatUtil.saveMessageToDb(msg("3", "2", "", "no group"), db, "1");
		ChatUtil.saveMessageToDb(msg("2", "2", null, "system"), db, "1");

		List<GroupMessage> group = db.findAll(Selector.from(GroupMessage.class));
		assertEquals(1, group.size());
		assertEquals("T1", group.get(0).getGroupid());
		assertEquals("0", group.get(0).getMsgStatus());
		List<CtocMessage> ctoc = db.findAll(Selector.from(CtocMessage.class));
		// findAll may give null or an empty list when no row exists, so either is accepted.
		assertTrue(ctoc == null || ctoc.isEmpty());
	}

	@Test
	public void oneChatPerSenderNamedByRemarkOrTask() throws Exception {
		FriendEntity friend = new FriendEntity();
		friend.setFriendUserId("2");
		friend.setFriendName("李四");
		friend.setRemarkName("老李");
		db.save(friend);
		TaskInfoEntity task = new TaskInfoEntity();
		task.setTaskId("T9");
		task.setTaskdetail("帮我取快递");
		task.setFromUserId("1");
		db.save(task);

		// The second call for sender 2 adds no row, so the five calls leave four chats. Friend 2
		// is named by the remark rather than the friend name; sender 4, who is not a friend, is
		// named 陌生人. The known task T9 uses its detail and type 3; the unknown T8 gets 未知任务群 and
		// type 2.
		ChatUtil.createChat("0", "2", null, db, "1");
		ChatUtil.createChat("0", "2", null, db, "1");
		ChatUtil.createChat("0", "4", null, db, "1");
		ChatUtil.createChat("3", null, "T9", db, "1");
		ChatUtil.createChat("3", null, "T8", db, "1");

		List<ChatingsInfo> chats = db.findAll(Selector.from(ChatingsInfo.class).where("createUserId", "=", "1"));
		assertEquals(4, chats.size());
		ChatingsInfo friendChat = db.findFirst(Selector.from(ChatingsInfo.class).where("receiver", "=", "2"));
		ChatingsInfo strangerChat = db.findFirst(Selector.from(ChatingsInfo.class).where("receiver", "=", "4"));
		assertEquals("老李", friendChat.getChatingName());
		assertEquals("陌生人", strangerChat.getChatingName());
		ChatingsInfo own = db.findFirst(Selector.from(ChatingsInfo.class).where("groupId", "=", "T9"));
		assertEquals("帮我取快递", own.getChatingName());
		assertEquals(3, own.getChatingType());
		ChatingsInfo unknown = db.findFirst(Selector.from(ChatingsInfo.class).where("groupId", "=", "T8"));
		assertEquals("未知任务群", unknown.getChatingName());
		assertEquals(2, unknown.getChatingType());
	}

	@Test(expected = IllegalArgumentException.class)
	public void aChatNeedsASenderOrAGroup() throws Exception {
		// An empty sender with a null group is rejected with IllegalArgumentException.
		ChatUtil.createChat("0", "", null, db, "1");
	}
}
