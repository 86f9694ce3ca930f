package com.jh.dhb.chat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jh.dhb.Host;

/**
 * The other user of a chat, as that user's app would be: bound to the stub server's CIM push channel
 * (UTF-8 JSON lines) and sending with the app's sendMsg post (multipart part "jsonString").
 */
final class Peer implements AutoCloseable {
	final String id;
	private final Socket socket;
	private final LinkedBlockingQueue<JSONObject> pushed = new LinkedBlockingQueue<>();

	Peer(String id) throws Exception {
		this.id = id;
		socket = new Socket(Host.HOST, Integer.getInteger("dhb.cim.port", 53852));
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		out.write("{\"action\":\"bind\",\"account\":\"" + id + "\"}\n");
		out.flush();
		while (!"client_bind".equals(JSON.parseObject(in.readLine()).getString("key"))) {
		}
		Thread t = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;) {
					pushed.add(JSON.parseObject(line));
				}
			} catch (Exception e) {
				// closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The first pushed message whose content contains text (earlier ones are dropped), or null after 8 s. */
	JSONObject receive(String text) {
		return receive(m -> m.getString("content") != null && m.getString("content").contains(text));
	}

	JSONObject receive(Predicate<JSONObject> wanted) {
		JSONObject[] got = new JSONObject[1];
		Chats.waitFor(() -> {
			for (JSONObject m; got[0] == null && (m = pushed.poll()) != null;) {
				got[0] = wanted.test(m) ? m : null;
			}
			return got[0] != null;
		}, 8000);
		return got[0];
	}

	/** Sends a text to a user (groupid null) or to a task's group; returns the server's answer. */
	JSONObject send(String receiver, String groupid, String content, long timestamp) throws Exception {
		JSONObject m = new JSONObject();
		m.put("mid", UUID.randomUUID().toString());
		m.put("sender", id);
		m.put("receiver", receiver);
		m.put("groupid", groupid);
		m.put("content", content);
		m.put("format", "txt");
		m.put("type", groupid == null ? "0" : "3");
		m.put("timestamp", timestamp);
		String url = "http://" + Host.HOST + ":" + Integer.getInteger("dhb.http.port", 8087) + "/cim/"
				+ (groupid == null ? "ctcmmessage" : "groupmmessage") + ".ered?reqCode=sendMsg";
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=PEER");
		try (OutputStream os = c.getOutputStream()) {
			os.write(("--PEER\r\nContent-Disposition: form-data; name=\"jsonString\"\r\n\r\n" + m.toJSONString()
					+ "\r\n--PEER--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return JSON.parseObject(s.useDelimiter("\\A").next());
		}
	}

	JSONObject send(String receiver, String groupid, String content) throws Exception {
		return send(receiver, groupid, content, System.currentTimeMillis());
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
