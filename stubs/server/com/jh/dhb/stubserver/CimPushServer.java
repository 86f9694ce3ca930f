/*
 * Stand-in for the app's backend, which is not part of this project: the CIM push channel.
 * Line-delimited JSON over TCP (UTF-8, one object per line). Client → server:
 * {"action":"bind","account":"<userId>"} (answered {"kind":"reply","key":"client_bind","code":"200"}),
 * {"action":"heartbeat"} (answered {"kind":"reply","key":"heartbeat","code":"200"}), {"action":"unbind"}.
 * Server → client: {"kind":"message", …the message fields as the app posted them…}. Messages for
 * an account that is not bound wait and are sent when it binds.
 */
package com.jh.dhb.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CimPushServer {

	private static CimPushServer current;

	private final ServerSocket server;
	private final Map<String, Conn> bound = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> waiting = new LinkedHashMap<>();
	private final List<Conn> open = new ArrayList<>();

	private class Conn {
		final Socket socket;
		final Writer out;
		String account;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized boolean send(JSONObject o) {
			try {
				out.write(JSON.toJSONString(o) + "\n");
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
			synchronized (CimPushServer.this) {
				open.remove(this);
				if (account != null && bound.get(account) == this) bound.remove(account);
			}
		}
	}

	private CimPushServer(ServerSocket server) {
		this.server = server;
	}

	static CimPushServer start(InetAddress address, int port) throws IOException {
		CimPushServer s = new CimPushServer(new ServerSocket(port, 50, address));
		current = s;
		daemon("stub-cim-accept", () -> {
			while (!s.server.isClosed()) {
				try {
					Conn c = s.new Conn(s.server.accept());
					synchronized (s) {
						s.open.add(c);
					}
					daemon("stub-cim-conn", () -> s.read(c));
				} catch (IOException e) {
					// closed
				}
			}
		});
		return s;
	}

	static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void read(Conn c) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(),
				StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty()) continue;
				JSONObject o;
				try {
					o = JSON.parseObject(line);
				} catch (RuntimeException e) {
					StubServer.log("cim: bad line " + line);
					continue;
				}
				String action = StubServer.s(o.get("action"));
				if ("bind".equals(action)) {
					bind(c, StubServer.s(o.get("account")));
				} else if ("heartbeat".equals(action)) {
					c.send(reply("heartbeat"));
				} else if ("unbind".equals(action)) {
					break;
				}
			}
		} catch (IOException e) {
			// connection gone
		}
		c.close();
	}

	private void bind(Conn c, String account) {
		List<JSONObject> pending;
		synchronized (this) {
			Conn old = bound.get(account);
			c.account = account;
			bound.put(account, c);
			pending = waiting.remove(account);
			if (old != null && old != c) {
				old.account = null;
				old.close();
			}
		}
		c.send(reply("client_bind"));
		if (pending != null) {
			for (JSONObject m : pending) push(account, m);
		}
	}

	private static JSONObject reply(String key) {
		JSONObject o = new JSONObject(true);
		o.put("kind", "reply");
		o.put("key", key);
		o.put("code", "200");
		return o;
	}

	/** Sends a message to the account now, or keeps it until the account binds. */
	public static void push(String account, JSONObject message) {
		CimPushServer s = current;
		if (s == null) return;
		JSONObject o = new JSONObject(true);
		o.put("kind", "message");
		o.putAll(message);
		Conn c;
		synchronized (s) {
			c = s.bound.get(account);
			if (c == null) {
				s.waiting.computeIfAbsent(account, k -> new ArrayList<>()).add(message);
				return;
			}
		}
		if (!c.send(o)) {
			synchronized (s) {
				s.waiting.computeIfAbsent(account, k -> new ArrayList<>()).add(message);
			}
		}
	}

	public static boolean online(String account) {
		CimPushServer s = current;
		if (s == null) return false;
		synchronized (s) {
			return s.bound.containsKey(account);
		}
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
		if (current == this) current = null;
	}
}
