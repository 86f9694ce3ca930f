package com.jh.dhb.zrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.chat.GroupChatAct;
import com.jh.dhb.activity.zrb.ZrbTaskAct;
import com.jh.dhb.activity.zrb.ZrbTaskDetailAct;
import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.entity.client.tran.bean.TranObjectType;
import com.jh.dhb.fragment.base.DHBApplication;

/** 找人帮 job 4: a task's detail from my list: its photos, who took it, reward, cancel, share and its chat. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest extends Zrb {

	/** My list with the given tasks just published (公益, no reward), newest first. */
	static ActivityController<ZrbTaskAct> myList(MainActivity main, String... details) {
		main.showTab(3);
		for (String d : details) {
			Zrb.publish(main, main.getFragment(3).getView(), 1, d, "0");
		}
		return Zrb.openMyTasks(main);
	}

	/** Opens row i of my list; returns the detail screen and the intent it was started with. */
	static ActivityController<ZrbTaskDetailAct> open(ZrbTaskAct list, int i) {
		ListView rows = MyTasksTest.rows(list.getWindow().getDecorView());
		Zrb.tapItem(rows, i + 1);
		return Zrb.start(list, ZrbTaskDetailAct.class);
	}

	/** An item of the detail's 更多 popup: R.id.chat, R.id.share or R.id.cancel_or_giveup_task. */
	static void more(ZrbTaskDetailAct act, int item) {
		act.findViewById(R.id.begin_chat).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** The detail's result handed back to my list, as Android does when the detail closes. */
	static void backToList(ZrbTaskAct list, Activity detail) {
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		shadowOf(list).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}

	@Test
	public void showsWhoTookMyTaskAndRewardsThem() throws Exception {
		MainActivity main = Zrb.login("1").get();
		String detail = "帮忙搬家具 " + System.nanoTime();
		ZrbTaskAct list = myList(main, detail).get();
		String taskId = MyTasksTest.row(MyTasksTest.rows(list.getWindow().getDecorView()), 0).getTaskId();
		assertTrue(Zrb.server("mobile/taskmanage", "reqCode", "acceptTask", "taskId", taskId, "account", "wangwu")
				.getBooleanValue("success"));
		try (Zrb.Peer helper = new Zrb.Peer(3)) {
			ActivityController<ZrbTaskDetailAct> c = open(list, 0);
			ZrbTaskDetailAct act = c.get();
			assertTrue(Zrb.texts(act.getWindow().getDecorView()).contains(detail));
			// the helper shows a second after the screen opens, from the server
			GridView helpers = (GridView) act.findViewById(R.id.accept_user_grid_zrb_detail);
			assertTrue(Zrb.waitFor(() -> helpers.getAdapter().getCount() == 1, 5000));
			assertEquals(View.VISIBLE, act.findViewById(R.id.ll_accept_user).getVisibility());
			assertTrue(Zrb.texts(helpers).contains("王五"));

			act.findViewById(R.id.btn_reward_task).performClick();
			TextView hint = (TextView) act.findViewById(R.id.reward_task_hint_msg);
			assertEquals("讨厌，你就不能按久点么", hint.getText().toString());
			assertTrue(Zrb.waitFor(((DHBApplication) act.getApplication())::isClientStart, 5000)); // online
			act.findViewById(R.id.btn_reward_task).performLongClick();
			assertTrue(Zrb.waitFor(act::isFinishing, 5000));
			assertEquals("打赏成功", hint.getText().toString());
			// the helper hears of it on the task socket
			TranObject<?> heard = helper.read();
			assertEquals(TranObjectType.REWARDTASK, heard.getType());
			assertEquals(taskId, heard.getGroupId());
			backToList(list, act);
		}
		assertTrue(Zrb.waitFor(() -> Zrb.texts(list.getWindow().getDecorView()).contains("已打赏"), 2000));
		assertEquals(3, Zrb.server("mobile/taskdatasync", "reqCode", "queryMyTaskByIds", "taskIds", taskId)
				.getJSONArray("taskList").getJSONObject(0).getIntValue("task_status"));
	}

	@Test
	public void cancelsSharesAndOpensTheChatOfMyTask() throws Exception {
		MainActivity main = Zrb.login("1").get();
		String mark = " " + System.nanoTime();
		ZrbTaskAct list = myList(main, "要取消的" + mark, "要聊的" + mark).get();
		ListView rows = MyTasksTest.rows(list.getWindow().getDecorView());

		// cancel the older one: it leaves my list
		ZrbTaskDetailAct act = open(list, 1).get();
		more(act, R.id.cancel_or_giveup_task);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(Zrb.waitFor(act::isFinishing, 5000));
		assertFalse(list.isFinishing()); // back on my list, without the cancelled task
		backToList(list, act);
		assertEquals(1, MyTasksTest.count(rows));

		// share the other one: the share targets show, WeChat is not on this device
		act = open(list, 0).get();
		more(act, R.id.share);
		View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(Zrb.texts(share).contains("QQ好友"));
		share.findViewById(R.id.rl_wx_friends).performClick();
		assertEquals("你未安装微信", ShadowToast.getTextOfLatestToast());

		// and open its group chat
		more(act, R.id.chat);
		Intent chat = shadowOf(act).getNextStartedActivity();
		assertEquals(GroupChatAct.class.getName(), chat.getComponent().getClassName());
		ChatingsInfo info = chat.getParcelableExtra("chatingInfo");
		assertEquals(MyTasksTest.row(rows, 0).getTaskId(), info.getGroupId());
	}
}
