/*
 * Stand-in for the app's backend, which is not part of this project: skill orders on
 * /mobile/skillorder.ered. Statuses as UtilsBbx names them: 1 paid (the buyer's gold is taken
 * when ordering), 2 accepted, 3 shipped, 4 refund asked, 6 done (the seller is paid, sales
 * counted), 7 refunded, 8 cancelled, 9 refused (7–9 give the buyer the gold back). Each side
 * hides an ended order from its own list with deleteOrder (buyisdelete / saleisdelete).
 * The seller's calls: querySoldSkillDatas (salecustomerid), acceptOrder, refuseOrder,
 * confirmRefundOrder and deleteOrder with saleisdelete=1, each with orderid and opcustomerid.
 */
package com.jh.dhb.stubserver;

import static com.jh.dhb.stubserver.SkillApi.db;
import static com.jh.dhb.stubserver.SkillApi.reg;
import static com.jh.dhb.stubserver.SkillApi.strings;
import static com.jh.dhb.stubserver.StubServer.fail;
import static com.jh.dhb.stubserver.StubServer.num;
import static com.jh.dhb.stubserver.StubServer.ok;
import static com.jh.dhb.stubserver.StubServer.s;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.stubserver.StubServer.Req;

import java.util.Arrays;
import java.util.List;

public class OrderApi {

	static final String[] ORDER_KEYS = {"orderid", "buycustomerid", "salecustomerid", "skillid", "price", "buycount",
			"status", "createtime", "createuserid", "skilltitle", "refundstatus", "skillpricesuffix", "needpost",
			"addressdetail", "addressid", "leavemsg"};
	static final String[] IMAGE_KEYS = {"imageurl1", "imageurl2", "imageurl3", "timageurl1", "timageurl2",
			"timageurl3"};

	static void register() {
		reg("saveOrder", OrderApi::saveOrder);
		reg("queryBoughtSkillDatas", OrderApi::queryOrders);
		reg("querySoldSkillDatas", OrderApi::queryOrders);
		reg("queryOrderDesc", OrderApi::queryOrderDesc);
		reg("cancelOrder", req -> move(req, true, "8", "1"));
		reg("refundOrder", req -> move(req, true, "4", "2", "3"));
		reg("cancelRefundOrder", req -> move(req, true, null, "4"));
		reg("acceptOrder", req -> move(req, false, "2", "1"));
		reg("refuseOrder", req -> move(req, false, "9", "1"));
		reg("confirmRefundOrder", req -> move(req, false, "7", "4"));
		reg("deleteOrder", OrderApi::deleteOrder);
		reg("sendGoods", OrderApi::sendGoods);
		reg("receiveGoods", OrderApi::receiveGoods);
	}

	static JSONObject order(String id) {
		return db().find("orders", "orderid", id);
	}

	static int total(JSONObject o) {
		return num(o.get("price")) * num(o.get("buycount"));
	}

	/** An answer that always carries the order's status (the app reads it before success). */
	static JSONObject answer(boolean success, String msg, JSONObject o) {
		JSONObject a = success ? ok("msg", msg) : fail(msg);
		a.put("status", o == null ? "" : s(o.get("status")));
		return a;
	}

	/** An order as SkillOrderDescEntity reads it, with its skill's text and images and both users. */
	static JSONObject orderJson(JSONObject o) {
		JSONObject out = strings(o, ORDER_KEYS);
		JSONObject sk = db().find("skills", "skillid", s(o.get("skillid")));
		out.putAll(strings(sk, IMAGE_KEYS));
		out.putAll(strings(sk, "skilldetail", "skilltype"));
		JSONObject buyer = db().user(s(o.get("buycustomerid"))), seller = db().user(s(o.get("salecustomerid")));
		out.put("bbxname", seller == null ? "" : s(seller.get("customer_name")));
		out.put("saleheadphotourl", seller == null ? "" : s(seller.get("head_photo_url")));
		out.put("buyername", buyer == null ? "" : s(buyer.get("customer_name")));
		out.put("buyheadphotourl", buyer == null ? "" : s(buyer.get("head_photo_url")));
		return out;
	}

