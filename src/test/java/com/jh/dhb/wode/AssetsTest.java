/*
 * Tests the assets screens against the stub server. The test changes the Store while the app runs,
 * and WodeApi.smsCode reads the code that the server issued. The balance shows the local value
 * first, then the one fetched from the server. Cash-out checks its fields in order, then needs the
 * SMS code. A recharge through WxPayActivity ends unpaid and leaves the balance as it was.
 */
package com.jh.dhb.wode;

import static com.jh.dhb.wode.Me.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;

import com.jh.dhb.R;
import com.jh.dhb.activity.wode.MyAssetsAct;
import com.jh.dhb.activity.wode.myassets.GetCashAct;
import com.jh.dhb.activity.wode.myassets.RechargeAct;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.stubserver.WodeApi;
import com.jh.dhb.thirdpartycompents.tencent.WxPayActivity;
import com.jh.dhb.utils.dbutils.DHBDbUtils;

/** 我的资产: the balance from getUserInfo, a cash-out with its SMS code and checks, a recharge that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

	@Test
	public void cashesOutWithTheSmsCode() throws Exception {
		String me = Me.login("钱三");
		Store.get().user(me).put("total_gold", 520); // a reward arrived since the login
		MyAssetsAct assets = open(R.id.assets_wode, MyAssetsAct.class);
		// The screen first shows the 500 saved locally, then the 520 fetched from the server,
		// which is also written to the local UserInfo row.
		assertEquals("500", text(assets, R.id.my_gold_count));
		assertTrue(waitFor(() -> text(assets, R.id.my_gold_count).equals("520"), 5000));
		assertEquals(520, DHBDbUtils.getDb(assets).findById(UserInfo.class, me).getTotalGold());

		click(assets, R.id.get_cash);
		GetCashAct cash = next(assets, GetCashAct.class);
		assertEquals("520", text(cash, R.id.useable_gold_count));
		click(cash, R.id.apply_get_cash);
		assertEquals("提现账户不能为空", text(cash, R.id.get_cash_hint_msg));
		type(cash, R.id.alipay_account, "qian3@example.com");
		type(cash, R.id.true_name, "钱三");
		type(cash, R.id.sms_code, "000000");
		type(cash, R.id.get_cash_gold_count, "600");
		click(cash, R.id.apply_get_cash);
		// The requested 600 is more than the balance of 520, so it is refused.
		assertEquals("金币不足", text(cash, R.id.get_cash_hint_msg));
		type(cash, R.id.get_cash_gold_count, "5"); // 0.5 yuan
		click(cash, R.id.apply_get_cash);
		assertEquals("土豪，最少也要提现1块钱哦", text(cash, R.id.get_cash_hint_msg));

		click(cash, R.id.get_sms_code);
		assertTrue(waitFor(() -> text(cash, R.id.get_cash_hint_msg).equals("验证码已发送"), 5000));
		String code = WodeApi.smsCode(me);
		// A code that always differs from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(cash, R.id.sms_code, code.equals("000000") ? "111111" : "000000");
		type(cash, R.id.get_cash_gold_count, "120");
		// 120 gold shows as 12.0, ten gold per unit of money, which also matches the 5 to 50 of
		// the recharge test.
		assertEquals("12.0", text(cash, R.id.get_cash));
		click(cash, R.id.apply_get_cash);
		assertTrue(waitFor(() -> text(cash, R.id.get_cash_hint_msg).equals("验证码错误"), 5000));
		// A wrong code leaves the server balance at 520.
		assertEquals(520, Store.get().user(me).getIntValue("total_gold"));

		type(cash, R.id.sms_code, code);
		click(cash, R.id.apply_get_cash);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("申请成功", ((android.widget.TextView) done.findViewById(R.id.dialog_content)).getText().toString());
		done.findViewById(R.id.btn_sure).performClick();
		assertTrue(cash.isFinishing());
		// The correct code takes 120 off the balance (520 - 120 = 400) and records one cash
		// application; pressing the dialog's button closes the screen.
		assertEquals(400, Store.get().user(me).getIntValue("total_gold"));
		assertEquals(1, Store.get().findAll("cashApplications", "customer_id", me).size());

		// Resuming the assets screen fetches the balance again, so it shows 400.
		resume(assets);
		assertTrue(waitFor(() -> text(assets, R.id.my_gold_count).equals("400"), 5000));
	}

	@Test
	public void rechargeThroughWeChatEndsUnpaid() throws Exception {
		String me = Me.login("孙四");
		MyAssetsAct assets = open(R.id.assets_wode, MyAssetsAct.class);
		click(assets, R.id.recharge);
		RechargeAct recharge = next(assets, RechargeAct.class);
		assertEquals("500", text(recharge, R.id.has_gold_count));
		click(recharge, R.id.sure_to_recharge);
		assertEquals("请输入充值金额", text(recharge, R.id.recharge_hint_msg));
		type(recharge, R.id.recharge_count, "5");
		// An amount of 5 shows 50 gold as soon as it is typed.
		assertEquals("50", text(recharge, R.id.get_gold_count));
		click(recharge, R.id.sure_to_recharge);
		WxPayActivity pay = next(recharge, WxPayActivity.class);
		assertTrue(waitFor(() -> text(pay, R.id.wx_pay_result).equals("支付未完成，余额未变动"), 5000));
		assertEquals("可获得金币：50", text(pay, R.id.wx_pay_gold_count));
		// The payment stays unfinished, so the server balance stays at 500.
		assertEquals(500, Store.get().user(me).getIntValue("total_gold"));
	}
}
