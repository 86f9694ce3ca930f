/*
 * Checks that the small pages on the 我的 tab close through their back buttons with RESULT_OK. It
 * also checks where each home banner page leads. The banner pages are found by tapping each one
 * and recording the intent it starts. The recorded screens are then built from those intents, and
 * their buttons are tapped to check the next screen and its extras.
 */
package com.jh.dhb.wode;

import static com.jh.dhb.wode.Me.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.dhb.FreeKdAct;
import com.jh.dhb.activity.dhb.PointRulesAct;
import com.jh.dhb.activity.wode.AboutUsAct;
import com.jh.dhb.activity.wode.MarketAct;
import com.jh.dhb.activity.wode.MyAssetsAct;
import com.jh.dhb.activity.wode.ZhimaAct;
import com.jh.dhb.activity.zrb.PublishExpressTaskAct;

/** The small pages: 商城, 芝麻信用 and 关于我们 with back; the home banner's 积分规则 and 一键捡快递. */
@RunWith(RobolectricTestRunner.class)
public class SmallPagesTest {

	@Test
	public void plainPagesGoBack() throws Exception {
		// The id is not needed; only the signed-in state is.
		Me.login("赵五");
		MarketAct market = open(R.id.market_wode, MarketAct.class);
		assertEquals("商城", text(market, R.id.market_title));
		click(market, R.id.btn_market_backtomain);
		// Each open builds a fresh MainActivity, so the earlier pages stay alive for the checks at
		// the end.
		ZhimaAct zhima = open(R.id.zima_xinyong_wode, ZhimaAct.class);
		click(zhima, R.id.btn_my_zhima_backtomain);
		AboutUsAct about = open(R.id.about_us_wode, AboutUsAct.class);
		assertEquals("关于我们", text(about, R.id.about_us_title));
		click(about, R.id.btn_about_us_backtomain);
		// Each back button both finishes its page and sets RESULT_OK; this holds for all three
		// pages.
		for (Activity a : new Activity[] { market, zhima, about }) {
			assertTrue(a.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		}
	}

	@Test
	public void bannerOpensPointRulesAndFreeExpress() throws Exception {
		Me.login("赵六六");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Fragment 0 is the home tab, where the banner lives.
		ViewPager banner = (ViewPager) main.getFragment(0).getView().findViewById(R.id.viewpager);
		Map<String, Intent> opened = new HashMap<>();
		// getNextStartedActivity removes the intent it returns, so each tap records only its own.
		// Keying the map by class name means the order of the pages does not matter.
		for (int i = 0; i < banner.getChildCount(); i++) {
			banner.getChildAt(i).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			opened.put(next.getComponent().getClassName(), next);
		}
		// Building the screens from the recorded intents passes on any extras the banner put in
		// them.
		PointRulesAct rules = Robolectric.buildActivity(PointRulesAct.class, opened.get(PointRulesAct.class.getName())).setup().get();
		click(rules, R.id.recharge);
		assertEquals(MyAssetsAct.class.getName(), shadowOf(rules).getNextStartedActivity().getComponent().getClassName());
		FreeKdAct kd = Robolectric.buildActivity(FreeKdAct.class, opened.get(FreeKdAct.class.getName())).setup().get();
		click(kd, R.id.public_task_kd);
		Intent publish = shadowOf(kd).getNextStartedActivity();
		assertEquals(PublishExpressTaskAct.class.getName(), publish.getComponent().getClassName());
		// The default of 0 makes a missing extra fail, because the express task must arrive as
		// category 1.
		assertEquals(1, publish.getIntExtra("taskCategory", 0));
	}
}