	/**
	 * jsonString: a SkillOrderEntity (buycustomerid, skillid, buycount, leavemsg, addressid …).
	 * The price is the skill's; the buyer pays total = price × count from usable gold, else
	 * errorCode "1" with totalGold. A posted skill needs one of the buyer's addresses.
	 */
	static Object saveOrder(Req req) {
		JSONObject in = JSON.parseObject(req.p("jsonString"));
		JSONObject buyer = in == null ? null : db().user(s(in.get("buycustomerid")));
		JSONObject sk = in == null ? null : SkillApi.skill(s(in.get("skillid")));
		String err = buyer == null ? "用户不存在" : sk == null ? "该服务已下架" : null;
		int count = in == null ? 0 : num(in.get("buycount"));
		if (err == null && s(sk.get("customerid")).equals(s(buyer.get("customer_id")))) err = "不能购买自己的服务";
		if (err == null && (count < 1 || count > 99)) err = "购买数量应在1到99之间";
		JSONObject addr = null;
		if (err == null && "1".equals(s(sk.get("needpost")))) {
			addr = db().find("addresses", "address_id", s(in.get("addressid")));
			if (addr == null || !s(addr.get("customer_id")).equals(s(buyer.get("customer_id")))) err = "请选择地址";
		}
		if (err != null) {
			JSONObject f = fail(err);
			f.put("errorCode", "2");
			return f;
		}
		String buyerId = s(buyer.get("customer_id"));
		int price = num(sk.get("skillprice")), pay = price * count;
		int usable = num(buyer.get("total_gold")) - TaskApi.frozen(buyerId, true);
		if (pay > usable) {
			JSONObject f = fail("金币不足，还需" + (pay - usable) + "金币，请先充值");
			f.put("errorCode", "1");
			f.put("totalGold", s(buyer.get("total_gold")));
			return f;
		}
		buyer.put("total_gold", num(buyer.get("total_gold")) - pay);
		JSONObject o = new JSONObject(true);
		o.put("orderid", db().sequence());
		o.put("buycustomerid", buyerId);
		o.put("salecustomerid", s(sk.get("customerid")));
		o.put("skillid", s(sk.get("skillid")));
		o.put("price", String.valueOf(price));
		o.put("buycount", String.valueOf(count));
		o.put("status", "1");
		o.put("createtime", Store.now());
		o.put("createuserid", buyerId);
		o.put("skilltitle", s(sk.get("skilltitle")));
		o.put("skillpricesuffix", s(sk.get("skillpricesuffix")));
		o.put("needpost", s(sk.get("needpost")));
		o.put("addressid", addr == null ? "" : s(addr.get("address_id")));
		o.put("addressdetail", addr == null ? "" : s(addr.get("province")) + s(addr.get("city"))
				+ s(addr.get("address_detail")));
		if (addr != null) o.put("address", strings(addr, "receive_name", "phone_num", "province", "city",
				"address_detail"));
		o.put("leavemsg", s(in.get("leavemsg")));
		o.put("refundstatus", "");
		db().insert("orders", o);
		return ok("msg", "下单成功", "errorCode", "0", "orderid", s(o.get("orderid")),
				"totalGold", s(buyer.get("total_gold")));
	}

