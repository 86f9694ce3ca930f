/*
 * Walks a newly logged-in user's profile through each field's edit screen, the account and
 * password screen and the head-photo picker. Me's helpers open each child screen from the intent
 * the profile started, and hand that screen's result back to the profile. Each test then checks
 * the same values in up to three places: the profile's text views, the local UserInfo row and the
 * user's JSON row in Store. Each test logs in its own user, so these edits do not touch rows that
 * other tests read. png writes the small blue image used as the camera shot and as the album
 * picture.
 */
package com.jh.dhb.wode;

import static com.jh.dhb.wode.Me.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import base.org.dhb.frame.widget.wheel.WheelView;

import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.R;
import com.jh.dhb.activity.photo.AlbumSignleActivity;
import com.jh.dhb.activity.photo.clipImage.ClipImageActivity;
import com.jh.dhb.activity.wode.MyProfileAct;
import com.jh.dhb.activity.wode.myprofile.AccountAct;
import com.jh.dhb.activity.wode.myprofile.AreaAct;
import com.jh.dhb.activity.wode.myprofile.SchoolAct;
import com.jh.dhb.activity.wode.myprofile.SexAct;
import com.jh.dhb.activity.wode.myprofile.SignatureAct;
import com.jh.dhb.activity.wode.myprofile.UserNameAct;
import com.jh.dhb.entity.SchoolEntity;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.utils.SharePreferenceUtil;
import com.jh.dhb.utils.dbutils.DHBDbUtils;

