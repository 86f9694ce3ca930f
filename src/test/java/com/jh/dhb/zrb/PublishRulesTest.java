/*
 * Checks that the task publish forms refuse bad input with a hint and stay open, that the server's
 * refusal of a 公益 task leads to an offer to apply, and that a task another account has taken
 * cannot be cancelled. The publish helper drives each form check: it may type into one field,
 * clears the hint, long-presses the publish button and returns the next settled hint. The first
 * test runs its checks in order on one form, so each field must be made valid before the next rule
 * can be reached.
 */
package com.jh.dhb.zrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import base.org.dhb.frame.widget.AdvancedAutoCompleteTextView;
import base.org.dhb.frame.widget.wheel.WheelView;

import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.zrb.PublishExpressTaskAct;
import com.jh.dhb.activity.zrb.PublishTaskAct;
import com.jh.dhb.activity.zrb.ZrbTaskAct;
import com.jh.dhb.activity.zrb.ZrbTaskDetailAct;

/** The rules publishing rests on: the forms' checks, the server's refusals, and a task someone took. */
@RunWith(RobolectricTestRunner.class)
public class PublishRulesTest extends Zrb {

	/** Types a text (unless field is 0), long-presses the publish button and returns the hint the screen shows. */
	static String publish(Activity act, int button, int hintId, int field, String text) {
		// A field of 0 types nothing and ignores the text, so the form is sent as it already
		// stands.
		if (field != 0) {
			Zrb.type(act, field, text);
		}
		TextView hint = (TextView) act.findViewById(hintId);
		// Clearing the hint first lets the wait tell the new message from the last one, which may
		// read the same.
		hint.setText("");
		act.findViewById(button).performLongClick();
		// Hints starting with 正在 are taken as progress text and waited past; after 5000 ms the
		// wait gives up and whatever the hint holds is returned, possibly empty.
		Zrb.waitFor(() -> hint.getText().length() > 0 && !hint.getText().toString().startsWith("正在"), 5000);
		return hint.getText().toString();
	}

	/**
	 * The general task form's button and hint, used by every check on PublishTaskAct.
	 */
	static String task(Activity act, int field, String text) {
		return publish(act, R.id.btn_publish_task, R.id.publish_task_hint_msg, field, text);
	}

