/*
 * Checks the 我的 tab for a new user: the name it shows, and the badge on the assets row. The badge
 * is raised when the server pushes a reward for a task the user took, and opening the assets row
 * clears it. The tab also opens the right screen for each row. The second test deletes the local
 * user row, so the notice row has to ask the server which screen to open. It then opens the screen
 * the server's current is_abpp value calls for. If the server stalls while the app is closed, the
 * late answer must start nothing.
 */
package com.jh.dhb.wode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbx.AboutBbxAct;
import com.jh.dhb.activity.wode.bbx.MyBbxDetailAct;
import com.jh.dhb.activity.wode.AboutUsAct;
import com.jh.dhb.activity.wode.MarketAct;
import com.jh.dhb.activity.wode.MyAssetsAct;
import com.jh.dhb.activity.wode.MyFriendsAct;
import com.jh.dhb.activity.wode.MyProfileAct;
import com.jh.dhb.activity.wode.SettingsAct;
import com.jh.dhb.activity.wode.ZhimaAct;
import com.jh.dhb.bbr.Bbr;
import com.jh.dhb.entity.TaskNewMsgCountEntity;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.stubserver.StubServer;
import com.jh.dhb.utils.dbutils.DHBDbUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

/** 我的: my name, the assets badge a reward raises and a screen behind each row. */
@RunWith(RobolectricTestRunner.class)
public class WodeTabTest {

	@Test
	public void showsMeTheBadgeAndOpensEachRow() throws Exception {
		String me = Me.login("孙七");
		DbUtils db = DHBDbUtils.getDb(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_wode).performClick();
		// a task I took is rewarded with gold: the server tells my app over the task socket
		String pub = Bbr.newUser("发布人"), taskId = Bbr.newTask(pub, 5, 1, 6, 1, "打赏" + me);
		// The task is accepted as "wode" plus the id, which is the account Me.user gave this user.
		Bbr.call("taskmanage", "reqCode", "acceptTask", "taskId", taskId, "account", "wode" + me);
		// The reward is pushed over the task socket, so the test waits for this user to be online
		// there before rewarding.
		assertTrue(Host.waitFor(() -> StubServer.start().isTaskOnline(me), 8000));
		assertTrue(Bbr.call("taskmanage", "reqCode", "rewardTask", "taskId", taskId, "userId", pub).getBooleanValue("success"));
		View tab = main.getFragment(6).getView();
		assertEquals("孙七", ((TextView) tab.findViewById(R.id.username_wode)).getText().toString());
		View badgeTarget = tab.findViewById(R.id.myassets_badge_tv);
		// The badge is the second child of the assets badge target's parent, beside the target
		// itself.
		TextView badge = (TextView) ((ViewGroup) badgeTarget.getParent()).getChildAt(1);
		// Me.waitFor advances the main looper's clock, so the tab's delayed refresh runs and shows
		// the badge. Host.waitFor alone would not run it.
		assertTrue(Me.waitFor(() -> badge.getVisibility() == View.VISIBLE, 3000));
		assertEquals("1", badge.getText().toString());

		// rows and screens are parallel arrays and must stay in the same order. The notice row
		// leads to AboutBbxAct because a new user's is_abpp is not "1".
		int[] rows = { R.id.edit_my_profile_wode, R.id.my_friends_wode, R.id.assets_wode, R.id.market_wode, R.id.notice_wode,
				R.id.zima_xinyong_wode, R.id.settings_wode, R.id.about_us_wode };
		Class<?>[] screens = { MyProfileAct.class, MyFriendsAct.class, MyAssetsAct.class, MarketAct.class, AboutBbxAct.class,
				ZhimaAct.class, SettingsAct.class, AboutUsAct.class };
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			Intent[] next = new Intent[1];
			// The one-element array lets the lambda keep the intent it found. Because each call
			// removes the intent it returns, every row is checked against its own intent.
			assertTrue(Host.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
			assertEquals(screens[i].getName(), next[0].getComponent().getClassName());
		}
		// opening my assets read the news
		assertEquals(View.GONE, badge.getVisibility());
		// The stored count for this user and the "myassets" key is also back to 0.
		assertEquals(0, ((TaskNewMsgCountEntity) db.findFirst(Selector.from(TaskNewMsgCountEntity.class)
				.where("userid", "=", me).and("taskId", "=", "myassets"))).getNewMsgCount());
	}

	@Test
	public void theNoticeRowAsksTheServerWithoutMyLocalRowAndOpensNothingOnceIHaveLeft() throws Exception {
		String me = Me.login("周八");
		DbUtils db = DHBDbUtils.getDb(RuntimeEnvironment.getApplication());
		// With the local row gone, the notice row cannot read is_abpp locally and must ask the
		// server.
		db.delete(db.findById(UserInfo.class, me));
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = app.get();
		main.findViewById(R.id.tab_wode).performClick();
		View notice = main.getFragment(6).getView().findViewById(R.id.notice_wode);
		notice.performClick();
		Intent[] next = new Intent[1];
		assertTrue(Host.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
		assertEquals(AboutBbxAct.class.getName(), next[0].getComponent().getClassName());
		// Only the server row is changed; the next tap must reflect it.
		Store.get().user(me).put("is_abpp", "1");
		notice.performClick();
		assertTrue(Host.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
		assertEquals(MyBbxDetailAct.class.getName(), next[0].getComponent().getClassName());
		// the server does not answer in time, and I have closed the app meanwhile
		Host.serverStalls(11500, () -> {
			notice.performClick();
			app.pause().stop().destroy();
		});
		// Always returns false; it only lets about 1 s pass so that any late answer would have
		// time to act.
		Host.waitFor(() -> false, 1000);
		// Nothing may be started by an answer that arrives after the app has been destroyed.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
