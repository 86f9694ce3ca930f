/*
 * Stand-in for the app's backend, which is not part of this project: the task socket that
 * com.jh.dhb.client.Client talks to. Java serialization of the app's TranObject: per
 * connection the server opens its ObjectOutputStream first (header flushed), then its
 * ObjectInputStream, as the client does. The first object is a LOGIN with fromUser = the user id.
 * MESSAGE, ACCEPTTASK, GIVEUPTASK and REWARDTASK go to the task's group (publisher and helpers
 * who have not given up, plus toUserList) except the sender; each copy carries the activity type
 * of its receiver (ZRBFRAGMENT for the publisher, BBRFRAGMENT for a helper). MESSAGE is kept for
 * getOfflineMessage. A helper whose gold a reward raised gets a REWARDTASK of group "myassets"
 * with activity type WODEFRAGMENT (the 我的 assets badge).
 */
package com.jh.dhb.stubserver;

import static com.jh.dhb.stubserver.StubServer.s;

import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.entity.client.bean.SerAcceptTaskEntity;
import com.jh.dhb.entity.client.bean.SerTaskEntity;
import com.jh.dhb.entity.client.bean.TextMessage;
import com.jh.dhb.entity.client.tran.bean.ActivityType;
import com.jh.dhb.entity.client.tran.bean.TranObject;
import com.jh.dhb.entity.client.tran.bean.TranObjectType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskSocketServer {

	private final ServerSocket server;
	private final Map<String, Conn> online = new HashMap<>();
	private final List<Conn> open = new ArrayList<>();

	private class Conn {
		final Socket socket;
		ObjectOutputStream out;
		String userId;

		Conn(Socket socket) {
			this.socket = socket;
		}

		synchronized boolean send(TranObject<?> o) {
			try {
				out.writeObject(o);
				out.reset();
				out.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			synchronized (TaskSocketServer.this) {
				open.remove(this);
				if (userId != null && online.get(userId) == this) online.remove(userId);
			}
		}
	}

	private TaskSocketServer(ServerSocket server) {
		this.server = server;
	}

	static TaskSocketServer start(InetAddress address, int port) throws IOException {
		TaskSocketServer s = new TaskSocketServer(new ServerSocket(port, 50, address));
		CimPushServer.daemon("stub-task-accept", () -> {
			while (!s.server.isClosed()) {
				try {
					Conn c = s.new Conn(s.server.accept());
					synchronized (s) {
						s.open.add(c);
					}
					CimPushServer.daemon("stub-task-conn", () -> s.read(c));
				} catch (IOException e) {
					// closed
				}
			}
		});
		return s;
	}

	@SuppressWarnings("rawtypes")
	private void read(Conn c) {
		try {
			c.out = new ObjectOutputStream(c.socket.getOutputStream());
			c.out.flush();
			ObjectInputStream in = new ObjectInputStream(c.socket.getInputStream());
			while (true) {
				Object read = in.readObject();
				if (!(read instanceof TranObject)) continue;
				TranObject o = (TranObject) read;
				if (o.getType() == TranObjectType.LOGIN) {
					login(c, s(o.getFromUser()));
				} else if (o.getType() == TranObjectType.LOGOUT) {
					break;
				} else if (c.userId == null) {
					StubServer.log("task socket: " + o.getType() + " before LOGIN ignored");
				} else {
					route(c.userId, o);
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			// connection gone
		} catch (RuntimeException e) {
			StubServer.log("task socket: " + e);
			e.printStackTrace();
		}
		c.close();
	}

	private synchronized void login(Conn c, String userId) {
		Conn old = online.get(userId);
		c.userId = userId;
		online.put(userId, c);
		if (old != null && old != c) {
			old.userId = null;
			old.close();
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private void route(String sender, TranObject o) {
		TranObjectType type = o.getType();
		if (type != TranObjectType.MESSAGE && type != TranObjectType.ACCEPTTASK
				&& type != TranObjectType.GIVEUPTASK && type != TranObjectType.REWARDTASK) {
			StubServer.log("task socket: " + type + " not relayed");
			return;
		}
		Object body = o.getObject();
		String taskId = s(o.getGroupId());
		if (taskId.isEmpty()) {
			if (body instanceof TextMessage) taskId = s(((TextMessage) body).getTaskId());
			if (body instanceof SerAcceptTaskEntity) taskId = s(((SerAcceptTaskEntity) body).getTaskId());
			if (body instanceof SerTaskEntity) taskId = s(((SerTaskEntity) body).getTaskId());
		}
		if (StubServer.num(o.getFromUser()) == 0 && sender.matches("\\d+")) o.setFromUser(Integer.parseInt(sender));
		List<String> members;
		String publisher;
		Store db = Store.get();
		synchronized (db) {
			JSONObject t = TaskApi.task(taskId);
			if (t == null) {
				StubServer.log("task socket: " + type + " for unknown task '" + taskId + "'");
				return;
			}
			o.setGroupId(taskId);
			publisher = s(t.get("customer_id"));
			members = TaskApi.groupMembers(taskId);
			if (o.getToUserList() != null) {
				for (Object u : o.getToUserList()) if (!members.contains(s(u))) members.add(s(u));
			}
			if (body instanceof TextMessage) {
				TextMessage m = (TextMessage) body;
				if (s(m.getMesageId()).isEmpty()) m.setMesageId(s(o.getMessageId()).isEmpty() ? db.sequence() : o.getMessageId());
				if (s(o.getMessageId()).isEmpty()) o.setMessageId(m.getMesageId());
				if (s(m.getTaskId()).isEmpty()) m.setTaskId(taskId);
				if (s(m.getFromUserId()).isEmpty()) m.setFromUserId(sender);
				JSONObject u = db.user(m.getFromUserId());
				if (u != null) {
					if (s(m.getFromUserName()).isEmpty()) m.setFromUserName(s(u.get("customer_name")));
					if (s(m.getFromUserHeadPhoto()).isEmpty()) m.setFromUserHeadPhoto(s(u.get("head_photo_url")));
				}
				TaskApi.saveTaskMessage(m.getMesageId(), taskId, m.getFromUserId(), m.getMessage(), m.getCreatetime());
			} else if (s(o.getMessageId()).isEmpty()) {
				o.setMessageId(db.sequence());
			}
			if (body instanceof SerAcceptTaskEntity) {
				SerAcceptTaskEntity a = (SerAcceptTaskEntity) body;
				JSONObject u = db.user(s(a.getAcceptUserId()).isEmpty() ? sender : a.getAcceptUserId());
				if (s(a.getAcceptUserName()).isEmpty() && u != null) a.setAcceptUserName(s(u.get("customer_name")));
			}
		}
		members.remove(sender);
		synchronized (this) {
			for (String m : members) {
				Conn c = online.get(m);
				if (c == null) continue;
				o.setActivityType(m.equals(publisher) ? ActivityType.ZRBFRAGMENT : ActivityType.BBRFRAGMENT);
				c.send(o);
			}
		}
	}

	synchronized boolean isOnline(String userId) {
		return online.containsKey(userId);
	}

	/** Tells the user, if online, that a reward raised their gold. */
	synchronized void pushAssets(String userId) {
		Conn c = online.get(userId);
		if (c == null) return;
		TranObject<Object> o = new TranObject<Object>(TranObjectType.REWARDTASK);
		o.setGroupId("myassets");
		o.setActivityType(ActivityType.WODEFRAGMENT);
		c.send(o);
	}

	void close() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		List<Conn> all;
		synchronized (this) {
			all = new ArrayList<>(open);
		}
		for (Conn c : all) c.close();
	}
}