/** 个人信息: each field through its screen and updateUser; the profile, the local row and the server agree. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void editsEachFieldThroughItsScreen() throws Exception {
		// The returned id is the key for both the local UserInfo row and the Store row that are
		// checked at the end.
		String me = Me.login("周八");
		// open builds MainActivity, switches to the 我的 tab and taps the row. It then builds the
		// screen from the intent that was started and records its controller in Me.SHOWN.
		MyProfileAct profile = open(R.id.edit_my_profile_wode, MyProfileAct.class);
		assertEquals("周八", text(profile, R.id.user_name_my_profile));

		click(profile, R.id.user_name_ll_my_profile);
		// next asserts that the started intent targets UserNameAct and builds the screen from that
		// same intent, so any extras the profile put on it reach the screen.
		UserNameAct name = next(profile, UserNameAct.class);
		type(name, R.id.user_name, "周小八");
		click(name, R.id.btn_save_user_name);
		// back waits up to 5 s for the screen to finish, since saving goes through the server
		// first. It then delivers the screen's result code and intent to the profile. Without this
		// step the profile never learns of the change, and the asserts at the end fail.
		back(name, profile);

		click(profile, R.id.sex_ll_my_profile);
		SexAct sex = next(profile, SexAct.class);
		click(sex, R.id.ll_sex_male);
		click(sex, R.id.btn_save_sex);
		back(sex, profile);

		click(profile, R.id.signature_ll_my_profile);
		SignatureAct sign = next(profile, SignatureAct.class);
		type(sign, R.id.signature, "周末可以帮忙取快递");
		click(sign, R.id.btn_save_signature);
		back(sign, profile);

		click(profile, R.id.area_ll_my_profile);
		AreaAct area = next(profile, AreaAct.class);
		// The area screen fills its wheels in the background. The load message changing to 你的地区 is
		// the sign that they are ready, and up to 8 s is allowed for it.
		assertTrue(waitFor(() -> text(area, R.id.load_msg_ara).equals("你的地区"), 8000));
		// trim drops the padding around the preselected place. Here the province and city are
		// separated by two spaces, while the profile later shows them with one.
		assertEquals("浙江省  杭州市", text(area, R.id.place_chose).trim()); // where the phone is
		WheelView sheng = (WheelView) area.findViewById(R.id.place_sheng);
		// Finds 江苏省 by its text instead of assuming an index. If it is not found, the wheel stays
		// where it was and the asserts below fail.
		for (int i = 0; i < sheng.getAdapter().getItemsCount(); i++) {
			if ("江苏省".equals(sheng.getAdapter().getItem(i))) sheng.setCurrentItem(i);
		}
		((WheelView) area.findViewById(R.id.place_shi)).setCurrentItem(1);
		// The save takes the chosen province and the city at index 1 of the city wheel, which the
		// asserts below expect to be 苏州市.
		click(area, R.id.btn_save_area);
		back(area, profile);

		click(profile, R.id.school_ll_my_profile);
		SchoolAct school = next(profile, SchoolAct.class);
		ListView schools = (ListView) school.findViewById(R.id.school_list);
		// the schools download in the background: until 南京大学 is stored, the one row is "没有匹配的学校..."
		assertTrue(waitFor(() -> { type(school, R.id.searching_text, "南京"); return schools.getCount() == 1
				&& "南京大学".equals(((SchoolEntity) schools.getItemAtPosition(0)).getSchoolName()); }, 5000));
		// With the search narrowed to one match, position 0 is 南京大学. No row view is passed, so
		// only the list's click listener sees the tap.
		schools.performItemClick(null, 0, 0);
		click(school, R.id.btn_save_school);
		back(school, profile);

		// These values only appear because back delivered each screen's result in turn; the
		// profile is never rebuilt.
		assertEquals("周小八", text(profile, R.id.user_name_my_profile));
		assertEquals("男", text(profile, R.id.sex_my_profile));
		assertEquals("周末可以帮忙取快递", text(profile, R.id.signature_my_profile));
		assertEquals("江苏省 苏州市", text(profile, R.id.area_my_profile));
		assertEquals("南京大学", text(profile, R.id.school_my_profile));
		UserInfo row = DHBDbUtils.getDb(profile).findById(UserInfo.class, me);
		assertEquals("周小八|男|周末可以帮忙取快递|江苏省|苏州市|南京大学", row.getUserName() + "|" + row.getSex() + "|"
				+ row.getSignature() + "|" + row.getProvince() + "|" + row.getCity() + "|" + row.getSchoolName());
		JSONObject u = Store.get().user(me);
		// Unlike the local row, the server row also carries school_id, and it must be the id the
		// server holds for the chosen school.
		assertEquals("周小八|男|周末可以帮忙取快递|江苏省|苏州市|南京大学|7", u.getString("customer_name") + "|" + u.getString("sex") + "|"
				+ u.getString("signature") + "|" + u.getString("province") + "|" + u.getString("city") + "|"
				+ u.getString("school_name") + "|" + u.getString("school_id"));
	}

	@Test
	public void accountOnceChangedNeedsTheOldPassword() throws Exception {
		String me = Me.login("吴九");
		MyProfileAct profile = open(R.id.edit_my_profile_wode, MyProfileAct.class);
		click(profile, R.id.account_ll_my_profile);
		AccountAct account = next(profile, AccountAct.class);
		// Adding the user id keeps the account unique among all the users that tests create.
		type(account, R.id.account, "wujiu" + me);
		type(account, R.id.password, "abc123");
		// The mismatch is caught on the screen before any request is sent. The hint is therefore
		// read at once without waiting, and the screen stays open for the retry.
		type(account, R.id.password2, "abc12");
		click(account, R.id.btn_save_account);
		assertEquals("两次密码不一致", text(account, R.id.hint_msg_account));
		type(account, R.id.password2, "abc123");
		click(account, R.id.btn_save_account);
		back(account, profile);
		assertEquals("wujiu" + me, text(profile, R.id.account_my_profile));
		// The server row holds the password exactly as it was typed.
		assertEquals("abc123", Store.get().user(me).getString("password"));

		// now the account is fixed, and the old password is asked for and checked by the server
		click(profile, R.id.account_ll_my_profile);
		AccountAct again = next(profile, AccountAct.class);
		assertFalse(again.findViewById(R.id.account).isEnabled());
		assertTrue(again.findViewById(R.id.password_old_ll_account).isShown());
		type(again, R.id.password_old, "wrong");
		type(again, R.id.password, "xyz");
		type(again, R.id.password2, "xyz");
		click(again, R.id.btn_save_account);
		// The server's rejection arrives asynchronously, hence the wait. The screen stays open and
		// shows the error.
		assertTrue(waitFor(() -> text(again, R.id.hint_msg_account).equals("旧密码输入错误"), 5000));
		// The rejected change left the stored password as it was.
		assertEquals("abc123", Store.get().user(me).getString("password"));
	}

	/**
	 * Creates the parent folders first, because the Pictures folder may not exist yet in the test
	 * file system. It then writes a 120×80 ARGB_8888 bitmap filled with blue as a PNG. The quality
	 * value of 100 has no effect on PNG, which is lossless.
	 */
	static void png(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void headPhotoFromTheCameraOrTheAlbumIsCroppedAndUploaded() throws Exception {
		String me = Me.login("郑十");
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Putting the user id in the file name lets the album grid below pick out this picture
		// among any that other tests left behind.
		File photo = new File(pictures, "wode_head_" + me + ".png");
		png(photo);
		MyProfileAct profile = open(R.id.edit_my_profile_wode, MyProfileAct.class);

		// the camera: its shot goes to the crop screen (left unconfirmed here)
		click(profile, R.id.head_photo_ll_my_profile);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		// No camera app runs. The test writes the file at the EXTRA_OUTPUT path itself and then
		// answers the capture intent with RESULT_OK.
		Intent camera = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		png(shot);
		// An empty result intent is enough: the crop screen is handed the path the profile gave
		// the camera, as the next assert shows.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ClipImageActivity cancelled = next(profile, ClipImageActivity.class);
		assertEquals(shot.getPath(), cancelled.getIntent().getStringExtra("path"));
		// Cancelling the crop finishes the clip screen without uploading anything.
		click(cancelled, R.id.clip_cancel);
		back(cancelled, profile);

		// the album: the picked image is cropped and uploaded
		click(profile, R.id.head_photo_ll_my_profile);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// Picking an item dismisses the popup before the album opens.
		assertFalse(pop.isShowing());

		AlbumSignleActivity album = next(profile, AlbumSignleActivity.class);
		GridView grid = (GridView) album.findViewById(com.king.photo.R.id.myGrid);
		// The grid's order is not relied on; the index is found by matching the file name.
		// String.valueOf turns a null image path into the text "null", so such rows simply do not
		// match.
		int mine = -1;
		for (int i = 0; i < grid.getCount(); i++) {
			if (String.valueOf(((com.king.photo.util.ImageItem) grid.getItemAtPosition(i)).getImagePath()).endsWith(photo.getName())) mine = i;
		}
		grid.performItemClick(null, mine, mine);
		// The album returns the pick to the profile, and the profile then starts the crop screen
		// with it.
		back(album, profile);

		ClipImageActivity clip = next(profile, ClipImageActivity.class);
		// Confirming the crop starts the upload. Its results are checked after back, because the
		// request completes asynchronously.
		click(clip, R.id.clip_ok);
		back(clip, profile);
		SharePreferenceUtil prefs = new SharePreferenceUtil(profile, "login");
		// Up to 5 s is allowed for the server's answer to reach the "login" settings.
		assertTrue(waitFor(() -> prefs.getHeadPhotoUrl().startsWith("upload/u"), 5000));
		assertEquals(prefs.getHeadPhotoUrl(), Store.get().user(me).getString("head_photo_url"));
		assertEquals(prefs.getHeadPhotoUrl(), DHBDbUtils.getDb(profile).findById(UserInfo.class, me).getHeadPhotoUrl());
		// The image is stored in Store under the URL without its leading "upload/", that is, the
		// URL minus its first seven characters.
		assertNotNull(Store.get().image(prefs.getHeadPhotoUrl().substring("upload/".length())));
	}
}
