/*
 * Publishes one express task of each of the two forms from the 找人帮 tab and checks that both appear
 * in the tab's list. openExpress switches to tab 3 and opens category 0. It waits until the
 * device's county is known, because the send form's prefilled address depends on it. Each publish
 * is a long click, and the test waits for the form to finish before going on. A nanoTime mark in
 * each detail keeps these tasks apart from others on the same server.
 */
package com.jh.dhb.zrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.widget.TextView;

import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.zrb.PublishExpressTaskAct;

/** 找人帮 job 2: an express task from the 找人帮 tab, on each of its two forms (取快递, 寄快递). */
@RunWith(RobolectricTestRunner.class)
public class PublishExpressTest extends Zrb {

	static PublishExpressTaskAct openExpress(MainActivity main) {
		main.showTab(3);
		// Category 0 on the tab opens PublishExpressTaskAct; Zrb.category returns the screen it
		// started.
		PublishExpressTaskAct act = Zrb.category(main, main.getFragment(3).getView(), 0, PublishExpressTaskAct.class);
		assertTrue(Zrb.waitFor(() -> act.getMyCounty() != null, 3000)); // the device's position is known
		return act;
	}

	@Test
	public void publishesATakeAndASendExpressTaskThatShowInTheTab() {
		ActivityController<MainActivity> mainC = Zrb.login("1");
		MainActivity main = mainC.get();
		String mark = " " + System.nanoTime();

		PublishExpressTaskAct take = openExpress(main);
		// The take form is selected by default when the screen opens.
		assertTrue(take.findViewById(R.id.btn_take_express_frag).isSelected());
		Zrb.type(take, R.id.zrb_take_express_task_detail_e, "菜鸟驿站取件码 3-2-11" + mark);
		Zrb.type(take, R.id.zrb_take_express_offer_count_e, "5");
		Zrb.type(take, R.id.zrb_take_express_truename_e, "张三");
		// The phone number is prefilled from the logged-in user "1"; nothing was typed into it.
		assertEquals("13800000001", ((TextView) take.findViewById(R.id.zrb_take_express_phonenum_e)).getText().toString());
		// Publishing here is triggered by a long click, not a plain click.
		take.findViewById(R.id.btn_take_express_task).performLongClick();
		// Up to 10 s is allowed, since the form finishes only after the server accepts the task.
		assertTrue(Zrb.waitFor(take::isFinishing, 10000));

		PublishExpressTaskAct send = openExpress(main);
		send.findViewById(R.id.btn_send_express_frag).performClick();
		// The send form's views appear after switching, so the test waits for its publish button
		// to exist.
		assertTrue(Zrb.waitFor(() -> send.findViewById(R.id.btn_publish_express_task) != null, 2000));
		// The address is prefilled from the device's position.
		assertEquals("杭州市-西湖区", ((TextView) send.findViewById(R.id.zrb_publish_express_task_adress_e)).getText().toString());
		Zrb.type(send, R.id.zrb_publish_express_task_detail_e, "一箱书寄回老家" + mark);
		Zrb.type(send, R.id.zrb_publish_express_task_adress_detail_e, "文三路100号");
		Zrb.type(send, R.id.zrb_publish_express_starttime, "2030年01月02日 10:00");
		send.findViewById(R.id.btn_publish_express_task).performLongClick();
		assertTrue(Zrb.waitFor(send::isFinishing, 10000));

		// back on the tab, both are listed as 快递 tasks
		mainC.pause().resume();
		View tab = main.getFragment(3).getView();
		// Both details must appear in the tab's texts; the mark keeps earlier runs' rows from
		// matching.
		assertTrue(Zrb.waitFor(() -> Zrb.texts(tab).contains("菜鸟驿站取件码 3-2-11" + mark)
				&& Zrb.texts(tab).contains("一箱书寄回老家" + mark), 5000));
	}
}