	@Test
	public void theFormsRefuseWhatTheyCannotPublish() {
		MainActivity main = Zrb.login("4").get(); // 赵六: 60 gold, no green card
		main.showTab(3);
		View tab = main.getFragment(3).getView();
		PublishTaskAct act = Zrb.category(main, tab, 2, PublishTaskAct.class);
		// A plain click, not a long press, only yields the hint asking for a longer press.
		act.findViewById(R.id.btn_publish_task).performClick();
		assertEquals("讨厌，你就不能按久点么", ((TextView) act.findViewById(R.id.publish_task_hint_msg)).getText().toString());
		// With nothing filled in, the first refusal is for the missing detail text.
		assertEquals("不说人家怎么知道呢", task(act, 0, null));
		// an address typed but never found on the map
		AutoCompleteTextView address = ((AdvancedAutoCompleteTextView) act.findViewById(R.id.zrb_publish_task_adress_e)).getAutoCompleteTextView();
		address.setText("月球");
		// Now that the detail is filled, the refusal is about the address, which has text but no
		// place picked from the suggestions.
		assertEquals("请填写地址", task(act, R.id.zrb_publish_task_detail_e, "打羽毛球"));
		// a place picked, then its text typed over: the picked place's point is not sent with it
		Zrb.pickWulinYintai(address);
		// The latitude shows the picked point was set before its text is typed over.
		assertEquals("30.2752", ((TextView) act.findViewById(R.id.simple_item_lat)).getText().toString());
		address.setText("月球");
		assertEquals("请填写地址", task(act, 0, null));
		// Emptying the address lets the later checks be reached, as the refusals below no longer
		// ask for an address.
		address.setText("");
		// an end before the start: today 00:00 on the wheel
		act.findViewById(R.id.zrb_publish_endtime).performClick();
		AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
		for (WheelView w : Zrb.views(wheel.getWindow().getDecorView(), WheelView.class)) {
			// Putting every wheel on its first item picks the earliest time the dialog offers,
			// which lies before the start.
			w.setCurrentItem(0);
		}
		wheel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Zrb.waitFor(() -> ((TextView) act.findViewById(R.id.zrb_publish_endtime)).getText().length() > 0, 1000);
		assertEquals("还没开始就结束了吗？", task(act, 0, null));
		// Clearing the end time lets the form get past the time check again.
		Zrb.type(act, R.id.zrb_publish_endtime, "");
		assertEquals("既然不需要人你发个鸾哦", task(act, R.id.zrb_publish_number_of_Task_e, "0"));
		Zrb.type(act, R.id.zrb_publish_number_of_Task_e, "1");
		// Reward checks in order: 4 is too small, an 11-digit number is refused as incorrect, and
		// 100 is more than the 60 gold this user has.
		assertEquals("小气，5毛钱都不给", task(act, R.id.zrb_publish_offer_count_e, "4"));
		assertEquals("悬赏数额不正确", task(act, R.id.zrb_publish_offer_count_e, "99999999999"));
		assertEquals("金币不足，请先充值", task(act, R.id.zrb_publish_offer_count_e, "100"));
		// None of the refusals above closed the form.
		assertFalse(act.isFinishing());

		// 公益 needs a green card: the server refuses and the screen offers to apply for one
		PublishTaskAct charity = Zrb.category(main, tab, 1, PublishTaskAct.class);
		assertEquals("发布失败", task(charity, R.id.zrb_publish_task_detail_e, "捐旧衣服"));
		// Confirming the dialog applies for the card; either accepted hint covers a first
		// application and one left by an earlier run against the same server.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		TextView hint = (TextView) charity.findViewById(R.id.publish_task_hint_msg);
		assertTrue(Zrb.waitFor(() -> hint.getText().toString().matches("申请已提交.*|已经申请过了.*"), 5000));

		// the express forms
		PublishExpressTaskAct express = PublishExpressTest.openExpress(main);
		Zrb.type(express, R.id.zrb_take_express_task_detail_e, "取个快递");
		assertEquals("悬赏数额不正确", publish(express, R.id.btn_take_express_task, R.id.take_express_task_hint_msg,
				R.id.zrb_take_express_offer_count_e, "99999999999"));
		Zrb.type(express, R.id.zrb_take_express_offer_count_e, "5");
		assertEquals("姓名必须要填写", publish(express, R.id.btn_take_express_task, R.id.take_express_task_hint_msg, 0, null));
		Zrb.type(express, R.id.zrb_take_express_truename_e, "赵六");
		assertEquals("手机号码不正确", publish(express, R.id.btn_take_express_task, R.id.take_express_task_hint_msg,
				R.id.zrb_take_express_phonenum_e, "12345"));
		// Switching to the send fragment; its publish button exists only once the fragment is
		// shown.
		express.findViewById(R.id.btn_send_express_frag).performClick();
		Zrb.waitFor(() -> express.findViewById(R.id.btn_publish_express_task) != null, 2000);
		// An empty phone number is refused before the other fields of this fragment.
		assertEquals("手机号码必须要填写", publish(express, R.id.btn_publish_express_task,
				R.id.publish_express_task_hint_msg, R.id.zrb_publish_express_phone_num_e, ""));
		Zrb.type(express, R.id.zrb_publish_express_task_detail_e, "寄个包裹");
		// With a valid phone number and a detail typed, the refusal moves on to the missing pickup
		// time.
		assertEquals("请填写取件时间", publish(express, R.id.btn_publish_express_task,
				R.id.publish_express_task_hint_msg, R.id.zrb_publish_express_phone_num_e, "13800000004"));
		assertFalse(express.isFinishing());
	}

	@Test
	public void aTaskSomeoneTookCannotBeCancelled() throws Exception {
		MainActivity main = Zrb.login("1").get();
		// System.nanoTime makes the detail unique, so reruns against the same server do not find
		// an older task.
		ZrbTaskAct list = TaskDetailTest.myList(main, "已经有人接的 " + System.nanoTime()).get();
		String taskId = MyTasksTest.row(MyTasksTest.rows(list.getWindow().getDecorView()), 0).getTaskId();
		// The account lisi takes the task through the server, as another user's app would.
		Zrb.server("mobile/taskmanage", "reqCode", "acceptTask", "taskId", taskId, "account", "lisi");
		ZrbTaskDetailAct act = TaskDetailTest.open(list, 0).get();
		TaskDetailTest.more(act, R.id.cancel_or_giveup_task);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		TextView hint = (TextView) act.findViewById(R.id.reward_task_hint_msg);
		// The cancel is refused: the detail screen stays open with the hint shown.
		assertTrue(Zrb.waitFor(() -> "已经有人接单，不能取消".equals(hint.getText().toString()), 5000));
		assertFalse(act.isFinishing());
		assertEquals(View.VISIBLE, hint.getVisibility());
	}
}
