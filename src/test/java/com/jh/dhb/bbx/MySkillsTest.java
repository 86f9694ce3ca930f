/*
 * Follows a user from a pending helper application to managing skills on the 我的 tab. An
 * application with status "0" is inserted straight into the store and the user is marked as
 * applied, so the first tap on notice_wode opens the review screen. After SkillApi.approveAll the
 * same tap opens the user's own helper page, which has no skills yet. A skill is then added with
 * posting on, edited to a new title and price, and deleted. Each change is checked in the store
 * and in the page's list after a resume.
 */
package com.jh.dhb.bbx;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.wode.bbx.AddSkillAct;
import com.jh.dhb.activity.wode.bbx.BbxAuditAct;
import com.jh.dhb.activity.wode.bbx.EditSkillAct;
import com.jh.dhb.activity.wode.bbx.MyBbxDetailAct;
import com.jh.dhb.stubserver.SkillApi;
import com.jh.dhb.stubserver.Store;

/** 帮帮侠 job 8: my skills from 我的 — under review, then adding, editing and deleting a skill. */
@RunWith(RobolectricTestRunner.class)
public class MySkillsTest {

	@Test
	public void reviewThenAddEditAndDeleteMySkills() throws Exception {
		String me = Bbx.newUser("孙八", 100);
		// Both writes happen under the store's monitor, so other code synchronizing on it never
		// sees the application without the user's has_applyed flag.
		synchronized (Store.get()) {
			JSONObject ap = JSONObject.parseObject("{apply_type:'applyBbx',status:'0'}");
			ap.put("customer_id", me);
			ap.put("createtime", Store.now());
			Store.get().insert("applications", ap);
			Bbx.row("users", "customer_id", me).put("has_applyed", 1);
		}
		MainActivity main = Bbx.login(me);
		main.showTab(6);
		View row = main.getFragment(6).getView().findViewById(R.id.notice_wode);
		row.performClick();
		// A non-null Bbx.started shows that the tap started an activity, and it must be waited for
		// before that activity is taken.
		assertTrue(Host.waitFor(() -> Bbx.started(main) != null, 5000));
		Bbx.next(main, BbxAuditAct.class);

		SkillApi.approveAll();
		row.performClick();
		assertTrue(Host.waitFor(() -> Bbx.started(main) != null, 5000));
		MyBbxDetailAct mine = Bbx.next(main, MyBbxDetailAct.class);
		ListView list = (ListView) mine.findViewById(R.id.pull_zoom_List_view);
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());

		mine.findViewById(R.id.btn_fab).performClick();
		String title = "修自行车" + me;
		AddSkillAct add = Bbx.next(mine, AddSkillAct.class);
		// my page's bar starts transparent, but the app's other orange bars stay opaque
		assertEquals(255, ((View) add.findViewById(R.id.btn_back).getParent()).getBackground().getAlpha());
		BecomeHelperTest.addSkill(add, title, "20", true);
		// Closing add and resuming mine is what brings the new skill into the list that is checked
		// next.
		Bbx.close(add);
		Bbx.resume(mine);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		View skill = Bbx.row(list, 0);
		assertEquals(title, Bbx.text(skill, R.id.skill_title));
		// The title includes the user id, so it finds this one skill row in the store.
		String id = Bbx.row("skills", "skilltitle", title).getString("skillid");
		// Passing true to addSkill clicked scb_need_post, which stores needpost as "1".
		assertEquals("1", Bbx.row("skills", "skillid", id).getString("needpost"));

		// edit: a new title and price reach the server and the list
		skill.findViewById(R.id.btn_edit).performClick();
		EditSkillAct edit = Bbx.next(mine, EditSkillAct.class);
		assertEquals(title, Bbx.text(edit, R.id.skill_title));
		((TextView) edit.findViewById(R.id.skill_title)).setText("修车" + me);
		((TextView) edit.findViewById(R.id.skill_price)).setText("25");
		edit.findViewById(R.id.btn_save).performClick();
		assertTrue(Host.waitFor(() -> "保存成功".equals(Bbx.title(Bbx.dialog())), 8000));
		Bbx.confirm();
		assertEquals("25", Bbx.row("skills", "skillid", id).getString("skillprice"));
		Bbx.resume(mine);
		assertEquals("修车" + me, Bbx.text(Bbx.row(list, 0), R.id.skill_title));

		// delete: it leaves the server's lists and my page
		Bbx.row(list, 0).findViewById(R.id.btn_edit).performClick();
		EditSkillAct del = Bbx.next(mine, EditSkillAct.class);
		del.findViewById(R.id.btn_delete_skill).performClick();
		Bbx.confirm();
		assertTrue(Host.waitFor(() -> "删除成功".equals(Bbx.title(Bbx.dialog())), 8000));
		// The row is still found after deleting, with isdelete set to "1", and the resumed list
		// must then show no skills.
		assertEquals("1", Bbx.row("skills", "skillid", id).getString("isdelete"));
		Bbx.confirm();
		Bbx.resume(mine);
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}
}
