/*
 * Checks that the first recommended card on the home tab matches the first skill MainActivity
 * holds, that tapping it opens a detail with the same title and seller name, and that the skill's
 * stored visitcount rises by exactly one.
 */
package com.jh.dhb.bbx;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbx.skill.BbxSkillDetailAct;
import com.jh.dhb.entity.nearby.BbxSkillEntity;
import com.jh.dhb.stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeSkillsTest {
	@Test
	public void recommendedSkillOpensItsDetailAndCountsTheVisit() {
		MainActivity main = Bbx.login("1");
		View card = main.getFragment(0).getView().findViewById(R.id.bbx_find_skill_layout_1);
		// The card counts as loaded only once it is visible and its title is non-empty.
		assertTrue(Host.waitFor(() -> card.getVisibility() == View.VISIBLE && !Bbx.text(card, R.id.skill_title).isEmpty(), 5000));
		BbxSkillEntity skill = main.getmSkillList().get(0);
		assertEquals(skill.getSkilltitle(), Bbx.text(card, R.id.skill_title));
		// Read before the tap, this count is the baseline for the +1 checked after the detail
		// loads.
		int visits = StubServer.num(Bbx.row("skills", "skillid", skill.getSkillid()).get("visitcount"));

		card.performClick();
		BbxSkillDetailAct detail = Bbx.next(main, BbxSkillDetailAct.class);
		assertEquals(skill.getSkilltitle(), Bbx.text(detail, R.id.skill_title));
		assertEquals(skill.getCustomername(), Bbx.text(detail, R.id.bbx_name));
		assertTrue(Host.waitFor(() -> Bbx.text(detail, R.id.eva_count).endsWith("人评价"), 5000));
		assertEquals(visits + 1, StubServer.num(Bbx.row("skills", "skillid", skill.getSkillid()).get("visitcount")));
	}
}
