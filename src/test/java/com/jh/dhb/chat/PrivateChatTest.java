/*
 * Three Robolectric tests drive the chat screens end to end: the app plays user 1, while each Peer
 * plays another user on the stub server, sending messages and receiving what the app sends. The
 * Chats helpers start the app, build the intent that opens a chat, find a message bubble by its
 * text and poll a condition with a timeout. Each test checks the screen first and then the local
 * database rows (CtocMessage, ChatingsInfo). Each Peer sits in a try-with-resources block, so it
 * is closed before the final database checks run.
 */
package com.jh.dhb.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.activity.chat.PrivateChatAct;
import com.jh.dhb.activity.photo.AlbumActivity;
import com.jh.dhb.activity.wode.MyFriendsAct;
import com.jh.dhb.activity.wode.myfriends.FriendsDetailAct;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CtocMessage;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;

import base.org.dhb.frame.widget.bubbleview.BubbleTextView;

/** Private chat between user 1 (the app) and user 2 (a second client on the stub server). */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

	@Test
	public void textAndEmojiGoBothWaysBetweenTheUsers() throws Exception {
		MainActivity main = Chats.start();
		// Six characters of a random UUID make each message text unique, so finding a bubble or a
		// CtocMessage row by its content cannot match a row left by another run.
		String tag = UUID.randomUUID().toString().substring(0, 6);
		try (Peer li = new Peer("2")) {
			// The peer sends before the chat activity is built, and the next assertion has no
			// waitFor, so the message must already be on screen once setup finishes.
			li.send("1", null, "在吗" + tag);
			PrivateChatAct chat = Robolectric.buildActivity(PrivateChatAct.class, Chats.open(main, "2")).setup().get();
			assertEquals("在吗" + tag, ((TextView) Chats.bubble(chat, "在吗" + tag).findViewById(R.id.tv_chatcontent)).getText().toString());

			chat.findViewById(R.id.btn_to_face).performClick();
			ViewGroup faces = (ViewGroup) chat.findViewById(R.id.add_face_tool_ll);
			// The emoji panel may appear after a delay, so the test polls its visibility for up to
			// 2000 ms before using the grid inside it.
			assertTrue(Chats.waitFor(() -> faces.getVisibility() == View.VISIBLE, 2000));
			GridView grid = (GridView) faces.getChildAt(0);
			grid.performItemClick(null, 0, 0);
			EditText input = (EditText) chat.findViewById(R.id.chat_sendmessage);
			input.append("在" + tag);
			grid.performItemClick(null, 1, 0);
			// The input now holds the emoji from cell 0, the typed text, then the emoji from cell
			// 1. Position 5 puts the cursor just after the first emoji's code, so the delete cell
			// removes that code whole and leaves the text followed by [e02].
			input.setSelection(5);
			grid.performItemClick(null, grid.getCount() - 1, 0); // the delete cell takes the whole emoji before the cursor
			assertEquals("在" + tag + "[e02]", input.getText().toString());
			chat.findViewById(R.id.btn_chat_send).performClick();
			JSONObject got = li.receive("在" + tag);
			// The peer gets the emoji as its text code inside the content, while the local bubble
			// checked below draws the same code as one ImageSpan.
			assertEquals("在" + tag + "[e02]", got.getString("content"));
			assertEquals("1", got.getString("sender"));
			// A successful send clears the input box.
			assertEquals("", input.getText().toString());
			BubbleTextView mine = (BubbleTextView) Chats.bubble(chat, "在" + tag).findViewById(R.id.tv_chatcontent);
			assertEquals(1, ((Spanned) mine.getText()).getSpans(0, mine.length(), ImageSpan.class).length);

			li.send("1", null, "来了" + tag);
			// Incoming messages arrive asynchronously, so the reply bubble is polled for up to
			// 8000 ms.
			assertTrue(Chats.waitFor(() -> Chats.bubble(chat, "来了" + tag) != null, 8000));
		}
		CtocMessage reply = Chats.find(CtocMessage.class, "content", "来了" + tag);
		// The reply came in while its chat was open, so it is stored with status "1", the read
		// state.
		assertEquals("1", reply.getMsgStatus());
		assertEquals("在" + tag + "[e02]", Chats.find(CtocMessage.class, "receiver", "2").getContent());
	}

	@Test
	public void aFriendGetsAPictureFromTheFriendChat() throws Exception {
		MainActivity main = Chats.start();
		ChatListTest.chatList(main);
		main.getFragment(4).getView().findViewById(R.id.my_friends).performClick();
		MyFriendsAct friends = Robolectric.buildActivity(MyFriendsAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView names = (ListView) friends.findViewById(R.id.friends_list_wode);
		// A one-element array lets the polling lambda write the index it finds; a plain local
		// would have to be effectively final.
		int[] wang = { -1 };
		assertTrue(Chats.waitFor(() -> {
			for (int i = 0; i < names.getAdapter().getCount(); i++) {
				// The instanceof check skips list items that are not FriendEntity rows and keeps
				// only the friend whose user id is "3".
				if (names.getAdapter().getItem(i) instanceof FriendEntity
						&& "3".equals(((FriendEntity) names.getAdapter().getItem(i)).getFriendUserId())) {
					wang[0] = i;
				}
			}
			return wang[0] >= 0;
		}, 8000));
		names.performItemClick(null, wang[0], 0);
		FriendsDetailAct detail = Robolectric.buildActivity(FriendsDetailAct.class, shadowOf(friends).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.begin_chat).performClick();
		FriendChatAct chat = Robolectric.buildActivity(FriendChatAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("王老师", ((TextView) chat.findViewById(R.id.action_bar_title_private_chat)).getText().toString());

		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// The test writes a 60x40 PNG into the public Pictures folder, which gives the album at
		// least one image to pick at grid position 0.
		try (FileOutputStream out = new FileOutputStream(new File(pictures, "desk.png"))) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String file;
		try (Peer wangWu = new Peer("3")) {
			chat.findViewById(R.id.btn_chat_add).performClick();
			chat.findViewById(R.id.rl_choose_image).performClick();
			// The pick intent is kept so that the album's result can be handed back to the chat by
			// hand through receiveResult, closing the start-for-result round trip.
			Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
			AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
			((GridView) album.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
			album.findViewById(R.id.ok_button).performClick();
			shadowOf(chat).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
			// The peer waits for a message whose format is "img"; its file field is the server
			// path, which must start with "upload/".
			JSONObject got = wangWu.receive(m -> "img".equals(m.getString("format")));
			file = got.getString("file");
			assertTrue(file.startsWith("upload/"));
			CtocMessage[] sent = new CtocMessage[1];
			// A one-element array carries the matching CtocMessage out of the lambda; the database
			// is polled for up to 5000 ms for a row with that file.
			assertTrue(Chats.waitFor(() -> (sent[0] = Chats.find(CtocMessage.class, "file", file)) != null, 5000));
			assertEquals("3", sent[0].getReceiver());
		}
		assertEquals("王老师", Chats.find(ChatingsInfo.class, "receiver", "3").getChatingName());
		ListView rows = ((PullToRefreshListView) chat.findViewById(R.id.private_chat_list)).getRefreshableView();
		rows.performItemClick(null, 1, 0);
		Intent pager = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		// Opening the picture row must start ImagePagerActivity with a URL that ends in the file
		// path the peer received.
		assertTrue(pager.getStringArrayListExtra("image_urls").get(0).endsWith("/" + file));
	}

	@Test
	public void emptyOrLongTextsAreRefusedAndOlderMessagesPageIn() throws Exception {
		MainActivity main = Chats.start();
		DbUtils db = DHBDbUtils.getDb(main);
		// The 25 stored messages start an hour ago and sit one second apart, so they all sort
		// before the new messages, with index 0 the oldest.
		long t = System.currentTimeMillis() - 3600000;
		for (int i = 0; i < 25; i++) {
			// Even indexes pass "2","1" and odd ones pass "1","2" as the first two arguments, so
			// the history has messages in both directions.
			CtocMessage m = i % 2 == 0 ? new CtocMessage("2", "1", "旧消息" + i, "0") : new CtocMessage("1", "2", "旧消息" + i, "0");
			m.setTimestamp(t + i * 1000);
			m.setMsgStatus("1");
			m.setOwner("1");
			db.save(m);
		}
		try (Peer li = new Peer("2")) {
			li.send("1", null, "新消息");
			PrivateChatAct chat = Robolectric.buildActivity(PrivateChatAct.class, Chats.open(main, "2")).setup().get();
			// Only the most recent page is loaded on open, so an early message such as number 5
			// has no bubble yet.
			assertNull(Chats.bubble(chat, "旧消息5"));
			TextView input = (TextView) chat.findViewById(R.id.chat_sendmessage);
			// Spaces alone count as empty and are refused with a toast.
			input.setText("   ");
			chat.findViewById(R.id.btn_chat_send).performClick();
			assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
			// A 256-character text, made from a zeroed char array with every '\0' replaced, is
			// refused as too long.
			input.setText(new String(new char[256]).replace('\0', '长'));
			chat.findViewById(R.id.btn_chat_send).performClick();
			assertEquals("内容太长了。", ShadowToast.getTextOfLatestToast());
			assertEquals(22, Chats.messages(chat).getCount());

			li.send("1", null, "刚到的消息");
			assertTrue(Chats.waitFor(() -> Chats.bubble(chat, "刚到的消息") != null, 8000));
			// Pulling the list down loads the older page, until the oldest message (number 0) has
			// a bubble.
			Chats.pullDown((PullToRefreshListView) chat.findViewById(R.id.private_chat_list));
			assertTrue(Chats.waitFor(() -> Chats.bubble(chat, "旧消息0") != null, 5000));
			assertEquals(29, Chats.messages(chat).getCount());
		}
	}
}
