/*
 * Drives the address screens through the static helpers from Me (login, open, click, type, next,
 * back, text, waitFor). Each test then checks the list rows, the stub server's Store and the local
 * UserInfo row. The row helper lays out the RecyclerView before asking for a view holder. add
 * fills in and saves one address from the manage screen. One test covers adding, moving the
 * default and deleting; the other covers each validation message in turn.
 */
package com.jh.dhb.wode;

import static com.jh.dhb.wode.Me.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jh.dhb.R;
import com.jh.dhb.activity.wode.MyProfileAct;
import com.jh.dhb.activity.wode.address.ManageAddressAct;
import com.jh.dhb.activity.wode.myprofile.AddressAct;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.stubserver.Store;
import com.jh.dhb.utils.dbutils.DHBDbUtils;

/** 收货地址: add two, make the first the default, delete the second; the profile shows the default. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	static View row(RecyclerView list, int position, int id) {
		// Measuring and laying out at a fixed 720x1280 creates the view holders; before a layout,
		// findViewHolderForAdapterPosition gives null.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}

	static void add(ManageAddressAct manage, String detail) {
		click(manage, R.id.btn_add);
		AddressAct add = next(manage, AddressAct.class);
		// The form is filled only after its region label reads 选择地区, which the test waits up to
		// 8000 ms for.
		assertTrue(waitFor(() -> text(add, R.id.load_msg_ara).equals("选择地区"), 8000));
		type(add, R.id.receive_name_address, "周八");
		type(add, R.id.phone_num_address, "13900000008");
		type(add, R.id.address_detail_address, detail);
		click(add, R.id.btn_save_address);
		back(add, manage);
	}

	@Test
	public void addsSetsTheDefaultAndDeletes() throws Exception {
		String me = Me.login("周八");
		MyProfileAct profile = open(R.id.edit_my_profile_wode, MyProfileAct.class);
		click(profile, R.id.address_ll_my_profile);
		ManageAddressAct manage = next(profile, ManageAddressAct.class);
		RecyclerView list = ((PullToRefreshRecyclerView) manage.findViewById(R.id.address_list)).getRefreshableView();
		// An empty list still shows one placeholder row at position 0, which carries the no-data
		// text.
		assertEquals("没有地址数据!", ((TextView) row(list, 0, R.id.address_detail)).getText().toString());
		// the placeholder row's delete: the server knows no such address, and the progress dialog goes away
		row(list, 0, R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));

		add(manage, "鼓楼区汉口路22号");
		add(manage, "西湖区文三路1号");
		assertEquals(2, list.getAdapter().getItemCount());
		// After two adds, the row at position 1 is the default, and the row at position 0 shows
		// the province and city before the detail.
		assertEquals("默认地址", ((TextView) row(list, 1, R.id.default_tv)).getText().toString());
		assertEquals("浙江省 杭州市 鼓楼区汉口路22号", ((TextView) row(list, 0, R.id.address_detail)).getText().toString());
		// the server took the same default as the phone: the address added last
		assertEquals("西湖区文三路1号", Store.get().user(me).getString("address_detail"));

		// Tapping the default area of row 0 moves the default there; row 0's label changes only
		// once the server answers, so it is polled.
		row(list, 0, R.id.ll_default).performClick();
		assertTrue(waitFor(() -> ((TextView) row(list, 0, R.id.default_tv)).getText().toString().equals("默认地址"), 5000));
		assertEquals("设置默认", ((TextView) row(list, 1, R.id.default_tv)).getText().toString());

		row(list, 1, R.id.btn_delete).performClick();
		SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认删除吗？", confirm.getTitleText());
		confirm.findViewById(R.id.confirm_button).performClick();
		// The delete is done when the list holds one row and the latest dialog reports success;
		// both are polled together.
		assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1
				&& "删除成功".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()), 5000));

		List<JSONObject> mine = Store.get().findAll("addresses", "customer_id", me);
		assertEquals(1, mine.size());
		// Joining detail and isdefault with "|" checks both fields of the one remaining server row
		// in a single assertion.
		assertEquals("鼓楼区汉口路22号|1", mine.get(0).getString("address_detail") + "|" + mine.get(0).getString("isdefault"));
		click(manage, R.id.btn_back);
		back(manage, profile);
		assertEquals("鼓楼区汉口路22号", text(profile, R.id.address_my_profile));
		// After the return, both the profile screen and the local UserInfo row show the default
		// address's detail.
		assertEquals("鼓楼区汉口路22号", DHBDbUtils.getDb(profile).findById(UserInfo.class, me).getAddressDetail());
	}

	@Test
	public void refusesAnAddressWithoutItsFields() throws Exception {
		Me.login("周八");
		MyProfileAct profile = open(R.id.edit_my_profile_wode, MyProfileAct.class);
		click(profile, R.id.address_ll_my_profile);
		ManageAddressAct manage = next(profile, ManageAddressAct.class);
		click(manage, R.id.btn_add);
		AddressAct add = next(manage, AddressAct.class);
		// Each step is name, phone, detail and the expected title. Each step fixes the field that
		// failed in the step before, so the checks fire in order: missing name, a name over 8
		// characters, missing phone, a 12-digit phone, and missing detail.
		String[][] steps = { { "", "", "", "请填写收货人!" }, { "一二三四五六七八九", "", "", "收货人名字不能超过8个字!" },
				{ "周八", "", "", "请填写电话号码!" }, { "周八", "139000000081", "", "请填入正确的电话号码!" },
				{ "周八", "13900000008", "", "请填写详细地址!" } };
		for (String[] s : steps) {
			type(add, R.id.receive_name_address, s[0]);
			type(add, R.id.phone_num_address, s[1]);
			type(add, R.id.address_detail_address, s[2]);
			click(add, R.id.btn_save_address);
			assertEquals(s[3], ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
		}
		// a receiver of spaces only: the server refuses it, and the progress dialog goes away
		type(add, R.id.receive_name_address, "  ");
		// The phone field is not retyped and keeps its valid number from the last step.
		type(add, R.id.address_detail_address, "鼓楼区汉口路22号");
		click(add, R.id.btn_save_address);
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		// A refused save leaves the form open.
		assertFalse(add.isFinishing());
	}
}
