/*
 * Stand-in for the app's backend, which is not part of this project: the 帮帮侠 (helper) area.
 * Skills on /mobile/bbxskill.ered; nearby helpers, labels and grades on /mobile/nearby.ered; the
 * helper state and application on /mobile/wode.ered (getIsAbpp, applyBbxV2, getBbxLabel).
 * An application (also those of TaskApi.applyRight) stays under review for dhb.audit.seconds
 * (default 60) and is then passed; approveAll() passes every pending one at once.
 * Grades are on the app's 5-star scale; receiveGoods sends stars doubled (0–10).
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class SkillApi {

	/** The columns of a skill as BbxSkillEntity names them. */
	static final String[] SKILL_KEYS = {"skillid", "skilltitle", "skilldetail", "skillprice", "skilltype",
			"skilltypedesc", "imageurl1", "imageurl2", "imageurl3", "timageurl1", "timageurl2", "timageurl3",
			"isprof", "pricetype", "createtime", "createuserid", "customerid", "skillpricesuffix", "needpost",
			"zancount", "salescount", "visitcount"};
	static final long AUDIT_MS = Long.getLong("dhb.audit.seconds", 60) * 1000;

	static void register() {
		reg("recommendSkillDatas", SkillApi::recommendSkillDatas);
		reg("findSkillDatas", SkillApi::findSkillDatas);
		reg("querySkillDatas", SkillApi::querySkillDatas);
		reg("getMySkillDatas", SkillApi::getMySkillDatas);
		reg("visitBbxSkill", SkillApi::visitBbxSkill);
		reg("doZan", SkillApi::doZan);
		reg("saveSkill", req -> saveSkill(req, false));
		reg("updateSkill", req -> saveSkill(req, true));
		reg("deleteSkill", SkillApi::deleteSkill);
		reg("getBbx", SkillApi::getBbx);
		reg("getBbxGrade", req -> {
			JSONObject u = db().user(req.p("customerid"));
			JSONObject g = new JSONObject(true);
			g.put("bbxgrade", u == null ? "0" : grade(u));
			return u == null ? fail("用户不存在") : ok("bbxGrade", g);
		});
		reg("nearby/getBbxLabel", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject l : db().all("labels")) {
				out.add(strings(l, "label_id", "label_name", "label_class", "label_class_desc"));
			}
			return ok("bbxLabelList", out);
		});
		reg("wode/getBbxLabel", req -> {
			JSONObject u = db().user(req.p("userId"));
			return u == null ? fail("用户不存在") : ok("bbx_label_desc", labels(u));
		});
		reg("getIsAbpp", SkillApi::getIsAbpp);
		reg("applyBbxV2", SkillApi::applyBbxV2);
	}

	/** Registers a handler that first passes the applications whose review time is over. */
	static void reg(String key, StubServer.Api api) {
		StubServer.register(key, req -> {
			review(false);
			return api.handle(req);
		});
	}

	static Store db() {
		return Store.get();
	}

	// ---- shared helpers (also used by OrderApi and WodeApi) ----

	/** A new object holding the given keys of a row, each as text. */
	static JSONObject strings(JSONObject row, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) o.put(k, row == null ? "" : s(row.get(k)));
		return o;
	}

	/** The uploaded files in part order (file1, file2 …). */
	static List<String[]> files(Req req) {
		List<String[]> f = new ArrayList<>(req.files);
		f.sort(Comparator.comparing((String[] a) -> a[0].length()).thenComparing(a -> a[0]));
		return f;
	}

	/** The stored path of the uploaded file part name, "" when none was sent. */
	static String file(Req req, String name) {
		for (String[] f : req.files) if (f[0].equals(name)) return f[1];
		return "";
	}

	/** Puts imageurl1..3 and timageurl1..3 (the same stored files) from the uploads into row. */
	static void putImages(JSONObject row, Req req) {
		List<String[]> f = files(req);
		for (int i = 1; i <= 3; i++) {
			String url = i <= f.size() ? f.get(i - 1)[1] : "";
			row.put("imageurl" + i, url);
			row.put("timageurl" + i, url);
		}
	}

	static double dbl0(Object o) {
		Double d = TaskApi.dbl(o);
		return d == null ? 0 : d;
	}

	static String fmt1(double d) {
		return String.format(Locale.US, "%.1f", d);
	}

	/** Adds delta to an integer column kept as text. */
	static void add(JSONObject row, String key, int delta) {
		row.put(key, String.valueOf(num(row.get(key)) + delta));
	}

	/** A skill that has not been deleted. */
	static JSONObject skill(String id) {
		JSONObject sk = db().find("skills", "skillid", id);
		return sk == null || "1".equals(s(sk.get("isdelete"))) ? null : sk;
	}

	/** The user's skills, newest first. */
	static List<JSONObject> skillsOf(String userId) {
		List<JSONObject> l = db().where("skills", sk -> userId.equals(s(sk.get("customerid")))
				&& !"1".equals(s(sk.get("isdelete"))));
		l.sort((a, b) -> TaskApi.compareIds(s(b.get("skillid")), s(a.get("skillid"))));
		return l;
	}

	static boolean isAbpp(JSONObject u) {
		return u != null && "1".equals(s(u.get("is_abpp")));
	}

	/** A skill as BbxSkillEntity reads it, with its owner and viewer's like ("1"/"0"). */
	static JSONObject skillJson(JSONObject sk, String viewer) {
		JSONObject o = strings(sk, SKILL_KEYS);
		JSONObject u = db().user(s(sk.get("customerid")));
		o.put("customername", u == null ? "" : s(u.get("customer_name")));
		o.put("headphotourl", u == null ? "" : s(u.get("head_photo_url")));
		o.put("sex", u == null ? "" : s(u.get("sex")));
		o.put("zanstatus", zan(s(sk.get("skillid")), viewer) == null ? "0" : "1");
		return o;
	}

	static JSONArray skillArray(List<JSONObject> skills, String viewer) {
		JSONArray out = new JSONArray();
		for (JSONObject sk : skills) out.add(skillJson(sk, viewer));
		return out;
	}

	static JSONObject zan(String skillId, String userId) {
		for (JSONObject z : db().findAll("zans", "objectid", skillId)) {
			if (s(z.get("zcustomerid")).equals(userId)) return z;
		}
		return null;
	}

	static int sum(List<JSONObject> rows, String key) {
		int n = 0;
		for (JSONObject r : rows) n += num(r.get(key));
		return n;
	}

	/** The helper's grade (0–5) as text. */
	static String grade(JSONObject u) {
		String g = s(u.get("bbxgrade"));
		return TaskApi.dbl(g) == null ? "0" : g;
	}

	/** A rating (stars 0–5) folds into the helper's grade, counting the seeded grade as one. */
	static void rate(JSONObject u, double stars) {
		double g = dbl0(grade(u));
		int n = u.containsKey("gradecount") ? num(u.get("gradecount")) : (g > 0 ? 1 : 0);
		u.put("bbxgrade", fmt1((g * n + stars) / (n + 1)));
		u.put("gradecount", n + 1);
	}

	/** The user's labels: the stored ones, else the kinds of their skills. */
	static String labels(JSONObject u) {
		if (!s(u.get("labelnames")).isEmpty()) return s(u.get("labelnames"));
		LinkedHashSet<String> set = new LinkedHashSet<>();
		for (JSONObject sk : skillsOf(s(u.get("customer_id")))) {
			if (!s(sk.get("skilltypedesc")).isEmpty()) set.add(s(sk.get("skilltypedesc")));
		}
		return String.join(",", set);
	}

	/** A helper as NearByCustomerInfo reads it; distance in km from (lat, lng) when known. */
	static JSONObject helperJson(JSONObject u, Double lat, Double lng) {
		String id = s(u.get("customer_id"));
		List<JSONObject> skills = skillsOf(id);
		JSONObject o = new JSONObject(true);
		o.put("customerid", id);
		o.put("customername", s(u.get("customer_name")));
		o.put("enable", 1);
		o.put("headphotourl", s(u.get("head_photo_url")));
		o.put("fileid", "");
		o.put("isabpp", s(u.get("is_abpp")));
		o.put("sex", s(u.get("sex")));
		o.put("province", s(u.get("province")));
		o.put("city", s(u.get("city")));
		o.put("schoolname", s(u.get("school_name")));
		o.put("signature", s(u.get("signature")));
		Double d = TaskApi.distance(u, lat, lng);
		o.put("distance", d == null ? "" : String.format(Locale.US, "%.2f", d));
		o.put("labelnames", labels(u));
		o.put("bbxgrade", grade(u));
		o.put("salescount", String.valueOf(sum(skills, "salescount")));
		o.put("skillcount", String.valueOf(skills.size()));
		o.put("zancount", String.valueOf(sum(skills, "zancount")));
		o.put("skillList", skillArray(skills, ""));
		return o;
	}

	// ---- review of applications ----

	/** Passes the pending applications whose review time is over (all of them when now). */
	static void review(boolean now) {
		long t = System.currentTimeMillis();
		for (JSONObject ap : db().where("applications", a -> "0".equals(s(a.get("status"))))) {
			long made;
			try {
				made = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(ap.get("createtime"))).getTime();
			} catch (ParseException e) {
				made = 0;
			}
			if (!now && t - made < AUDIT_MS) continue;
			ap.put("status", "1");
			JSONObject u = db().user(s(ap.get("customer_id")));
			if (u != null) u.put("applyGreenCard".equals(s(ap.get("apply_type"))) ? "green_card" : "is_abpp", "1");
		}
	}

	/** Passes every pending application now (for the start and the tests). */
	public static void approveAll() {
		synchronized (Store.get()) {
			review(true);
		}
	}

	// ---- handlers ----

	/** Skills on public show: not deleted, and their owner is a helper. */
	static List<JSONObject> shown() {
		return db().where("skills", sk -> !"1".equals(s(sk.get("isdelete")))
				&& isAbpp(db().user(s(sk.get("customerid")))));
	}

	/** The best liked and sold skills for the home cards (pageSize, default 2). */
	static Object recommendSkillDatas(Req req) {
		List<JSONObject> l = shown();
		l.sort(Comparator.comparingInt((JSONObject sk) -> num(sk.get("salescount")) + num(sk.get("zancount")))
				.reversed().thenComparing((a, b) -> TaskApi.compareIds(s(b.get("skillid")), s(a.get("skillid")))));
		return ok("skillList", skillArray(StubServer.page(l, req, 2), ""));
	}

	/**
	 * Public skills, filtered by needpost, skilltype, customerid (when given), sorted by orderby
	 * ("field [desc]", comma-separated; numeric text compares as numbers; "+0" is ignored),
	 * paged by offset/pageSize.
	 */
	static Object findSkillDatas(Req req) {
		List<JSONObject> l = shown();
		for (String k : new String[] {"needpost", "skilltype", "customerid"}) {
			if (!req.p(k).isEmpty()) l.removeIf(sk -> !req.p(k).equals(s(sk.get(k))));
		}
		Comparator<JSONObject> cmp = null;
		for (String part : req.p("orderby").split(",")) {
			String[] w = part.trim().split("\\s+");
			String key = w[0].replace("+0", "");
			if (key.isEmpty()) continue;
			Comparator<JSONObject> c = (a, b) -> {
				Double x = TaskApi.dbl(a.get(key)), y = TaskApi.dbl(b.get(key));
				return x != null && y != null ? Double.compare(x, y) : s(a.get(key)).compareTo(s(b.get(key)));
			};
			if (w.length > 1 && "desc".equalsIgnoreCase(w[1])) c = c.reversed();
			cmp = cmp == null ? c : cmp.thenComparing(c);
		}
		if (cmp != null) l.sort(cmp);
		return ok("skillList", skillArray(StubServer.page(l, req, 20), ""));
	}

	/** customerid's skills with my likes (zcustomerid), and their helper data as userGrade. */
	static Object querySkillDatas(Req req) {
		JSONObject u = db().user(req.p("customerid"));
		if (u == null) return fail("用户不存在");
		return ok("skillList", skillArray(skillsOf(req.p("customerid")), req.p("zcustomerid")),
				"userGrade", helperJson(u, null, null));
	}

	/** My own skills (customerid) with their counts. */
	static Object getMySkillDatas(Req req) {
		return ok("skillList", skillArray(skillsOf(req.p("customerid")), req.p("customerid")));
	}

	/** skillid, customerid (the visitor): counts a visit by someone else; the skill's grade. */
	static Object visitBbxSkill(Req req) {
		JSONObject sk = skill(req.p("skillid"));
		if (sk == null) return fail("服务不存在");
		if (!req.p("customerid").equals(s(sk.get("customerid")))) add(sk, "visitcount", 1);
		List<JSONObject> evs = db().findAll("evaluations", "skillid", req.p("skillid"));
		JSONObject owner = db().user(s(sk.get("customerid")));
		double stars = 0;
		for (JSONObject e : evs) stars += dbl0(e.get("starslevel")) / 2;
		JSONObject lv = new JSONObject(true);
		lv.put("skillgrade", evs.isEmpty() ? (owner == null ? "0" : grade(owner)) : fmt1(stars / evs.size()));
		lv.put("salescount", s(sk.get("salescount")));
		lv.put("evacount", String.valueOf(evs.size()));
		return ok("skillLevel", lv);
	}

	/** objectid (skill), zcustomerid (me): a like, or taking it back; flag 1 or -1. */
	static Object doZan(Req req) {
		JSONObject sk = skill(req.p("objectid"));
		if (sk == null) return fail("服务不存在");
		if (db().user(req.p("zcustomerid")) == null) return fail("用户不存在");
		JSONObject z = zan(req.p("objectid"), req.p("zcustomerid"));
		int flag = z == null ? 1 : -1;
		if (z != null) {
			db().remove("zans", z);
		} else {
			z = new JSONObject(true);
			z.put("objectid", req.p("objectid"));
			z.put("zcustomerid", req.p("zcustomerid"));
			z.put("customerid", s(sk.get("customerid")));
			z.put("zantype", req.p("zantype").isEmpty() ? "1" : req.p("zantype"));
			z.put("createtime", Store.now());
			db().insert("zans", z);
		}
		add(sk, "zancount", flag);
		return ok("flag", flag, "zancount", s(sk.get("zancount")));
	}

	/**
	 * saveSkill: jsonString (a BbxSkillEntity) with photos file1..3 → the new skill's id, time and
	 * images. updateSkill: the same with skillid; new photos replace the old ones.
	 */
	static Object saveSkill(Req req, boolean update) {
		JSONObject in = JSON.parseObject(req.p("jsonString"));
		if (in == null) return fail("技能内容为空");
		JSONObject sk;
		if (update) {
			sk = skill(s(in.get("skillid")));
			if (sk == null) return fail("服务不存在");
			if (!s(in.get("customerid")).isEmpty() && !s(in.get("customerid")).equals(s(sk.get("customerid")))) {
				return fail("只能修改自己的服务");
			}
		} else {
			if (db().user(s(in.get("customerid"))) == null) return fail("用户不存在");
			sk = strings(in, SKILL_KEYS);
			sk.put("skillid", db().nextId("skills", "skillid"));
			sk.put("createuserid", s(in.get("customerid")));
			sk.put("createtime", Store.now());
			for (String k : new String[] {"zancount", "salescount", "visitcount"}) sk.put(k, "0");
			if (s(sk.get("pricetype")).isEmpty()) sk.put("pricetype", "1");
		}
		for (String k : new String[] {"skilltitle", "skilldetail", "skillprice", "skillpricesuffix", "needpost",
				"pricetype", "isprof", "skilltype", "skilltypedesc"}) {
			if (!s(in.get(k)).isEmpty()) sk.put(k, s(in.get(k)));
		}
		if (s(sk.get("skilltitle")).isEmpty() || TaskApi.dbl(sk.get("skillprice")) == null) return fail("标题和价格必填");
		if (!update || !req.files.isEmpty()) putImages(sk, req);
		if (!update) db().insert("skills", sk);
		JSONObject o = ok("msg", "保存成功");
		o.putAll(strings(sk, "imageurl1", "imageurl2", "imageurl3", "timageurl1", "timageurl2", "timageurl3",
				"skillid", "createtime"));
		return o;
	}

	/** skillid, customerid (the owner): the skill leaves every list (orders keep their copy). */
	static Object deleteSkill(Req req) {
		JSONObject sk = skill(req.p("skillid"));
		if (sk == null) return fail("服务不存在");
		if (!req.p("customerid").equals(s(sk.get("customerid")))) return fail("只能删除自己的服务");
		sk.put("isdelete", "1");
		return ok("msg", "删除成功");
	}

	/** Helpers other than me, nearest first from latitude/longitude (else my stored place). */
	static Object getBbx(Req req) {
		JSONObject me = db().user(req.p("userId"));
		Double lat = req.d("latitude"), lng = req.d("longitude");
		if ((lat == null || lng == null) && me != null) {
			lat = TaskApi.dbl(me.get("latitude"));
			lng = TaskApi.dbl(me.get("longitude"));
		}
		final Double la = lat, lo = lng;
		List<JSONObject> l = db().where("users", u -> isAbpp(u) && !s(u.get("customer_id")).equals(req.p("userId")));
		l.sort(Comparator.comparingDouble(u -> {
			Double d = TaskApi.distance(u, la, lo);
			return d == null ? Double.MAX_VALUE : d;
		}));
		JSONArray out = new JSONArray();
		for (JSONObject u : StubServer.page(l, req, 30)) out.add(helperJson(u, la, lo));
		return ok("customerList", out);
	}

	/** userId → is_abpp and how many helper applications were made. */
	static Object getIsAbpp(Req req) {
		JSONObject u = db().user(req.p("userId"));
		if (u == null) return fail("用户不存在");
		JSONObject o = new JSONObject(true);
		o.put("is_abpp", isAbpp(u) ? "1" : "0");
		o.put("has_applyed", String.valueOf(num(u.get("has_applyed"))));
		return ok("isAbpp", o);
	}

	/** userId, trueName, idNumber, skillId (one of mine), ID photos file2/file3: under review. */
	static Object applyBbxV2(Req req) {
		JSONObject u = db().user(req.p("userId"));
		if (u == null) return fail("用户不存在");
		if (isAbpp(u)) return fail("你已经是帮帮侠了");
		for (JSONObject ap : db().findAll("applications", "customer_id", req.p("userId"))) {
			if ("0".equals(s(ap.get("status"))) && !"applyGreenCard".equals(s(ap.get("apply_type")))) {
				return fail("已经申请过了，请耐心等待审核");
			}
		}
		String name = req.p("trueName").trim(), idNo = req.p("idNumber").trim();
		if (name.isEmpty() || idNo.isEmpty()) return fail("请填写真实姓名和身份证号");
		JSONObject sk = skill(req.p("skillId"));
		if (sk == null || !req.p("userId").equals(s(sk.get("customerid")))) return fail("请至少添加一个技能");
		String front = file(req, "file2"), back = file(req, "file3");
		if (front.isEmpty() || back.isEmpty()) return fail("请上传身份证正反面照片");
		JSONObject ap = new JSONObject(true);
		ap.put("apply_id", db().nextId("applications", "apply_id"));
		ap.put("customer_id", req.p("userId"));
		ap.put("phone_num", s(u.get("phone_num")));
		ap.put("apply_type", "applyBbx");
		ap.put("true_name", name);
		ap.put("id_number", idNo);
		ap.put("skillid", req.p("skillId"));
		ap.put("id_front_url", front);
		ap.put("id_back_url", back);
		ap.put("createtime", Store.now());
		ap.put("status", "0");
		db().insert("applications", ap);
		u.put("true_name", name);
		u.put("has_applyed", num(u.get("has_applyed")) + 1);
		return ok("msg", "申请已提交，审核将在24小时内完成");
	}
}
