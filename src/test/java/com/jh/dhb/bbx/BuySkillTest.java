/*
 * Walks a buyer with 30 gold through ordering a skill that needs posting, starting from a helper's
 * page. The address is also saved in the phone's local database, and the choose-address screen is
 * then checked to list it. The purchase is tried three times: with no address, then with two items
 * that cost more than the balance, then with one item. Only the last attempt creates an order. Its
 * skill, address, message and status, and the buyer's remaining gold, are checked against the
 * store.
 */
package com.jh.dhb.bbx;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbx.BbxDetailAct2;
import com.jh.dhb.activity.bbx.BuySkillAct;
import com.jh.dhb.activity.wode.address.ChooseAddressAct;
import com.jh.dhb.activity.wode.myassets.RechargeAct;
import com.jh.dhb.entity.AddressInfo;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.stubserver.StubServer;
import com.jh.dhb.utils.dbutils.DHBDbUtils;

/** 帮帮侠 job 5: buying a posted skill with gold — count, address, too little gold, then paid. */
@RunWith(RobolectricTestRunner.class)
public class BuySkillTest {

	@Test
	public void buysAPostedSkillToAChosenAddress() throws Exception {
		String me = Bbx.newUser("吴十", 30);
		MainActivity main = Bbx.login(me);
		// The returned id is what the placed order's addressid must equal.
		String addressId = Bbx.address(me, "文一路" + me);
		// the phone keeps the addresses I added (AddressAct saves them there too)
		AddressInfo mine = new AddressInfo(addressId, "吴十", "13900000010", "文一路" + me);
		mine.setUserId(me);
		DHBDbUtils.getDb(RuntimeEnvironment.getApplication()).save(mine);

		BbxDetailAct2 page = Bbx.helperPage(main, "王五");
		ListView skills = (ListView) page.findViewById(R.id.pull_zoom_List_view);
		assertTrue(Host.waitFor(() -> skills.getAdapter().getCount() > skills.getHeaderViewsCount(), 5000));
		int i = 0;
		// Adapter positions are offset by the header views, so skill i is item headerCount + i;
		// the loop stops at the first skill whose needpost is "1".
		while (!"1".equals(((BbxSkillEntity) skills.getAdapter().getItem(skills.getHeaderViewsCount() + i)).getNeedpost())) {
			i++;
		}
		BbxSkillEntity skill = (BbxSkillEntity) skills.getAdapter().getItem(skills.getHeaderViewsCount() + i);
		// The price comes from the listed entity, so every expected total below follows whatever
		// the server returned.
		int price = Integer.parseInt(skill.getSkillprice());
		Bbx.row(skills, i).findViewById(R.id.rl_buy_now).performClick();
		BuySkillAct buy = Bbx.next(page, BuySkillAct.class);

		// two of them, but no address yet
		buy.findViewById(R.id.add_count).performClick();
		// One tap on add_count gives a count of 2, so the total shows twice the price; a price of
		// 20, for example, shows "40 金币".
		assertEquals(2 * price + " 金币", Bbx.text(buy, R.id.total_pay));
		buy.findViewById(R.id.save_order).performClick();
		assertEquals("请选择地址!", Bbx.title(Bbx.dialog()));

		buy.findViewById(R.id.choose_address).performClick();
		ChooseAddressAct choose = Bbx.next(buy, ChooseAddressAct.class);
		RecyclerView rows = ((PullToRefreshRecyclerView) choose.findViewById(R.id.address_list)).getRefreshableView();
		// A short wait lets the address list fill before the view holder at position 0 is read.
		Host.waitFor(() -> false, 100);
		android.view.View row = rows.findViewHolderForAdapterPosition(0).itemView;
		assertTrue(Host.shows(row, "吴十") && Host.shows(row, "文一路" + me));
		row.performClick();
		choose.findViewById(R.id.btn_confirm).performClick();
		Bbx.result(buy, choose);
		assertTrue(Bbx.text(buy, R.id.address).contains("文一路" + me));

		// 2 × price is more gold than I have: the server refuses and the app offers a recharge
		buy.findViewById(R.id.save_order).performClick();
		// The first confirm answers the order prompt; once the server refuses, the next dialog's
		// confirm button must read 立即充值.
		Bbx.confirm();
		assertTrue(Host.waitFor(() -> "立即充值".equals(Bbx.text(Bbx.dialog().getWindow().getDecorView(),
				cn.pedant.SweetAlert.R.id.confirm_button)), 5000));
		Bbx.confirm();
		Bbx.next(buy, RechargeAct.class);

		// one is affordable: the order is placed and paid
		((android.widget.TextView) buy.findViewById(R.id.leave_msg)).setText("周末寄出 " + me);
		// reduce_count takes the count back from 2 to 1, so only one price is charged.
		buy.findViewById(R.id.reduce_count).performClick();
		buy.findViewById(R.id.save_order).performClick();
		Bbx.confirm();
		assertTrue(Host.waitFor(() -> "保存成功".equals(Bbx.title(Bbx.dialog())), 5000));
		JSONObject order = Bbx.row("orders", "buycustomerid", me);
		assertEquals(skill.getSkillid(), order.getString("skillid"));
		assertEquals(addressId, order.getString("addressid"));
		assertEquals("周末寄出 " + me, order.getString("leavemsg"));
		assertEquals("1", order.getString("status"));
		// With one item the balance becomes 30 − price, so this passes only for a posted skill
		// priced at most 30.
		assertEquals(30 - price, StubServer.num(Bbx.row("users", "customer_id", me).get("total_gold")));
		Bbx.confirm();
		assertTrue(buy.isFinishing());
	}
}
