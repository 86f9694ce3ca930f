/*
 * Checks what the app does with a chat message that arrives while MainActivity is paused and
 * stopped. It expects a notification with truncated text, the message stored as unread, a started
 * sound and a vibration pattern, and a content intent that opens the private chat and marks the
 * message read. Sounds are observed through the shadows that the @Before hook records as media
 * players are created. awayWhen does the backgrounding and the sending for both tests; the second
 * one first turns voice and vibration off in the login preferences.
 */
package com.jh.dhb.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.chat.PrivateChatAct;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.CtocMessage;
import com.jh.dhb.utils.SharePreferenceUtil;

/** Messages that come while the user has left the app (Home): stored, notified, and the notification opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class AwayTest {
	/**
	 * Each test gets a fresh list, so its size counts only the players created during that test.
	 */
	private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

	@Before
	public void playableSounds() {
		// Every data source reports a 300 ms duration with no preparation delay, so the app's
		// players can prepare and start under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
	}

	/** The app started and then left with Home; the message from user 2 comes; returns the notification it raises. */
	Notification awayWhen(String message, ActivityController<MainActivity> app) throws Exception {
		// Pause then stop is what Home does to the activity, so the message below arrives with the
		// app in the background.
		app.pause().stop();
		NotificationManager nm = (NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// Peer 2 binds to the push channel, sends to user 1 and is closed once the one
		// notification has appeared.
		try (Peer li = new Peer("2")) {
			li.send("1", null, message);
			assertTrue(Chats.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 8000));
		}
		return shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void aMessageWhileAwayIsStoredAndNotifiedAndOpensItsChat() throws Exception {
		// The random suffix keeps the stored row unique and makes the text 14 characters, so the
		// notification cuts it to 10 plus "...".
		String text = "下午三点图书馆见" + UUID.randomUUID().toString().substring(0, 6);
		ActivityController<MainActivity> app = Chats.launch();
		Notification n = awayWhen(text, app);
		// 8 characters of the phrase and the first 2 of the suffix, then "...".
		assertEquals(text.substring(0, 10) + "...", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.logo, n.getSmallIcon().getResId());
		// msgStatus "0" while the message is unread; it becomes "1" once the chat is opened from
		// the notification.
		assertEquals("0", Chats.find(CtocMessage.class, "content", text).getMsgStatus());
		assertEquals(1, sounds.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
		Vibrator vibrator = (Vibrator) app.get().getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 100, 300, 100, 300 }, shadowOf(vibrator).getPattern());

		// The intent saved in the notification's PendingIntent is the one the chat screen is then
		// built from.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("2", ((ChatingsInfo) open.getParcelableExtra("chatingInfo")).getReceiver());
		PrivateChatAct chat = Robolectric.buildActivity(PrivateChatAct.class, open).setup().get();
		assertNotNull(Chats.bubble(chat, text));
		assertEquals("1", Chats.find(CtocMessage.class, "content", text).getMsgStatus());
	}

	@Test
	public void voiceAndVibrationFollowTheSettings() throws Exception {
		ActivityController<MainActivity> app = Chats.launch();
		SharePreferenceUtil prefs = new SharePreferenceUtil(app.get(), "login");
		prefs.setIsVoiceOn(false);
		prefs.setIsVibratorOn(false);
		// Both switches are off before the app leaves, so the same message path must skip the
		// sound and the vibration.
		Notification n = awayWhen("安静模式" + UUID.randomUUID(), app);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("安静模式"));
		assertTrue(sounds.isEmpty());
		// A null pattern means vibrate was never called.
		assertNull(shadowOf((Vibrator) app.get().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}
}
