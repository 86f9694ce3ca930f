/*
 * Checks how JsonHelper turns server JSON into task lists and user info. The task() builder sets
 * every text field to "" first, then fills the numeric fields and the image array for each case.
 * Empty numeric strings come out as zero, numeric strings are parsed, and image entries are kept.
 * An empty array gives an empty list. In user info, a count that is not a number makes parsing
 * fail with JSONException.
 */
package com.jh.dhb.utils;

import static org.junit.Assert.*;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.entity.UserInfo;

/** JsonHelper turning the server's JSON into the entities the task lists and "我的" show. */
@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

	private static JSONObject task(String id, String type, String gold, JSONArray images) throws Exception {
		JSONObject t = new JSONObject();
		// Every text key is set to "" first, so only the fields put after the loop differ between
		// tasks.
		for (String k : new String[] { "customer_name", "account", "customer_id", "head_photo_url", "task_detail",
				"task_address", "createtime", "start_time_week", "end_time_week", "start_time", "end_time",
				"phone_num", "true_name", "distance", "county_name", "offer_points_count" }) {
			t.put(k, "");
		}
		// The puts chain because org.json's put returns the same object; longitude is "" on
		// purpose, and the test expects it to parse as 0.
		t.put("task_id", id).put("task_type", type).put("latitude", "30.27").put("longitude", "")
				.put("number_of_task", "1").put("total_number_of_task", "3").put("offer_type", "1")
				.put("offer_goldcoin_count", gold).put("imageList", images);
		return t;
	}

	@Test
	public void taskListTurnsEmptyNumbersIntoZeroAndKeepsImages() throws Exception {
		JSONArray images = new JSONArray().put(new JSONObject().put("fileid", "f1").put("fileurl", "upload/a.png")
				.put("thumurl", "upload/a_s.png").put("task_id", "T1"));
		List<TaskInfoEntity> tasks = JsonHelper.getTaskListByJson(
				new JSONArray().put(task("T1", "3", "20", images)).put(task("T2", "", "", new JSONArray())));
		assertEquals(2, tasks.size());
		TaskInfoEntity t1 = tasks.get(0), t2 = tasks.get(1);
		assertEquals(3, t1.getTaskType());
		assertEquals(20, t1.getOfferGoldCoinCount());
		assertEquals(30.27, t1.getLatitude(), 1e-9);
		assertEquals(0, t1.getLongitude(), 0);
		assertEquals("upload/a.png", t1.getImageInfoList().get(0).getImageUrl());
		assertEquals(0, t2.getTaskType());
		assertEquals(0, t2.getOfferGoldCoinCount());
		assertTrue(t2.getImageInfoList().isEmpty());
		assertTrue(JsonHelper.getTaskListByJson(new JSONArray()).isEmpty());
	}

	@Test
	public void userInfoNeedsWholeNumbersForItsCounts() throws Exception {
		JSONObject u = new JSONObject().put("customer_id", "1").put("head_photo_url", "upload/h.png")
				.put("username", "张三").put("phone_num", "138").put("total_useable_gold", "5")
				.put("total_useable_points", 6).put("total_gold", 7).put("total_points", 8)
				.put("helped_me_friends_count", 0).put("i_helped_friends_count", 1).put("has_change_account", "0");
		UserInfo info = JsonHelper.getUserInfo(u);
		assertEquals("张三", info.getUserName());
		assertEquals(5, info.getTotalUsableGold());
		// The string "many" in total_gold makes getUserInfo throw org.json.JSONException.
		u.put("total_gold", "many");
		try {
			JsonHelper.getUserInfo(u);
			fail("a count that is no number is refused");
		} catch (org.json.JSONException expected) {
		}
	}
}
