/*
 * Checks the 找技能 screen against the stub server's skill lists. The first test compares the all tab
 * with the server's first page of 20 skills. It then checks the posted, cheap and hot tabs by
 * needpost, price order and sales order, and opens a row's detail. The second test saves 21 skills
 * for a new user marked as a helper, then pages the all tab to its end, again after a
 * pull-to-refresh. Every read of a tab goes through list, which switches the ViewPager to that tab
 * and waits for rows.
 */
package com.jh.dhb.bbx;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbx.find.FindSkillkAct;
import com.jh.dhb.activity.bbx.skill.BbxSkillDetailAct;
import com.jh.dhb.entity.nearby.BbxSkillEntity;

import base.org.dhb.frame.widget.observableview.CacheFragmentStatePagerAdapter;

/** 帮帮侠 job 4: finding skills through the eight tabs of 找技能, and paging to the end of a list. */
@RunWith(RobolectricTestRunner.class)
public class FindSkillsTest {

	@Test
	public void tabsListTheServersSkillsAndARowOpensItsDetail() throws Exception {
		MainActivity main = Bbx.login("1");
		main.getFragment(0).getView().findViewById(R.id.find_skill).performClick();
		FindSkillkAct find = Bbx.next(main, FindSkillkAct.class);
		// The server's own first page of 20 gives the count expected on tab 0.
		int all = Bbx.server("bbxskill", "reqCode", "findSkillDatas", "pageSize", "20").getJSONArray("skillList").size();
		assertEquals(all, rows(find, 0));

		ListView posted = list(find, 6); // 邮寄
		// rows is called on every loop turn, and each call switches to tab 6 again and waits for
		// its list.
		for (int i = 0; i < rows(find, 6); i++) {
			assertEquals("1", skill(posted, i).getNeedpost());
		}
		ListView cheap = list(find, 4); // 实惠
		// Only the first two rows are compared, so these order checks cover just the head of each
		// list.
		assertTrue(Integer.parseInt(skill(cheap, 0).getSkillprice()) <= Integer.parseInt(skill(cheap, 1).getSkillprice()));
		ListView hot = list(find, 2); // 热销
		assertTrue(Integer.parseInt(skill(hot, 0).getSalescount()) >= Integer.parseInt(skill(hot, 1).getSalescount()));

		BbxSkillEntity first = skill(cheap, 0);
		Bbx.row(cheap, 0).performClick();
		BbxSkillDetailAct detail = Bbx.next(find, BbxSkillDetailAct.class);
		assertEquals(first.getSkilltitle(), Bbx.text(detail, R.id.skill_title));
	}

	@Test
	public void pagingEndsOnAnEmptyPageAndStartsAgainAfterARefresh() throws Exception {
		String helper = Bbx.newUser("卫十四", 0);
		Bbx.row("users", "customer_id", helper).put("is_abpp", "1");
		// Saving 21 skills makes the total exceed one page of 20, so at least a second page must
		// load.
		for (int i = 0; i < 21; i++) {
			JSONObject skill = JSONObject.parseObject("{skillprice:'8',skillpricesuffix:'次',needpost:'0'}");
			skill.put("skilltitle", "小技能" + i);
			skill.put("customerid", helper);
			Bbx.server("bbxskill", "reqCode", "saveSkill", "jsonString", skill.toJSONString());
		}
		// A page size of 1000 fetches every skill in one call, giving the total that paging must
		// reach.
		int total = Bbx.server("bbxskill", "reqCode", "findSkillDatas", "pageSize", "1000").getJSONArray("skillList").size();
		MainActivity main = Bbx.login("1");
		main.getFragment(0).getView().findViewById(R.id.find_skill).performClick();
		FindSkillkAct find = Bbx.next(main, FindSkillkAct.class);
		ListView all = list(find, 0);
		assertEquals(20, rows(find, 0));
		// One scroll to the end is expected to load everything, so the total must fit in two pages
		// of 20.
		toTheEnd(all);
		assertEquals(total, rows(find, 0));
		// A further scroll asks for a page past the last, and its empty answer must leave the
		// count unchanged.
		toTheEnd(all); // the empty page after the last
		assertEquals(total, rows(find, 0));

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) all.getParent();
		// The refresh listener is read from SwipeRefreshLayout's private mListener field and
		// called directly, as a pull gesture would.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		Bbx.later(1500);
		// After the refresh only the first 20 rows remain, and the spinner must have stopped.
		assertTrue(Host.waitFor(() -> rows(find, 0) == 20 && !swipe.isRefreshing(), 5000));
		toTheEnd(all);
		assertEquals(total, rows(find, 0));
	}

	/** The list of a tab, shown and refreshed. */
	static ListView list(FindSkillkAct find, int tab) {
		((ViewPager) find.findViewById(R.id.pager)).setCurrentItem(tab);
		Bbx.later(1500);
		// The list is taken from the fragment that the CacheFragmentStatePagerAdapter holds for
		// this tab.
		ListView list = (ListView) ((CacheFragmentStatePagerAdapter) ((ViewPager) find.findViewById(R.id.pager)).getAdapter())
				.getItemAt(tab).getView().findViewById(R.id.scroll);
		// Waits until the adapter holds more than its header views, so an empty tab fails here
		// after 5 seconds.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount(), 5000));
		return list;
	}

	static int rows(FindSkillkAct find, int tab) {
		ListView l = list(find, tab);
		// Header views are subtracted so only skill rows are counted; 21 items with one header
		// give 20.
		return l.getAdapter().getCount() - l.getHeaderViewsCount();
	}

	static BbxSkillEntity skill(ListView list, int i) {
		return (BbxSkillEntity) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	/** Scrolls to the last row, which asks for the next page, and waits for it. */
	static void toTheEnd(ListView list) {
		// Selecting the last adapter position puts the list at its end, which is what asks for the
		// next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		// Four rounds of waiting give the next page time to arrive; nothing is checked here, and
		// callers compare the row count.
		for (int i = 0; i < 4; i++) {
			Bbx.later(600);
			Host.waitFor(() -> false, 300);
		}
	}
}
