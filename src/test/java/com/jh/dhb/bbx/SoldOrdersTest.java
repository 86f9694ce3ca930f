/*
 * Works the seller side of sold skill orders against the stub server. It seeds a seller with one
 * skill and a buyer with three orders, one of them already accepted and then put to refund, all
 * before the seller signs in. The sold-orders list is then worked row by row: refuse row 0, accept
 * and ship row 1 with courier text and an album photo, confirm the refund on row 2, open row 1's
 * detail, and finally delete row 0. Each step checks both the row's text and the stub store's
 * rows. Later steps address rows by position, so they rely on all three rows staying in place
 * until that last delete.
 */
package com.jh.dhb.bbx;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbx.SendGoodsAct;
import com.jh.dhb.activity.bbx.order.SoldSkillAct;
import com.jh.dhb.activity.photo.AlbumActivity;
import com.jh.dhb.stubserver.StubServer;

/** 帮帮侠 job 7: my sold orders — refuse one, accept and ship one with photos, confirm a refund, detail, delete. */
@RunWith(RobolectricTestRunner.class)
public class SoldOrdersTest {

	@Test
	public void refusesAcceptsShipsRefundsAndDeletes() throws Exception {
		// Seller starts with 0 and buyer with 100; the 90 checked after the refund fits 100 − 3 ×
		// 10 for the orders, plus 10 back for the refused one and 10 for the refunded one.
		String me = Bbx.newUser("冯十二", 0), buyer = Bbx.newUser("陈十三", 100);
		// The helper flag is set straight on the store's user row, before the skill is saved under
		// this seller.
		Bbx.row("users", "customer_id", me).put("is_abpp", "1");
		// needpost '1' makes this a posted skill, the kind the accepted order below goes on to
		// ship through SendGoodsAct.
		JSONObject skill = JSONObject.parseObject("{skilltitle:'手工皂',skillprice:'10',skillpricesuffix:'块',needpost:'1'}");
		skill.put("customerid", me);
		String skillId = Bbx.server("bbxskill", "reqCode", "saveSkill", "jsonString", skill.toJSONString()).getString("skillid");
		// The buyer's id in the street makes the address unique, so the detail screen's endsWith
		// check can only match this one.
		String address = Bbx.address(buyer, "学院路" + buyer);
		String ship = Bbx.order(buyer, skillId, 1, address), refuse = Bbx.order(buyer, skillId, 1, address),
				refund = Bbx.order(buyer, skillId, 1, address);
		// The refund order is accepted by the seller and then refunded by the buyer, directly on
		// the server, so the list loads it already waiting for the seller's refund confirmation.
		Bbx.server("skillorder", "reqCode", "acceptOrder", "orderid", refund, "opcustomerid", me);
		Bbx.server("skillorder", "reqCode", "refundOrder", "orderid", refund, "opcustomerid", buyer);

		MainActivity main = Bbx.login(me);
		// The sold-orders entry sits on the home tab, fragment 0.
		main.getFragment(0).getView().findViewById(R.id.sold_skill).performClick();
		SoldSkillAct list = Bbx.next(main, SoldSkillAct.class);
		RecyclerView rows = ((PullToRefreshRecyclerView) list.findViewById(R.id.sold_skill_list)).getRefreshableView();
		// All three orders must have loaded before rows are addressed by position.
		assertTrue(Host.waitFor(() -> rows.getAdapter().getItemCount() == 3, 5000));
		// new orders first, newest on top: refuse, ship, then the refund asked
		assertEquals("陈十三", Bbx.text(Bbx.row(rows, 0), R.id.tv_bbx_name));

		// Row 0 is the refuse order; its refuse button needs the confirmation dialog before the
		// server is called.
		Bbx.row(rows, 0).findViewById(R.id.btn_refuse).performClick();
		Bbx.confirm();
		assertTrue(Host.waitFor(() -> "已拒绝".equals(Bbx.text(Bbx.row(rows, 0), R.id.tv_order_status)), 5000));

		// Row 1 is still a new order, so its confirm button offers to accept it.
		assertEquals("接受订单", Bbx.text(Bbx.row(rows, 1), R.id.btn_confirm));
		Bbx.row(rows, 1).findViewById(R.id.btn_confirm).performClick();
		Bbx.confirm();
		// Once accepted, the same button turns into the ship action, which the next click uses.
		assertTrue(Host.waitFor(() -> "确认发货".equals(Bbx.text(Bbx.row(rows, 1), R.id.btn_confirm)), 5000));
		Bbx.row(rows, 1).findViewById(R.id.btn_confirm).performClick();
		SendGoodsAct send = Bbx.next(list, SendGoodsAct.class);
		((TextView) send.findViewById(R.id.courier_name)).setText("顺丰");
		((TextView) send.findViewById(R.id.courier_number)).setText("SF" + ship);
		((TextView) send.findViewById(R.id.description)).setText("两块薰衣草皂");
		// A photo is attached the way a user would: grid cell 0, the popup's photo item, picture 0
		// in the album, then the send screen resumed; the non-empty imageurl1 below comes from
		// this.
		Bbx.pictures("bbx_goods");
		GridView photos = (GridView) send.findViewById(R.id.noScrollgridview);
		photos.performItemClick(null, 0, 0);
		Bbx.popup(R.id.item_popupwindows_Photo);
		Bbx.album(send, AlbumActivity.class, 0);
		Bbx.resume(send);
		send.findViewById(R.id.btn_save).performClick();
		// The first confirm answers the save dialog; the wait is longer here because the photo
		// goes up with the shipment.
		Bbx.confirm();
		assertTrue(Host.waitFor(() -> "发货成功".equals(Bbx.title(Bbx.dialog())), 8000));
		Bbx.confirm();
		// Hands SendGoodsAct's result back to the list, after which row 1 reads as shipped without
		// another wait.
		Bbx.result(list, send);
		assertEquals("已发货", Bbx.text(Bbx.row(rows, 1), R.id.tv_order_status));
		JSONObject goods = Bbx.row("goods", "orderid", ship);
		assertEquals("SF" + ship, goods.getString("couriernumber"));
		assertFalse(goods.getString("imageurl1").isEmpty());

		// Row 2 is the order the buyer asked to refund, so its refuse button confirms the refund
		// instead.
		assertEquals("确认退款", Bbx.text(Bbx.row(rows, 2), R.id.btn_refuse));
		Bbx.row(rows, 2).findViewById(R.id.btn_refuse).performClick();
		Bbx.confirm();
		assertTrue(Host.waitFor(() -> "已退款".equals(Bbx.text(Bbx.row(rows, 2), R.id.tv_order_status)), 5000));
		// 90 is the buyer's gold once both the refused and the refunded orders have paid back
		// their 10.
		assertEquals(90, StubServer.num(Bbx.row("users", "customer_id", buyer).get("total_gold")));

		// the shipped order in detail: the buyer, where it goes, what was sent
		Bbx.row(rows, 1).findViewById(R.id.ll_detail).performClick();
		// The detail is another SoldSkillAct, built from the intent the row's tap started.
		SoldSkillAct detail = Bbx.next(list, SoldSkillAct.class);
		assertTrue(Host.waitFor(() -> Bbx.text(detail, R.id.address_service).endsWith("学院路" + buyer), 5000));
		assertEquals("陈十三", Bbx.text(detail, R.id.user_name));
		assertEquals("快递名称：顺丰", Bbx.text(detail, R.id.courier_name));

		// The refused row's refuse button now deletes it: the list drops to 2 rows while the store
		// keeps the order, only marked saleisdelete "1".
		Bbx.row(rows, 0).findViewById(R.id.btn_refuse).performClick();
		Bbx.confirm();
		assertTrue(Host.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000));
		assertEquals("1", Bbx.row("orders", "orderid", refuse).getString("saleisdelete"));
	}
}
