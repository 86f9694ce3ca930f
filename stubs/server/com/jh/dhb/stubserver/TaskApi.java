/*
 * Stand-in for the app's backend, which is not part of this project: the task area
 * (/mobile/taskmanage.ered, taskdatasync.ered, chattask.ered, and applyRight on wode.ered).
 * Task statuses: 1 open, 2 full and in progress, 4 every helper done (waiting for the reward),
 * 3 rewarded, 7 cancelled. Accept statuses: 5 in progress, 6 done, 8 given up, 9 rewarded.
 */
package com.jh.dhb.stubserver;

import static com.jh.dhb.stubserver.StubServer.fail;
import static com.jh.dhb.stubserver.StubServer.num;
import static com.jh.dhb.stubserver.StubServer.ok;
import static com.jh.dhb.stubserver.StubServer.s;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.stubserver.StubServer.Req;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskApi {

	static void register() {
		StubServer.register("publishTask", TaskApi::publishTask);
		StubServer.register("queryTaskDatas", TaskApi::queryTaskDatas);
		StubServer.register("queryMyTaskByIds", TaskApi::queryMyTaskByIds);
		StubServer.register("queryAcceptedTaskByIds", TaskApi::queryAcceptedTaskByIds);
		StubServer.register("syncAcceptTaskUser", TaskApi::syncAcceptTaskUser);
		StubServer.register("getAcceptTaskUser", TaskApi::getAcceptTaskUser);
		StubServer.register("acceptTask", TaskApi::acceptTask);
		StubServer.register("applyRight", TaskApi::applyRight);
		StubServer.register("giveUpTask", TaskApi::giveUpTask);
		StubServer.register("confirmTask", TaskApi::confirmTask);
		StubServer.register("rewardTask", TaskApi::rewardTask);
		StubServer.register("cancelTask", TaskApi::cancelTask);
		StubServer.register("getOfflineMessage", TaskApi::getOfflineMessage);
	}

	static Store db() {
		return Store.get();
	}

	static JSONObject task(String id) {
		return db().find("tasks", "task_id", id);
	}

	/** The task's accept rows, oldest first. */
	static List<JSONObject> accepts(String taskId) {
		return db().findAll("accepts", "task_id", taskId);
	}

	static boolean active(JSONObject accept) {
		int st = num(accept.get("accept_status"));
		return st == 5 || st == 6;
	}

	static JSONObject acceptOf(String taskId, String userId) {
		for (JSONObject a : accepts(taskId)) {
			if (s(a.get("accept_userid")).equals(userId)) return a;
		}
		return null;
	}

	/** Who gets a task's group messages: the publisher and every helper who has not given up. */
	public static List<String> groupMembers(String taskId) {
		List<String> out = new ArrayList<>();
		JSONObject t = task(taskId);
		if (t == null) return out;
		out.add(s(t.get("customer_id")));
		for (JSONObject a : accepts(taskId)) {
			String u = s(a.get("accept_userid"));
			if (num(a.get("accept_status")) != 8 && !out.contains(u)) out.add(u);
		}
		return out;
	}

	/** Gold (or points) held back for the user's own unfinished tasks. */
	public static int frozen(String userId, boolean gold) {
		int sum = 0;
		for (JSONObject t : db().findAll("tasks", "customer_id", userId)) {
			int st = num(t.get("task_status"));
			if (st == 3 || st == 7 || num(t.get("offer_type")) != (gold ? 1 : 2)) continue;
			sum += num(t.get(gold ? "offer_goldcoin_count" : "offer_points_count"))
					* num(t.get("total_number_of_task"));
		}
		return sum;
	}

	/** After a change of helpers: 1 while places are open, else 4 when every helper is done, else 2. */
	static void recompute(JSONObject t) {
		int st = num(t.get("task_status"));
		if (st == 3 || st == 7) return;
		boolean allDone = true, any = false;
		for (JSONObject a : accepts(s(t.get("task_id")))) {
			if (!active(a)) continue;
			any = true;
			allDone &= num(a.get("accept_status")) == 6;
		}
		t.put("task_status", num(t.get("number_of_task")) > 0 ? 1 : (any && allDone ? 4 : 2));
	}

	// ---- JSON shapes ----

	/** A task as JsonHelper.getTaskListByJson reads it; distance in km from (lat, lng) if given. */
	static JSONObject taskJson(JSONObject t, Double lat, Double lng) {
		JSONObject u = db().user(s(t.get("customer_id")));
		JSONObject o = new JSONObject(true);
		o.put("task_id", s(t.get("task_id")));
		o.put("customer_id", s(t.get("customer_id")));
		o.put("customer_name", u == null ? "" : s(u.get("customer_name")));
		o.put("account", u == null ? "" : s(u.get("account")));
		o.put("head_photo_url", u == null ? "" : s(u.get("head_photo_url")));
		for (String k : new String[] {"task_type", "task_detail", "task_address", "latitude", "longitude",
				"number_of_task", "total_number_of_task", "offer_type", "offer_goldcoin_count",
				"offer_points_count", "createtime", "start_time", "end_time", "phone_num", "true_name",
				"county_name", "task_status"}) {
			o.put(k, s(t.get(k)));
		}
		o.put("start_time_week", week(s(t.get("start_time"))));
		o.put("end_time_week", week(s(t.get("end_time"))));
		Double d = distance(t, lat, lng);
		o.put("distance", d == null ? "" : String.format(Locale.US, "%.2f", d));
		JSONArray imgs = t.getJSONArray("imageList");
		o.put("imageList", imgs == null ? new JSONArray() : imgs);
		return o;
	}

	/** An accept row as JsonHelper.getAcceptTaskInfoByJson and getCustomerInfoByJson read it. */
	static JSONObject acceptJson(JSONObject a) {
		JSONObject u = db().user(s(a.get("accept_userid")));
		JSONObject o = u == null ? new JSONObject(true) : Store.customer(u);
		o.put("customer_id", s(a.get("accept_userid")));
		o.put("accept_id", s(a.get("accept_id")));
		o.put("accept_time", s(a.get("accept_time")));
		o.put("accept_userid", s(a.get("accept_userid")));
		o.put("finish_time", s(a.get("finish_time")));
		o.put("leave_msg", s(a.get("leave_msg")));
		o.put("phone_num", u == null ? "" : s(u.get("phone_num")));
		o.put("task_id", s(a.get("task_id")));
		o.put("task_status", s(a.get("accept_status")));
		o.put("accept_status", s(a.get("accept_status")));
		for (String k : new String[] {"customer_name", "head_photo_url", "sex", "province", "city"}) {
			if (!o.containsKey(k)) o.put(k, "");
		}
		return o;
	}

	/** "03月01日 周六 12:00" for a stored time, the text itself when it is not a date, "" for "". */
	static String week(String time) {
		if (time.isEmpty()) return "";
		for (String p : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy年MM月dd日 HH:mm"}) {
			try {
				Date d = new SimpleDateFormat(p).parse(time);
				return new SimpleDateFormat("MM月dd日 EEE HH:mm", Locale.CHINA).format(d);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return time;
	}

	static Double distance(JSONObject t, Double lat, Double lng) {
		Double la = dbl(t.get("latitude")), lo = dbl(t.get("longitude"));
		if (lat == null || lng == null || la == null || lo == null) return null;
		double r = Math.PI / 180, dLat = (la - lat) * r, dLng = (lo - lng) * r;
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat * r) * Math.cos(la * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	static Double dbl(Object o) {
		try {
			return Double.valueOf(s(o).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Compares ids numerically when both are digits, else as text. */
	static int compareIds(String a, String b) {
		if (a.matches("\\d+") && b.matches("\\d+")) return new BigInteger(a).compareTo(new BigInteger(b));
		return a.compareTo(b);
	}

	// ---- handlers ----

	/** Query account, jsonString (the task as PublishTaskAct builds it), multipart file1..N. */
	static Object publishTask(Req req) {
		JSONObject u = db().userByAccount(req.p("account"));
		if (u == null) return fail("用户不存在");
		JSONObject in = JSON.parseObject(req.p("jsonString"));
		if (in == null) return fail("任务内容为空");
		String taskId = s(in.get("task_id"));
		if (taskId.isEmpty()) taskId = db().sequence();
		if (task(taskId) != null) return fail("任务已存在");
		String userId = s(u.get("customer_id"));
		int type = num(in.get("task_type"));
		if (type == 2 && !"1".equals(s(u.get("green_card")))) return fail("applyGreenCard");
		int offerType = num(in.get("offer_type"));
		int gold = offerType == 1 ? num(in.get("offer_goldcoin_count")) : 0;
		int points = offerType == 2 ? num(in.get("offer_points_count")) : 0;
		int people = Math.max(1, num(in.get("number_of_task")));
		if (gold * people > num(u.get("total_gold")) - frozen(userId, true)) return fail("金币不足，请先充值");
		if (points * people > num(u.get("total_points")) - frozen(userId, false)) return fail("积分不足");
		JSONObject t = new JSONObject(true);
		t.put("task_id", taskId);
		t.put("customer_id", userId);
		t.put("task_type", type);
		t.put("task_detail", s(in.get("task_detail")));
		t.put("task_address", s(in.get("task_address")));
		t.put("latitude", s(in.get("latitude")));
		t.put("longitude", s(in.get("longitude")));
		t.put("number_of_task", people);
		t.put("total_number_of_task", people);
		t.put("offer_type", offerType);
		t.put("offer_goldcoin_count", gold);
		t.put("offer_points_count", points);
		t.put("createtime", in.containsKey("createtime") ? s(in.get("createtime")) : Store.now());
		t.put("start_time", s(in.get("start_time")));
		t.put("end_time", s(in.get("end_time")));
		t.put("phone_num", s(in.get("phone_num")));
		t.put("true_name", s(in.get("true_name")));
		t.put("county_name", s(in.get("county_name")));
		t.put("task_status", 1);
		JSONArray imgs = new JSONArray();
		List<String[]> files = new ArrayList<>(req.files);
		files.sort(Comparator.comparing((String[] f) -> f[0].length()).thenComparing(f -> f[0]));
		for (String[] f : files) {
			JSONObject img = new JSONObject(true);
			img.put("fileid", db().sequence());
			img.put("fileurl", f[1]);
			img.put("thumurl", f[1]);
			img.put("task_id", taskId);
			imgs.add(img);
		}
		t.put("imageList", imgs);
		db().insert("tasks", t);
		return ok("msg", "发布成功", "imageList", imgs);
	}

	/**
	 * Open tasks of others around (latitude, longitude), or a friend's tasks (friendUserId);
	 * filters task_type ("1" also covers 15, 寄快递), offer_type, distance (km); orderBy
	 * "task_id desc" (newest), "offer_count desc" (highest reward), "distance…" (nearest);
	 * paged by offset/pageSize.
	 */
	static Object queryTaskDatas(Req req) {
		Double lat = req.d("latitude"), lng = req.d("longitude");
		String friend = req.p("friendUserId");
		JSONObject me = db().userByAccount(req.p("account"));
		String myId = me == null ? "" : s(me.get("customer_id"));
		String type = req.p("task_type"), offer = req.p("offer_type");
		Double maxKm = req.d("distance");
		List<JSONObject> rows = db().where("tasks", t -> {
			if (!friend.isEmpty()) {
				return friend.equals(s(t.get("customer_id"))) && num(t.get("task_status")) != 7;
			}
			if (num(t.get("task_status")) != 1 || num(t.get("number_of_task")) <= 0) return false;
			if (s(t.get("customer_id")).equals(myId)) return false;
			int tt = num(t.get("task_type"));
			if (!type.isEmpty() && !"0".equals(type)
					&& !(String.valueOf(tt).equals(type) || ("1".equals(type) && tt == 15))) return false;
			if (!offer.isEmpty() && !offer.equals(s(t.get("offer_type")))) return false;
			Double d = distance(t, lat, lng);
			return maxKm == null || d == null || d <= maxKm;
		});
		String order = req.p("orderBy");
		Comparator<JSONObject> newest = Comparator
				.comparing((JSONObject t) -> s(t.get("createtime")))
				.thenComparing((a, b) -> compareIds(s(a.get("task_id")), s(b.get("task_id")))).reversed();
		Comparator<JSONObject> cmp = newest;
		if (order.startsWith("offer_count")) {
			cmp = Comparator.comparingInt((JSONObject t) -> num(t.get("offer_goldcoin_count"))
					+ num(t.get("offer_points_count"))).reversed().thenComparing(newest);
		} else if (order.startsWith("distance") && lat != null && lng != null) {
			cmp = Comparator.comparingDouble((JSONObject t) -> {
				Double d = distance(t, lat, lng);
				return d == null ? Double.MAX_VALUE : d;
			}).thenComparing(newest);
		}
		rows.sort(cmp);
		JSONArray out = new JSONArray();
		for (JSONObject t : StubServer.page(rows, req, 20)) out.add(taskJson(t, lat, lng));
		return ok("ROOT", out);
	}

	/** The publisher's sync: taskIds (comma-joined) → counts and status of each. */
	static Object queryMyTaskByIds(Req req) {
		JSONArray out = new JSONArray();
		for (String id : req.p("taskIds").split(",")) {
			JSONObject t = task(id.trim());
			if (t == null) continue;
			JSONObject o = new JSONObject(true);
			o.put("task_id", s(t.get("task_id")));
			o.put("number_of_task", num(t.get("number_of_task")));
			o.put("task_status", num(t.get("task_status")));
			o.put("total_number_of_task", num(t.get("total_number_of_task")));
			out.add(o);
		}
		return ok("taskList", out);
	}

	/** The helper's sync: taskIds, accept_userid → counts and the helper's own accept status. */
	static Object queryAcceptedTaskByIds(Req req) {
		JSONArray out = new JSONArray();
		for (String id : req.p("taskIds").split(",")) {
			JSONObject t = task(id.trim());
			JSONObject a = t == null ? null : acceptOf(id.trim(), req.p("accept_userid"));
			if (a == null) continue;
			JSONObject o = new JSONObject(true);
			o.put("task_id", s(t.get("task_id")));
			o.put("number_of_task", num(t.get("number_of_task")));
			o.put("task_status", num(a.get("accept_status")));
			o.put("total_number_of_task", num(t.get("total_number_of_task")));
			out.add(o);
		}
		return ok("taskList", out);
	}

	/** Every accept row of the task (given-up ones too, so their new status reaches the app). */
	static Object syncAcceptTaskUser(Req req) {
		if (task(req.p("taskId")) == null) return fail("任务不存在");
		JSONArray out = new JSONArray();
		for (JSONObject a : accepts(req.p("taskId"))) out.add(acceptJson(a));
		return ok("acceptTaskUserList", out);
	}

	/** The task's state, its current helpers, my accept status (userId) and the publisher. */
	static Object getAcceptTaskUser(Req req) {
		JSONObject t = task(req.p("taskId"));
		if (t == null) return fail("任务不存在");
		JSONArray out = new JSONArray();
		for (JSONObject a : accepts(req.p("taskId"))) {
			if (num(a.get("accept_status")) != 8) out.add(acceptJson(a));
		}
		JSONObject mine = acceptOf(req.p("taskId"), req.p("userId"));
		JSONObject pub = db().user(s(t.get("customer_id")));
		return ok("f_task_status", num(t.get("task_status")),
				"f_number_of_task", num(t.get("number_of_task")),
				"my_accept_status", mine == null ? 0 : num(mine.get("accept_status")),
				"acceptTaskUserList", out,
				"publishTaskUser", pub == null ? new JSONObject() : Store.customer(pub));
	}

	/** taskId, account, acceptTime, taskType → success, msg, now_acceptuser_count, number_of_task. */
	static Object acceptTask(Req req) {
		JSONObject t = task(req.p("taskId"));
		if (t == null) return acceptAnswer(false, "任务不存在", null);
		JSONObject u = db().userByAccount(req.p("account"));
		String userId = u == null ? "" : s(u.get("customer_id"));
		JSONObject a = acceptOf(req.p("taskId"), userId);
		int st = num(t.get("task_status")), type = num(t.get("task_type"));
		String msg = null;
		if (u == null) {
			msg = "用户不存在";
		} else if (s(t.get("customer_id")).equals(userId)) {
			msg = "不能接受自己发布的任务";
		} else if (st == 7 || st == 3) {
			msg = st == 7 ? "任务已取消" : "任务已结束";
		} else if (a != null && active(a)) {
			msg = "你已经接受了这个任务";
		} else if (num(t.get("number_of_task")) <= 0 || st != 1) {
			msg = "任务人数已满";
		} else if ((type == 1 || type == 15) && !"1".equals(s(u.get("is_abpp")))) {
			msg = "applyAbpp";
		}
		if (msg != null) return acceptAnswer(false, msg, t);
		if (a == null) {
			a = new JSONObject(true);
			a.put("accept_id", db().nextId("accepts", "accept_id"));
			a.put("task_id", s(t.get("task_id")));
			a.put("accept_userid", userId);
			a.put("leave_msg", "");
			db().insert("accepts", a);
		}
		a.put("accept_time", req.p("acceptTime").isEmpty() ? Store.now() : req.p("acceptTime"));
		a.put("finish_time", "");
		a.put("accept_status", 5);
		t.put("number_of_task", num(t.get("number_of_task")) - 1);
		recompute(t);
		return acceptAnswer(true, "接单成功", t);
	}

	private static JSONObject acceptAnswer(boolean success, String msg, JSONObject t) {
		int now = 0;
		if (t != null) {
			for (JSONObject a : accepts(s(t.get("task_id")))) if (active(a)) now++;
		}
		JSONObject o = success ? ok("msg", msg) : fail(msg);
		o.put("now_acceptuser_count", String.valueOf(now));
		o.put("number_of_task", t == null ? 0 : num(t.get("number_of_task")));
		return o;
	}

	/** userId, phoneNum, applyType ("applyAbpp" or "applyGreenCard"): records the application. */
	static Object applyRight(Req req) {
		JSONObject u = db().user(req.p("userId"));
		if (u == null) return fail("用户不存在");
		String type = req.p("applyType");
		boolean abpp = "applyAbpp".equals(type);
		if (!abpp && !"applyGreenCard".equals(type)) return fail("未知的申请类型");
		if ("1".equals(s(u.get(abpp ? "is_abpp" : "green_card")))) {
			return fail(abpp ? "你已经是阿邦跑跑了" : "你已经有绿卡了");
		}
		for (JSONObject ap : db().findAll("applications", "customer_id", req.p("userId"))) {
			if (type.equals(s(ap.get("apply_type")))) return fail("已经申请过了，请耐心等待审核");
		}
		JSONObject ap = new JSONObject(true);
		ap.put("apply_id", db().nextId("applications", "apply_id"));
		ap.put("customer_id", req.p("userId"));
		ap.put("phone_num", req.p("phoneNum").isEmpty() ? s(u.get("phone_num")) : req.p("phoneNum"));
		ap.put("apply_type", type);
		ap.put("createtime", Store.now());
		ap.put("status", "0");
		db().insert("applications", ap);
		if (abpp) u.put("has_applyed", num(u.get("has_applyed")) + 1);
		return ok("msg", "申请已提交，审核将在24小时内完成");
	}

	/** taskId, userId: a helper in progress gives up; the place opens again. */
	static Object giveUpTask(Req req) {
		JSONObject t = task(req.p("taskId"));
		JSONObject a = t == null ? null : acceptOf(req.p("taskId"), req.p("userId"));
		if (a == null || num(a.get("accept_status")) != 5) return fail("进行中的任务才能放弃");
		a.put("accept_status", 8);
		a.put("finish_time", Store.now());
		t.put("number_of_task", Math.min(num(t.get("total_number_of_task")), num(t.get("number_of_task")) + 1));
		recompute(t);
		return ok("msg", "已放弃");
	}

	/** taskId, userId: a helper in progress reports the task done. */
	static Object confirmTask(Req req) {
		JSONObject t = task(req.p("taskId"));
		JSONObject a = t == null ? null : acceptOf(req.p("taskId"), req.p("userId"));
		if (a == null || num(a.get("accept_status")) != 5) return fail("进行中的任务才能确认");
		a.put("accept_status", 6);
		a.put("finish_time", Store.now());
		recompute(t);
		return ok("msg", "已确认完成");
	}

	/** taskId, userId (the publisher): pays each current helper the offer and closes the task. */
	static Object rewardTask(Req req) {
		JSONObject t = task(req.p("taskId"));
		if (t == null) return fail("任务不存在");
		if (!s(t.get("customer_id")).equals(req.p("userId"))) return fail("只有发布人才能打赏");
		int st = num(t.get("task_status"));
		if (st == 3) return fail("任务已经打赏过了");
		if (st == 7) return fail("任务已取消");
		List<JSONObject> helpers = new ArrayList<>();
		for (JSONObject a : accepts(req.p("taskId"))) if (active(a)) helpers.add(a);
		if (helpers.isEmpty()) return fail("还没有人接单");
		boolean gold = num(t.get("offer_type")) == 1;
		String key = gold ? "total_gold" : "total_points";
		int each = num(t.get(gold ? "offer_goldcoin_count" : "offer_points_count"));
		JSONObject pub = db().user(req.p("userId"));
		if (num(t.get("offer_type")) != 0 && num(pub.get(key)) < each * helpers.size()) {
			return fail(gold ? "金币不足" : "积分不足");
		}
		for (JSONObject a : helpers) {
			JSONObject h = db().user(s(a.get("accept_userid")));
			if (num(t.get("offer_type")) != 0 && h != null) {
				h.put(key, num(h.get(key)) + each);
				pub.put(key, num(pub.get(key)) - each);
				if (gold && each > 0) StubServer.pushAssets(s(h.get("customer_id")));
			}
			a.put("accept_status", 9);
			if (s(a.get("finish_time")).isEmpty()) a.put("finish_time", Store.now());
		}
		t.put("task_status", 3);
		return ok("msg", "打赏成功");
	}

	/** taskId, account (the publisher): cancels a task nobody is working on. */
	static Object cancelTask(Req req) {
		JSONObject t = task(req.p("taskId"));
		JSONObject u = db().userByAccount(req.p("account"));
		if (t == null) return fail("任务不存在");
		if (u == null || !s(u.get("customer_id")).equals(s(t.get("customer_id")))) return fail("只有发布人才能取消任务");
		int st = num(t.get("task_status"));
		if (st == 7) return fail("任务已经取消了");
		if (st == 3) return fail("任务已经完成了");
		for (JSONObject a : accepts(req.p("taskId"))) {
			if (active(a)) return fail("已经有人接单，不能取消");
		}
		t.put("task_status", 7);
		return ok("msg", "取消成功");
	}

	/** taskId, maxMessageId: the task chat's messages newer than maxMessageId, oldest first. */
	static Object getOfflineMessage(Req req) {
		String max = req.p("maxMessageId");
		List<JSONObject> rows = db().where("taskMessages", m -> s(m.get("task_id")).equals(req.p("taskId"))
				&& (max.isEmpty() || "null".equals(max) || compareIds(s(m.get("message_id")), max) > 0));
		rows.sort((a, b) -> compareIds(s(a.get("message_id")), s(b.get("message_id"))));
		JSONArray out = new JSONArray();
		for (JSONObject m : rows) {
			JSONObject u = db().user(s(m.get("from_userid")));
			JSONObject o = new JSONObject(true);
			o.put("message_id", s(m.get("message_id")));
			o.put("task_id", s(m.get("task_id")));
			o.put("from_userid", s(m.get("from_userid")));
			o.put("from_user_name", u == null ? s(m.get("from_user_name")) : s(u.get("customer_name")));
			o.put("head_photo_url", u == null ? "" : s(u.get("head_photo_url")));
			o.put("message", s(m.get("message")));
			o.put("createtime", s(m.get("createtime")));
			out.add(o);
		}
		return ok("offlineMsgList", out);
	}

	/** Keeps a task chat message (from the task socket) for getOfflineMessage. */
	public static void saveTaskMessage(String messageId, String taskId, String fromUserId, String message,
			String createtime) {
		if (!db().findAll("taskMessages", "message_id", messageId).isEmpty()) return;
		JSONObject m = new JSONObject(true);
		m.put("message_id", messageId);
		m.put("task_id", taskId);
		m.put("from_userid", fromUserId);
		m.put("message", message);
		m.put("createtime", createtime == null || createtime.isEmpty() ? Store.now() : createtime);
		db().insert("taskMessages", m);
	}
}
