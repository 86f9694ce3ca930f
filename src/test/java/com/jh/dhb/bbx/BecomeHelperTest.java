package com.jh.dhb.bbx;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.Host;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.bbx.AboutBbxAct;
import com.jh.dhb.activity.bbx.ApplyBbxAct;
import com.jh.dhb.activity.photo.AlbumActivity;
import com.jh.dhb.activity.photo.AlbumSignleActivity;
import com.jh.dhb.activity.wode.bbx.AddSkillAct;

/** 帮帮侠 job 2: becoming a helper from the nearby tab — ID photos, name, ID number, one skill, review. */
@RunWith(RobolectricTestRunner.class)
public class BecomeHelperTest {

	@Test
	public void appliesWithIdPhotosAndASkill() throws Exception {
		Bbx.pictures("bbx_id_front", "bbx_id_back");
		String me = Bbx.newUser("钱七", 100);
		MainActivity main = Bbx.login(me);
		main.showTab(5);
		main.getFragment(5).getView().findViewById(R.id.about_bbx).performClick();
		AboutBbxAct about = Bbx.next(main, AboutBbxAct.class);
		Host.waitFor(() -> false, 300);
		assertEquals(View.VISIBLE, about.findViewById(R.id.apply_abpp_ll).getVisibility());
		about.findViewById(R.id.apply_abpp).performClick();
		ApplyBbxAct apply = Bbx.next(about, ApplyBbxAct.class);

		// the ID photos, each picked from the album through the photo menu
		apply.findViewById(R.id.btn_submit).performClick();
		assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.sfz_front, R.id.sfz_back }) {
			apply.findViewById(id).performClick();
			Bbx.popup(R.id.item_popupwindows_Photo);
			Bbx.result(apply, Bbx.album(apply, AlbumSignleActivity.class, 0));
		}
		apply.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());

		// one skill, with a photo, through AddSkillAct
		apply.findViewById(R.id.bbx_label_ll).performClick();
		AddSkillAct add = Bbx.next(apply, AddSkillAct.class);
		String title = "吉他" + me;
		addSkill(add, title, "30", false);
		Bbx.result(apply, add);
		assertEquals(title, Bbx.text(apply, R.id.bbx_label));

		// a name of spaces only: the server refuses it and the progress dialog goes away
		((TextView) apply.findViewById(R.id.true_name)).setText("  ");
		((TextView) apply.findViewById(R.id.id_number)).setText("330106200001011234");
		apply.findViewById(R.id.btn_submit).performClick();
		assertTrue(Host.waitFor(() -> "请填写真实姓名和身份证号".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertFalse(Bbx.dialog().isShowing());

		((TextView) apply.findViewById(R.id.true_name)).setText("钱七七");
		apply.findViewById(R.id.btn_submit).performClick();
		assertTrue(Host.waitFor(() -> Bbx.title(Bbx.dialog()).startsWith("申请已提交"), 8000));
		JSONObject ap = Bbx.row("applications", "customer_id", me);
		assertEquals("钱七七", ap.getString("true_name"));
		assertFalse(ap.getString("id_front_url").isEmpty());
		assertEquals(Bbx.row("skills", "skilltitle", title).getString("skillid"), ap.getString("skillid"));

		// the dialog closes the apply screens, back to the main screen; about 帮帮侠 no longer offers to apply
		Bbx.confirm();
		assertTrue(apply.isFinishing() && about.isFinishing() && !main.isFinishing());
		AboutBbxAct again = org.robolectric.Robolectric.buildActivity(AboutBbxAct.class).setup().get();
		assertTrue(Host.waitFor(() -> again.findViewById(R.id.apply_abpp_ll).getVisibility() == View.GONE, 5000));
	}

	/** Fills AddSkillAct with a title, price and one album photo, saves, and confirms the saved dialog. */
	static void addSkill(AddSkillAct add, String title, String price, boolean post) throws Exception {
		Bbx.pictures("bbx_skill");
		((TextView) add.findViewById(R.id.skill_title)).setText(title);
		((TextView) add.findViewById(R.id.skill_detail)).setText(title + "，包教包会");
		((TextView) add.findViewById(R.id.skill_price)).setText(price);
		((TextView) add.findViewById(R.id.skill_price_suffix)).setText("小时");
		if (post) {
			add.findViewById(R.id.scb_need_post).performClick();
		}
		GridView photos = (GridView) add.findViewById(R.id.noScrollgridview);
		photos.performItemClick(null, 0, 0);
		Bbx.popup(R.id.item_popupwindows_Photo);
		Bbx.album(add, AlbumActivity.class, 0);
		Bbx.resume(add);
		assertEquals(2, photos.getAdapter().getCount());
		add.findViewById(R.id.btn_save).performClick();
		assertTrue(Host.waitFor(() -> "保存成功".equals(Bbx.title(Bbx.dialog())), 8000));
		Bbx.confirm();
		assertTrue(add.isFinishing());
	}
}