	/**
	 * The buyer's (buycustomerid) or seller's (salecustomerid) orders not deleted on that side:
	 * those after maxorderid as newSkillOrderList, those named in orderids as oldSkillOrderList.
	 */
	static Object queryOrders(Req req) {
		boolean buyer = !req.p("buycustomerid").isEmpty();
		String me = buyer ? req.p("buycustomerid") : req.p("salecustomerid");
		if (db().user(me) == null) return fail("用户不存在");
		String max = req.p("maxorderid");
		List<String> old = Arrays.asList(req.p("orderids").split(","));
		List<JSONObject> mine = db().where("orders", o -> me.equals(s(o.get(buyer ? "buycustomerid" : "salecustomerid")))
				&& !"1".equals(s(o.get(buyer ? "buyisdelete" : "saleisdelete"))));
		mine.sort((a, b) -> TaskApi.compareIds(s(a.get("orderid")), s(b.get("orderid"))));
		JSONArray news = new JSONArray(), olds = new JSONArray();
		for (JSONObject o : mine) {
			String id = s(o.get("orderid"));
			if (max.isEmpty() || TaskApi.compareIds(id, max) > 0) news.add(orderJson(o));
			else if (old.contains(id)) olds.add(orderJson(o));
		}
		return ok("newSkillOrderList", news, "oldSkillOrderList", olds);
	}

	/** orderid (addressid): the delivery address, the seller's shipping and the buyer's rating. */
	static Object queryOrderDesc(Req req) {
		JSONObject o = order(req.p("orderid"));
		if (o == null) return fail("订单不存在");
		String[] ak = {"receive_name", "phone_num", "province", "city", "address_detail"};
		JSONObject a = o.getJSONObject("address");
		if (a == null) a = db().find("addresses", "address_id", s(o.get("addressid")));
		JSONObject addr = strings(a, ak);
		addr.put("success", a != null);
		JSONObject g = db().find("goods", "orderid", req.p("orderid"));
		JSONObject send = strings(g, "couriername", "couriernumber", "description");
		send.putAll(strings(g, IMAGE_KEYS));
		send.put("success", g != null);
		JSONObject e = db().find("evaluations", "orderid", req.p("orderid"));
		JSONObject recv = new JSONObject(true);
		recv.put("success", e != null);
		recv.put("starslevel", e == null ? "0" : SkillApi.fmt1(SkillApi.dbl0(e.get("starslevel")) / 2));
		recv.put("evaluation", e == null ? "" : s(e.get("evaluation")));
		return ok("addressInfo", addr, "sendGoodsInfo", send, "receiveGoodsInfo", recv);
	}

	/**
	 * orderid, opcustomerid (the buyer when buyerSide, else the seller): moves an order in one of
	 * the from statuses to the status to (null: back to the one before the refund request).
	 */
	static Object move(Req req, boolean buyerSide, String to, String... from) {
		JSONObject o = order(req.p("orderid"));
		if (o == null) return answer(false, "订单不存在", null);
		if (!req.p("opcustomerid").equals(s(o.get(buyerSide ? "buycustomerid" : "salecustomerid")))) {
			return answer(false, "无权操作该订单", o);
		}
		String st = s(o.get("status"));
		if (!Arrays.asList(from).contains(st)) return answer(false, "订单状态已变化，请刷新", o);
		if (to == null) {
			to = s(o.get("prestatus")).isEmpty() ? "2" : s(o.get("prestatus"));
			o.put("refundstatus", "");
		} else if ("4".equals(to)) {
			o.put("prestatus", st);
			o.put("refundstatus", "1");
		} else if ("7".equals(to) || "8".equals(to) || "9".equals(to)) {
			JSONObject buyer = db().user(s(o.get("buycustomerid")));
			if (buyer != null) buyer.put("total_gold", num(buyer.get("total_gold")) + total(o));
			if ("7".equals(to)) o.put("refundstatus", "2");
		}
		o.put("status", to);
		return answer(true, "操作成功", o);
	}

