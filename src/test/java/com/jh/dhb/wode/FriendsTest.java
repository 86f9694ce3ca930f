/*
 * Tests the friends screens. name reads the friend's name from a row on screen. find searches a
 * view tree for a TextView with exact text, which reaches swipe-menu buttons by their label. The
 * first test checks the order by initial letter, the sidebar hint, and remarks set from the swipe
 * menu and from the detail screen, which move rows and reach the Store. The second test inserts 22
 * tasks for a new friend and pages through them with pull-up, then checks that a pull-down that
 * times out keeps the rows.
 */
package com.jh.dhb.wode;

import static com.jh.dhb.wode.Me.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import base.org.dhb.frame.widget.list.PinnedSectionList;
import base.org.dhb.frame.widget.list.SideBar;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.Host;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbr.FindTaskDetailAct;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.activity.wode.MyFriendsAct;
import com.jh.dhb.activity.wode.myfriends.FriendTaskAct;
import com.jh.dhb.activity.wode.myfriends.FriendsDetailAct;
import com.jh.dhb.activity.wode.myfriends.RemarkActivity;
import com.jh.dhb.bbr.Bbr;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.stubserver.Store;

/** 我的好友: the A-Z list, remarks from the swipe menu and from the detail, chat, and a friend's tasks. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	static String name(ListView list, int position) {
		// getChildAt indexes the rows on screen, not adapter positions, so this is correct only
		// while the list shows its top row first.
		return ((TextView) list.getChildAt(position).findViewById(R.id.friend_name)).getText().toString();
	}

	static View find(View v, String text) {
		// The search is depth-first in pre-order and returns the first match, or null if no view
		// has the text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	@Test
	public void listsFriendsByPinyinAndSetsRemarks() throws Exception {
		String me = Me.login("陈一");
		MyFriendsAct friends = open(R.id.my_friends_wode, MyFriendsAct.class);
		PinnedSectionList list = (PinnedSectionList) friends.findViewById(R.id.friends_list_wode);
		// Both the count and the child count must be 2, so both rows are laid out before name
		// reads them.
		assertTrue(waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2, 5000));
		assertEquals("李四", name(list, 0));
		assertEquals("王五", name(list, 1));
		assertEquals("L", ((TextView) list.getChildAt(0).findViewById(R.id.friend_catalog)).getText().toString());

		SideBar bar = (SideBar) friends.findViewById(R.id.sidebar);
		// The sidebar is treated as 27 equal bands; with A at index 0, W is index 22, and adding
		// 0.5 aims at the middle of that band.
		float y = bar.getHeight() * (22 + 0.5f) / 27; // W
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("W", ((TextView) friends.findViewById(R.id.sidebar_hint)).getText().toString());

		// 李四's swipe menu: 备注
		find(list.getChildAt(0), "备注").performClick();
		RemarkActivity remark = next(friends, RemarkActivity.class);
		type(remark, R.id.et_remark, "小李");
		click(remark, R.id.btn_save_remark);
		back(remark, friends);
		// The list sorts by the name shown, so the remark 小李 moves that friend below 王五.
		assertTrue(waitFor(() -> "王五".equals(name(list, 0)) && "小李".equals(name(list, 1)), 3000));

		// 王五's detail: a remark there, a chat, back to the list
		list.performItemClick(list.getChildAt(0), 0, 0);
		FriendsDetailAct detail = next(friends, FriendsDetailAct.class);
		assertEquals("王五", text(detail, R.id.friend_name_friend_detail));
		assertEquals("杭州电子科技大学", text(detail, R.id.school_name_friend_detail));
		click(detail, R.id.remark_friend_detail);
		RemarkActivity remark2 = next(detail, RemarkActivity.class);
		type(remark2, R.id.et_remark, "王老师");
		click(remark2, R.id.btn_save_remark);
		back(remark2, detail);
		assertEquals("王老师", text(detail, R.id.friend_name_friend_detail));
		click(detail, R.id.begin_chat);
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(FriendChatAct.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries a ChatingsInfo whose receiver is the friend's user id, "3".
		assertEquals("3", ((ChatingsInfo) chat.getParcelableExtra("chatingInfo")).getReceiver());
		click(detail, R.id.btn_my_friends_backtomain);
		back(detail, friends);
		assertEquals("王老师", ((FriendEntity) list.getItemAtPosition(0)).getRemarkName());
		assertEquals("小李", ((FriendEntity) list.getItemAtPosition(1)).getRemarkName());

		for (JSONObject f : Store.get().findAll("friends", "userid", me)) {
			// Every server friend row of this user must hold the new remark: 小李 for friend 2 and
			// 王老师 for the other.
			assertEquals("2".equals(f.getString("friend_userid")) ? "小李" : "王老师", f.getString("remark_name"));
		}
	}

	@Test
	public void showsAFriendsTasksPageByPage() throws Exception {
		String me = Me.login("陈二");
		String friend = user("阿朋");
		befriend(me, friend);
		for (int i = 1; i <= 22; i++) {
			// Each task is a copy of a stored fixture task with a new id, owner, detail and
			// createtime; minute i makes task 22 the newest. The puts go to the copy, so the
			// fixture row is unchanged.
			JSONObject t = (JSONObject) Store.get().find("tasks", "task_id", "20250301100000000004").clone();
			t.put("task_id", Store.get().sequence());
			t.put("customer_id", friend);
			t.put("task_detail", "阿朋的任务" + i);
			t.put("createtime", String.format("2025-04-01 10:%02d:00", i));
			Store.get().insert("tasks", t);
		}
		MyFriendsAct friends = open(R.id.my_friends_wode, MyFriendsAct.class);
		ListView list = (ListView) friends.findViewById(R.id.friends_list_wode);
		assertTrue(waitFor(() -> list.getCount() == 3, 5000));
		list.performItemClick(null, 0, 0); // 阿朋 (A)
		FriendsDetailAct detail = next(friends, FriendsDetailAct.class);
		assertEquals("阿朋的任务22", text(detail, R.id.newest_task_detail_friend_detail));
		click(detail, R.id.task_friend_detail);
		FriendTaskAct tasks = next(detail, FriendTaskAct.class);
		PullToRefreshListView ptr = (PullToRefreshListView) tasks.findViewById(R.id.friend_task_list);
		ListView rows = ptr.getRefreshableView();
		// The list adapter counts two extra non-task items, so 2 is subtracted; the first page
		// holds 20 tasks.
		assertTrue(waitFor(() -> rows.getAdapter().getCount() - 2 == 20 && !ptr.isRefreshing(), 8000));
		// pull up at the end of the list
		rows.setSelection(rows.getCount() - 2);
		assertTrue(waitFor(() -> rows.getLastVisiblePosition() == rows.getCount() - 1, 3000));
		// A synthetic drag from y 400 up to 40 in 10-pixel steps, made at the end of the list,
		// triggers the load of the next page.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 390; y >= 40; y -= 10) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 40, 0));
		assertTrue(waitFor(() -> rows.getAdapter().getCount() - 2 == 22 && !ptr.isRefreshing(), 8000));
		// Newest comes first, so adapter position 22, the last task after one leading item, is the
		// oldest task.
		TaskInfoEntity oldest = (TaskInfoEntity) rows.getAdapter().getItem(22);
		assertEquals("阿朋的任务1", oldest.getTaskdetail());
		// a pull-down that times out keeps them
		Host.serverStalls(7000, () -> {
			Bbr.pull(ptr, false);
			assertTrue(ptr.isRefreshing());
		});
		assertTrue(waitFor(() -> !ptr.isRefreshing(), 3000));
		assertEquals(22, rows.getAdapter().getCount() - 2);

		// Position 1 is the first task, the newest, and clicking it opens FindTaskDetailAct with
		// that task.
		rows.performItemClick(null, 1, 1);
		Intent open = shadowOf(tasks).getNextStartedActivity();
		assertEquals(FindTaskDetailAct.class.getName(), open.getComponent().getClassName());
		assertEquals("阿朋的任务22", ((TaskInfoEntity) open.getParcelableExtra("taskEntity")).getTaskdetail());
	}
}
