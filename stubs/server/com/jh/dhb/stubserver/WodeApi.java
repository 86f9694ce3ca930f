/*
 * Stand-in for the app's backend, which is not part of this project: the "我的" area on
 * /mobile/wode.ered (user info and profile, areas, schools, addresses, cash withdrawal) and
 * /mobile/friend.ered (friends and remark names). There is no SMS gateway: an SMS code is kept
 * here for 10 minutes, logged, and readable with smsCode(userId).
 */
package com.jh.dhb.stubserver;

import static com.jh.dhb.stubserver.SkillApi.db;
import static com.jh.dhb.stubserver.SkillApi.reg;
import static com.jh.dhb.stubserver.SkillApi.strings;
import static com.jh.dhb.stubserver.StubServer.fail;
import static com.jh.dhb.stubserver.StubServer.num;
import static com.jh.dhb.stubserver.StubServer.ok;
import static com.jh.dhb.stubserver.StubServer.s;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.stubserver.StubServer.Req;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Binds each action name to a handler through reg; every handler reads request parameters with
 * req.p, looks up and edits records in place in the shared db() tables, and answers with ok or
 * fail. Usable gold is total_gold minus TaskApi.frozen, and both getUserInfo and applyGetCash work
 * it out that way. makeDefault clears isdefault on the user's other addresses and copies the
 * chosen address detail into the user record, which saveAddress, updateAddress and getUserInfo
 * rely on. A cash withdrawal needs getSmsCodeForGetCash first: that call replaces any earlier code
 * with a new one valid for SMS_MS. applyGetCash then checks the code and the amount, takes the
 * gold off total_gold, removes the code and records a cashApplications entry.
 */
public class WodeApi {

	static final String[] ADDRESS_KEYS = {"address_id", "customer_id", "receive_name", "phone_num", "address_detail",
			"post_code", "province", "city", "createtime", "isdefault"};
	static final long SMS_MS = 10 * 60 * 1000;
	static final Random RANDOM = new Random();