	/** orderid with buyisdelete=1 (the buyer) or saleisdelete=1 (the seller): an ended order leaves that list. */
	static Object deleteOrder(Req req) {
		JSONObject o = order(req.p("orderid"));
		if (o == null) return answer(false, "订单不存在", null);
		String side = "1".equals(req.p("saleisdelete")) ? "saleisdelete" : "buyisdelete";
		String who = s(o.get("saleisdelete".equals(side) ? "salecustomerid" : "buycustomerid"));
		if (!req.p("opcustomerid").isEmpty() && !req.p("opcustomerid").equals(who)) {
			return answer(false, "无权操作该订单", o);
		}
		if (!Arrays.asList("6", "7", "8", "9").contains(s(o.get("status")))) return answer(false, "进行中的订单不能删除", o);
		o.put(side, "1");
		return answer(true, "删除成功", o);
	}

	/** orderid, opcustomerid (the seller), jsonString (courier, number, description), photos file1..3. */
	static Object sendGoods(Req req) {
		JSONObject o = order(req.p("orderid"));
		JSONObject in = JSON.parseObject(req.p("jsonString"));
		if (o == null || in == null) return answer(false, "订单不存在", o);
		if (!req.p("opcustomerid").equals(s(o.get("salecustomerid")))) return answer(false, "无权操作该订单", o);
		if (!"2".equals(s(o.get("status")))) return answer(false, "订单状态已变化，请刷新", o);
		if ("1".equals(s(o.get("needpost")))
				&& (s(in.get("couriername")).isEmpty() || s(in.get("couriernumber")).isEmpty())) {
			return answer(false, "快递名称和单号必填", o);
		}
		if (s(in.get("description")).isEmpty() && req.files.isEmpty()) return answer(false, "请填写描述或上传图片", o);
		JSONObject g = strings(in, "couriername", "couriernumber", "description");
		g.put("goodsid", db().sequence());
		g.put("orderid", req.p("orderid"));
		g.put("createtime", Store.now());
		SkillApi.putImages(g, req);
		db().insert("goods", g);
		o.put("status", "3");
		JSONObject a = answer(true, "发货成功", o);
		a.putAll(strings(g, IMAGE_KEYS));
		a.putAll(strings(g, "goodsid", "createtime"));
		return a;
	}

	/**
	 * orderid, opcustomerid (the buyer), jsonString (evaluation, starslevel 0–10, bbxid): the
	 * order is done, the seller is paid, the skill's sales grow and the seller's grade takes the rating.
	 */
	static Object receiveGoods(Req req) {
		JSONObject o = order(req.p("orderid"));
		JSONObject in = JSON.parseObject(req.p("jsonString"));
		if (o == null || in == null) return answer(false, "订单不存在", o);
		if (!req.p("opcustomerid").equals(s(o.get("buycustomerid")))) return answer(false, "无权操作该订单", o);
		if (!"3".equals(s(o.get("status")))) return answer(false, "订单状态已变化，请刷新", o);
		double stars10 = Math.max(0, Math.min(10, SkillApi.dbl0(in.get("starslevel"))));
		JSONObject e = new JSONObject(true);
		e.put("evaluationid", db().sequence());
		e.put("orderid", req.p("orderid"));
		e.put("skillid", s(o.get("skillid")));
		e.put("bbxid", s(o.get("salecustomerid")));
		e.put("buycustomerid", s(o.get("buycustomerid")));
		e.put("starslevel", SkillApi.fmt1(stars10));
		e.put("evaluation", s(in.get("evaluation")));
		e.put("createtime", Store.now());
		db().insert("evaluations", e);
		o.put("status", "6");
		JSONObject seller = db().user(s(o.get("salecustomerid")));
		if (seller != null) {
			seller.put("total_gold", num(seller.get("total_gold")) + total(o));
			SkillApi.rate(seller, stars10 / 2);
		}
		JSONObject sk = db().find("skills", "skillid", s(o.get("skillid")));
		if (sk != null) SkillApi.add(sk, "salescount", num(o.get("buycount")));
		JSONObject a = answer(true, "收货成功", o);
		a.putAll(strings(e, "evaluationid", "createtime"));
		return a;
	}
}
