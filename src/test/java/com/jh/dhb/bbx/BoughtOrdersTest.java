/*
 * Drives the buyer's side of two skill orders through the UI and checks both the screens and the
 * stub server's rows. Both orders are placed through the server helper, and the second is moved to
 * shipped by server calls made as the seller. The buyer then cancels the still-paid order, takes
 * delivery of the shipped one with a rating, opens its detail and deletes the cancelled one. Each
 * step is checked in the list rows and in the stored orders, users and evaluations tables. The
 * steps must run in this order, since the delete needs the earlier cancel.
 */
package com.jh.dhb.bbx;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbx.ReceiveGoodsAct;
import com.jh.dhb.activity.bbx.order.BoughtSkillAct;
import com.jh.dhb.stubserver.StubServer;

/** 帮帮侠 job 6: my bought orders — cancel a new one, take delivery of a shipped one with a rating, its detail, delete. */
@RunWith(RobolectricTestRunner.class)
public class BoughtOrdersTest {

	@Test
	public void cancelsReceivesRatesAndDeletesMyOrders() throws Exception {
		String me = Bbx.newUser("郑十一", 200);
		// Both orders are paid from the buyer's 200 gold at once, and the later balance check only
		// holds if fix costs 30 and teach 60, as the trailing note gives.
		String fix = Bbx.order(me, "5", 1), teach = Bbx.order(me, "4", 1); // 30 + 60 gold to 王五
		// These seller-side calls, made as customer "3", move teach to shipped before the buyer
		// opens the list; the description sent here is what the detail screen must show later.
		Bbx.server("skillorder", "reqCode", "acceptOrder", "orderid", teach, "opcustomerid", "3");
		Bbx.server("skillorder", "reqCode", "sendGoods", "orderid", teach, "opcustomerid", "3", "jsonString",
				"{\"description\":\"已上门讲完第一课\"}");
		// The seller's balance is read after both orders exist, so the later +60 check counts only
		// the payout made on delivery.
		int sellerGold = StubServer.num(Bbx.row("users", "customer_id", "3").get("total_gold"));

		MainActivity main = Bbx.login(me);
		main.getFragment(0).getView().findViewById(R.id.bought_skill).performClick();
		BoughtSkillAct list = Bbx.next(main, BoughtSkillAct.class);
		RecyclerView rows = ((PullToRefreshRecyclerView) list.findViewById(R.id.bought_skill_list)).getRefreshableView();
		assertTrue(Host.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000));
		// Row 0 is expected to be fix and row 1 teach, which the two status checks below confirm.
		View paid = Bbx.row(rows, 0), shipped = Bbx.row(rows, 1);
		assertEquals("已支付", Bbx.text(paid, R.id.tv_order_status));
		assertEquals("已发货", Bbx.text(shipped, R.id.tv_order_status));

		// cancel the new order: the gold comes back
		assertEquals("取消订单", Bbx.text(paid, R.id.btn_refuse));
		paid.findViewById(R.id.btn_refuse).performClick();
		Bbx.confirm();
		assertTrue(Host.waitFor(() -> "已取消".equals(Bbx.text(Bbx.row(rows, 0), R.id.tv_order_status)), 5000));
		assertEquals("8", Bbx.row("orders", "orderid", fix).getString("status"));
		// Both payments leave 200 − 30 − 60 = 110, and the refund of 30 brings it to 140, which is
		// 200 − 60.
		assertEquals(200 - 60, StubServer.num(Bbx.row("users", "customer_id", me).get("total_gold")));

		// take delivery of the shipped one with four stars: done, the seller is paid and rated
		assertEquals("确认收货", Bbx.text(shipped, R.id.btn_confirm));
		shipped.findViewById(R.id.btn_confirm).performClick();
		ReceiveGoodsAct receive = Bbx.next(list, ReceiveGoodsAct.class);
		((RatingBar) receive.findViewById(R.id.stars_level)).setRating(4);
		((TextView) receive.findViewById(R.id.evaluation)).setText("讲得清楚");
		receive.findViewById(R.id.btn_save).performClick();
		Bbx.confirm();
		assertTrue(Host.waitFor(() -> "操作成功".equals(Bbx.title(Bbx.dialog())), 5000));
		// Only dialogs still showing and built on the receive screen are counted, so a count of 1
		// proves the confirmation was dismissed and only the result dialog remains.
		int showing = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			showing += d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == receive ? 1 : 0;
		}
		assertEquals(1, showing); // the confirmation is gone, only the result stays
		Bbx.confirm();
		// Hands receive's result back to the list before row 1's status is read again.
		Bbx.result(list, receive);
		assertEquals("交易完成", Bbx.text(Bbx.row(rows, 1), R.id.tv_order_status));
		assertEquals("6", Bbx.row("orders", "orderid", teach).getString("status"));
		assertEquals(sellerGold + 60, StubServer.num(Bbx.row("users", "customer_id", "3").get("total_gold")));
		// Four stars set on the RatingBar are stored as "8.0", twice the shown rating.
		assertEquals("8.0", Bbx.row("evaluations", "orderid", teach).getString("starslevel"));

		// its detail: what the seller sent and my rating
		Bbx.row(rows, 1).findViewById(R.id.ll_detail).performClick();
		BoughtSkillAct detail = Bbx.next(list, BoughtSkillAct.class);
		assertTrue(Host.waitFor(() -> Bbx.text(detail, R.id.description).equals("已上门讲完第一课"), 5000));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bbx_skill_receivegoods_layout).getVisibility());
		assertEquals("讲得清楚", Bbx.text(detail, R.id.evaluation));

		// delete the cancelled order from my list
		Bbx.row(rows, 0).findViewById(R.id.btn_refuse).performClick();
		Bbx.confirm();
		assertTrue(Host.waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000));
		assertEquals("1", Bbx.row("orders", "orderid", fix).getString("buyisdelete"));
	}
}
