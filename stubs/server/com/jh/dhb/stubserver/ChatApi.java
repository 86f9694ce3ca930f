/*
 * Stand-in for the app's backend, which is not part of this project: the chat area
 * (/cim/ctcmmessage.ered and /cim/groupmmessage.ered sendMsg, /cim/cimcommon.ered, and the
 * customer lookup getCustomerInfo). A sent message is kept and pushed over the CIM socket to
 * each recipient; one who is offline gets it when binding again.
 */
package com.jh.dhb.stubserver;

import static com.jh.dhb.stubserver.StubServer.fail;
import static com.jh.dhb.stubserver.StubServer.ok;
import static com.jh.dhb.stubserver.StubServer.s;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.List;

public class ChatApi {

	static void register() {
		StubServer.register("ctcmmessage/sendMsg", req -> sendMsg(req, false));
		StubServer.register("groupmmessage/sendMsg", req -> sendMsg(req, true));
		StubServer.register("getCustomerInfo", ChatApi::getCustomerInfo);
		StubServer.register("sycnUserLocation", ChatApi::sycnUserLocation);
	}

	/**
	 * Part "jsonString" holds the message as the app built it (sender, receiver, content, type,
	 * mid, format …); an image comes as a file part, whose stored path becomes "file". Private:
	 * to the receiver. Group (query groupid = task id): to the task's publisher and helpers.
	 */
	static Object sendMsg(Req req, boolean group) {
		JSONObject msg = JSON.parseObject(req.p("jsonString"));
		if (msg == null) return fail("消息为空");
		String sender = s(msg.get("sender"));
		if (Store.get().user(sender) == null) return fail("发送人不存在");
		if (!req.files.isEmpty()) {
			msg.put("file", req.files.get(0)[1]);
			if (s(msg.get("format")).isEmpty()) msg.put("format", "img");
		}
		if (msg.getLongValue("timestamp") <= 0) msg.put("timestamp", System.currentTimeMillis());
		List<String> to = new ArrayList<>();
		if (group) {
			String groupid = req.p("groupid").isEmpty() ? s(msg.get("groupid")) : req.p("groupid");
			if (TaskApi.task(groupid) == null) return fail("任务不存在");
			msg.put("groupid", groupid);
			if (s(msg.get("type")).isEmpty()) msg.put("type", "3");
			to.addAll(TaskApi.groupMembers(groupid));
			to.remove(sender);
		} else {
			String receiver = s(msg.get("receiver"));
			if (Store.get().user(receiver) == null) return fail("接收人不存在");
			if (s(msg.get("type")).isEmpty()) msg.put("type", "0");
			to.add(receiver);
		}
		Store.get().insert("messages", msg);
		for (String u : to) CimPushServer.push(u, msg);
		return ok("msg", "发送成功", "file", s(msg.get("file")));
	}

	/** userId → the customer's name, photo, sex and place, flat in the answer. */
	static Object getCustomerInfo(Req req) {
		JSONObject u = Store.get().user(req.p("userId"));
		if (u == null) return fail("用户不存在");
		JSONObject o = ok();
		o.putAll(Store.customer(u));
		return o;
	}

	/** userId, latitude, longitude: the user's last position (used by nearby searches). */
	static Object sycnUserLocation(Req req) {
		JSONObject u = Store.get().user(req.p("userId"));
		if (u == null) return fail("用户不存在");
		if (req.d("latitude") == null || req.d("longitude") == null) return fail("位置为空");
		u.put("latitude", req.d("latitude"));
		u.put("longitude", req.d("longitude"));
		return ok();
	}
}