	static void register() {
		reg("getUserInfo", WodeApi::getUserInfo);
		reg("updateUser", WodeApi::updateUser);
		reg("getAreaData", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : db().all("areas")) {
				out.add(strings(a, "area_code", "area_name", "area_type", "parent_area_code"));
			}
			return ok("areaList", out);
		});
		reg("getSchoolData", req -> {
			String key = req.p("schoolName").isEmpty() ? req.p("keyword") : req.p("schoolName");
			JSONArray out = new JSONArray();
			for (JSONObject sc : db().all("schools")) {
				if (s(sc.get("school_name")).contains(key)
						&& (req.p("areacode").isEmpty() || req.p("areacode").equals(s(sc.get("areacode"))))) {
					out.add(strings(sc, "school_id", "school_name", "areacode"));
				}
			}
			return ok("schoolList", out);
		});
		reg("saveAddress", WodeApi::saveAddress);
		reg("updateAddress", WodeApi::updateAddress);
		reg("getMyFriends", WodeApi::getMyFriends);
		reg("setRemarkName", WodeApi::setRemarkName);
		reg("getSmsCodeForGetCash", WodeApi::getSmsCode);
		reg("applyGetCash", WodeApi::applyGetCash);
	}

	/** The user and who helped whom: distinct helpers of my tasks, or publishers of tasks I took. */
	static int helped(String userId, boolean me) {
		Set<String> who = new LinkedHashSet<>();
		for (JSONObject a : db().all("accepts")) {
			JSONObject t = TaskApi.task(s(a.get("task_id")));
			if (t == null || num(a.get("accept_status")) == 8) continue;
			String helper = s(a.get("accept_userid")), publisher = s(t.get("customer_id"));
			if (me && publisher.equals(userId)) who.add(helper);
			if (!me && helper.equals(userId)) who.add(publisher);
		}
		return who.size();
	}

	/** userId → the JSON JsonHelper.getUserInfo reads, plus the profile fields. */
	static Object getUserInfo(Req req) {
		JSONObject u = db().user(req.p("userId"));
		if (u == null) return fail("用户不存在");
		String id = s(u.get("customer_id"));
		JSONObject o = ok("customer_id", id, "head_photo_url", s(u.get("head_photo_url")),
				"username", s(u.get("customer_name")), "phone_num", s(u.get("phone_num")));
		o.put("total_useable_gold", num(u.get("total_gold")) - TaskApi.frozen(id, true));
		o.put("total_useable_points", num(u.get("total_points")) - TaskApi.frozen(id, false));
		o.put("total_gold", num(u.get("total_gold")));
		o.put("total_points", num(u.get("total_points")));
		o.put("helped_me_friends_count", helped(id, true));
		o.put("i_helped_friends_count", helped(id, false));
		o.putAll(strings(u, "has_change_account", "account", "sex", "signature", "province", "city", "school_id",
				"school_name", "address_detail", "is_abpp", "true_name"));
		return o;
	}

	/**
	 * userId with any of: userName, sex, province + city, schoolName + schoolId, signature,
	 * account + password (+ passwordOld once the account was changed), a photo file1.
	 */
	static Object updateUser(Req req) {
		JSONObject u = db().user(req.p("userId"));
		if (u == null) return fail("用户不存在");
		if (req.params.containsKey("account")) {
			String acc = req.p("account").trim();
			boolean changed = "1".equals(s(u.get("has_change_account")));
			JSONObject other = db().userByAccount(acc);
			if (acc.isEmpty() || req.p("password").isEmpty()) return fail("请填写账号和密码");
			if (changed && !req.p("passwordOld").equals(s(u.get("password")))) return fail("旧密码输入错误");
			if (other != null && other != u) return fail("账号已被使用");
			u.put("account", acc);
			u.put("password", req.p("password"));
			u.put("has_change_account", "1");
		}
		if (req.params.containsKey("userName")) {
			if (req.p("userName").trim().isEmpty()) return fail("请输入姓名");
			u.put("customer_name", req.p("userName").trim());
		}
		if (req.params.containsKey("schoolId")) {
			JSONObject sc = db().find("schools", "school_id", req.p("schoolId"));
			if (sc == null) return fail("学校不存在");
			u.put("school_id", req.p("schoolId"));
			u.put("school_name", s(sc.get("school_name")));
		}
		for (String[] k : new String[][] {{"sex", "sex"}, {"province", "province"}, {"city", "city"},
				{"signature", "signature"}}) {
			if (req.params.containsKey(k[0])) u.put(k[1], req.p(k[0]));
		}
		if (!SkillApi.file(req, "file1").isEmpty()) u.put("head_photo_url", SkillApi.file(req, "file1"));
		return ok("msg", "保存成功", "head_photo_url", s(u.get("head_photo_url")));
	}

	static JSONObject address(Req req) {
		JSONObject a = db().find("addresses", "address_id", req.p("addressId"));
		return a != null && req.p("userId").equals(s(a.get("customer_id"))) ? a : null;
	}

	/** Makes a the user's only default address (the profile shows its detail). */
	static void makeDefault(JSONObject a) {
		for (JSONObject o : db().findAll("addresses", "customer_id", s(a.get("customer_id")))) o.put("isdefault", "0");
		a.put("isdefault", "1");
		JSONObject u = db().user(s(a.get("customer_id")));
		if (u != null) u.put("address_detail", s(a.get("address_detail")));
	}

	/** Copies the form fields present in the request into the address; false when one is blank. */
	static boolean fill(JSONObject a, Req req) {
		String[][] f = {{"receiveName", "receive_name"}, {"phoneNum", "phone_num"}, {"addressDetail", "address_detail"},
				{"postCode", "post_code"}, {"province", "province"}, {"city", "city"}};
		for (String[] k : f) {
			if (!req.params.containsKey(k[0])) continue;
			if (req.p(k[0]).trim().isEmpty() && !"postCode".equals(k[0])) return false;
			a.put(k[1], req.p(k[0]).trim());
		}
		return true;
	}

	/** userId, receiveName, phoneNum, addressDetail, postCode, province, city, isdefault → address_id. */
	static Object saveAddress(Req req) {
		if (db().user(req.p("userId")) == null) return fail("用户不存在");
		JSONObject a = new JSONObject(true);
		a.put("address_id", db().nextId("addresses", "address_id"));
		a.put("customer_id", req.p("userId"));
		if (!fill(a, req) || s(a.get("receive_name")).isEmpty() || s(a.get("phone_num")).isEmpty()
				|| s(a.get("address_detail")).isEmpty()) {
			return fail("收货人、电话和地址必填");
		}
		a.put("createtime", Store.now());
		a.put("isdefault", "0");
		boolean first = db().findAll("addresses", "customer_id", req.p("userId")).isEmpty();
		db().insert("addresses", a);
		if (first || "1".equals(req.p("isdefault"))) makeDefault(a);
		return ok("msg", "保存成功", "address_id", s(a.get("address_id")), "isdefault", s(a.get("isdefault")));
	}

	/** userId, addressId and: isdelete=1 (delete), or the edited fields, or isdefault=1 alone. */
	static Object updateAddress(Req req) {
		JSONObject a = address(req);
		if (a == null) return fail("地址不存在");
		if ("1".equals(req.p("isdelete"))) {
			db().remove("addresses", a);
			JSONObject u = db().user(req.p("userId"));
			if ("1".equals(s(a.get("isdefault"))) && u != null) u.put("address_detail", "");
			return ok("msg", "删除成功", "address_id", s(a.get("address_id")));
		}
		if (!fill(a, req)) return fail("收货人、电话和地址必填");
		if ("1".equals(req.p("isdefault")) || "1".equals(s(a.get("isdefault")))) makeDefault(a);
		return ok("msg", "保存成功", "address_id", s(a.get("address_id")), "isdefault", s(a.get("isdefault")));
	}

	/** userId → friendList with each friend's profile and newest task. */
	static Object getMyFriends(Req req) {
		JSONArray out = new JSONArray();
		for (JSONObject f : db().findAll("friends", "userid", req.p("userId"))) {
			JSONObject u = db().user(s(f.get("friend_userid")));
			if (u == null) continue;
			List<JSONObject> tasks = db().where("tasks", t -> s(t.get("customer_id")).equals(s(f.get("friend_userid")))
					&& num(t.get("task_status")) != 7);
			tasks.sort(Comparator.comparing((JSONObject t) -> s(t.get("createtime"))).reversed());
			JSONObject o = strings(f, "friend_id", "friend_status", "friend_userid", "relationship", "userid",
					"remark_name");
			o.putAll(strings(u, "customer_name", "head_photo_url", "school_name", "city", "province", "sex"));
			o.put("newest_task_detail", tasks.isEmpty() ? "" : s(tasks.get(0).get("task_detail")));
			out.add(o);
		}
		return ok("friendList", out);
	}

	/** friendId, userId, remarkName (empty clears it). */
	static Object setRemarkName(Req req) {
		JSONObject f = db().find("friends", "friend_id", req.p("friendId"));
		if (f == null || !req.p("userId").equals(s(f.get("userid")))) return fail("好友不存在");
		f.put("remark_name", req.p("remarkName").trim());
		return ok("msg", "保存成功");
	}

	/** The SMS code issued to the user and still valid, or null. */
	public static String smsCode(String userId) {
		synchronized (Store.get()) {
			JSONObject c = db().find("smsCodes", "customer_id", userId);
			return c == null || System.currentTimeMillis() > c.getLongValue("expires") ? null : s(c.get("code"));
		}
	}

	/** userId, phoneNum (the user's own): a new 6-digit code for applyGetCash. */
	static Object getSmsCode(Req req) {
		JSONObject u = db().user(req.p("userId"));
		if (u == null) return fail("用户不存在");
		if (!req.p("phoneNum").equals(s(u.get("phone_num")))) return fail("手机号码与账号绑定的号码不一致");
		for (JSONObject c : db().findAll("smsCodes", "customer_id", req.p("userId"))) db().remove("smsCodes", c);
		JSONObject c = new JSONObject(true);
		c.put("customer_id", req.p("userId"));
		c.put("phone_num", req.p("phoneNum"));
		c.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
		c.put("expires", System.currentTimeMillis() + SMS_MS);
		db().insert("smsCodes", c);
		StubServer.log("SMS code for user " + req.p("userId") + " (" + req.p("phoneNum") + "): " + c.get("code"));
		return ok("msg", "验证码已发送");
	}

	/** userId, alipayAccount, trueName, smsCode, getCashGoldCount: checks the code and usable gold, then pays out. */
	static Object applyGetCash(Req req) {
		JSONObject u = db().user(req.p("userId"));
		if (u == null) return fail("用户不存在");
		if (req.p("alipayAccount").trim().isEmpty() || req.p("trueName").trim().isEmpty()) {
			return fail("请填写支付宝账号和真实姓名");
		}
		String code = smsCode(req.p("userId"));
		if (code == null) return fail("请先获取验证码");
		if (!code.equals(req.p("smsCode").trim())) return fail("验证码错误");
		int gold = req.p("getCashGoldCount").trim().matches("\\d{1,9}") ? num(req.p("getCashGoldCount")) : 0;
		if (gold <= 0) return fail("请填写提现金币数");
		int usable = num(u.get("total_gold")) - TaskApi.frozen(req.p("userId"), true);
		if (gold > usable) return fail("可用金币不足，最多可提现" + Math.max(0, usable) + "金币");
		u.put("total_gold", num(u.get("total_gold")) - gold);
		for (JSONObject c : db().findAll("smsCodes", "customer_id", req.p("userId"))) db().remove("smsCodes", c);
		JSONObject w = new JSONObject(true);
		w.put("cash_id", db().nextId("cashApplications", "cash_id"));
		w.put("customer_id", req.p("userId"));
		w.put("alipay_account", req.p("alipayAccount").trim());
		w.put("true_name", req.p("trueName").trim());
		w.put("gold_count", gold);
		w.put("cash", SkillApi.fmt1(gold / 10.0));
		w.put("createtime", Store.now());
		db().insert("cashApplications", w);
		return ok("msg", "申请成功，将在3个工作日内到账");
	}
}
