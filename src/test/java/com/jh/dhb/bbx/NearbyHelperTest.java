package com.jh.dhb.bbx;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.core.Places;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbx.BbxDetailAct2;
import com.jh.dhb.activity.bbx.BuySkillAct;
import com.jh.dhb.activity.chat.FriendChatAct;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.stubserver.StubServer;

/** 帮帮侠 job 3: a nearby helper's page — their skills, the server's counts, a like, chat and buy. */
@RunWith(RobolectricTestRunner.class)
public class NearbyHelperTest {

	@Test
	public void helperPageShowsSkillsTakesALikeAndLeadsToChatAndBuying() throws Exception {
		String me = Bbx.newUser("周九", 100), name = "褚十五", helper = Bbx.newUser(name, 0);
		// my own helper, where the phone is (among the nearest, whoever earlier runs made helpers), with two skills
		synchronized (Store.get()) {
			JSONObject h = Bbx.row("users", "customer_id", helper);
			h.put("is_abpp", "1");
			h.put("latitude", Places.device().lat);
			h.put("longitude", Places.device().lng);
		}
		String skillId = null;
		for (String title : new String[] { "修手机" + helper, "贴膜" + helper }) {
			JSONObject sk = JSONObject.parseObject("{skillprice:'15',skillpricesuffix:'次',needpost:'0'}");
			sk.put("skilltitle", title);
			sk.put("customerid", helper);
			skillId = Bbx.server("bbxskill", "reqCode", "saveSkill", "jsonString", sk.toJSONString()).getString("skillid");
		}
		MainActivity main = Bbx.login(me);
		main.showTab(5);
		RecyclerView helpers = ((PullToRefreshRecyclerView) main.getFragment(5).getView().findViewById(R.id.nearby_list))
				.getRefreshableView();
		assertTrue(Host.waitFor(() -> helpers.getAdapter().getItemCount() > 0, 5000));

		// someone likes one of the helper's skills after the list was loaded: the page shows the server's counts
		Bbx.server("bbxskill", "reqCode", "doZan", "objectid", skillId, "zcustomerid", "1", "customerid", helper);
		Bbx.server("bbxskill", "reqCode", "doZan", "objectid", skillId, "zcustomerid", "2", "customerid", helper);
		BbxDetailAct2 page = Bbx.helperPage(main, name);
		ListView skills = (ListView) page.findViewById(R.id.pull_zoom_List_view);
		assertTrue(Host.waitFor(() -> skills.getAdapter().getCount() - skills.getHeaderViewsCount() == 2, 5000));
		String zans = Bbx.server("bbxskill", "reqCode", "querySkillDatas", "customerid", helper).getJSONObject("userGrade")
				.getString("zancount");
		assertEquals("赞 " + zans, Bbx.text(page, R.id.zan_count));

		// a like on the first skill: the heart count grows here and on the server
		View row = Bbx.row(skills, 0);
		BbxSkillEntity skill = (BbxSkillEntity) skills.getAdapter().getItem(skills.getHeaderViewsCount());
		int before = Integer.parseInt(skill.getZancount());
		row.findViewById(R.id.do_zan).performClick();
		assertTrue(Host.waitFor(() -> Bbx.text(row, R.id.tv_zan).equals(String.valueOf(before + 1)), 5000));
		assertEquals(before + 1, StubServer.num(Bbx.row("skills", "skillid", skill.getSkillid()).get("zancount")));

		page.findViewById(R.id.btn_fab).performClick();
		Bbx.next(page, FriendChatAct.class);
		row.findViewById(R.id.rl_buy_now).performClick();
		BuySkillAct buy = Bbx.next(page, BuySkillAct.class);
		assertEquals(skill.getSkilltitle(), Bbx.text(buy, R.id.skill_title));
		assertEquals(name, Bbx.text(buy, R.id.bbx_name));
	}
}
