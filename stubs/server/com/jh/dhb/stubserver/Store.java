/*
 * Stand-in for the app's backend, which is not part of this project: its in-memory data. Tables
 * of JSON rows (users, tasks, accepts, taskMessages, messages, skills, labels, areas, schools,
 * friends, addresses, orders, applications …) seeded from seed.json beside this class, plus the
 * stored images (seed placeholders drawn at start, uploads kept as sent). Handlers run while
 * holding this object's lock (see StubServer), so they may read and change rows freely.
 */
package com.jh.dhb.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class Store {

	private static Store instance;

	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final AtomicLong seq = new AtomicLong();

	public static synchronized Store get() {
		if (instance == null) {
			instance = new Store();
			instance.load();
		}
		return instance;
	}

	/** Forgets all data; the next get() seeds afresh. */
	static synchronized void reset() {
		instance = null;
	}

	private void load() {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			if (in == null) throw new IllegalStateException("seed.json not found beside Store");
			JSONObject seed = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
			for (String table : seed.keySet()) {
				Object v = seed.get(table);
				if (v instanceof JSONArray) {
					List<JSONObject> rows = all(table);
					for (Object row : (JSONArray) v) rows.add((JSONObject) row);
				}
			}
			JSONObject pics = seed.getJSONObject("images");
			if (pics != null) {
				for (String name : pics.keySet()) images.put(name, placeholder(pics.getString(name)));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small PNG: a square of the given colour with a lighter inner square. */
	static byte[] placeholder(String hex) throws IOException {
		Color c = Color.decode(hex);
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 96, 96);
		g.setColor(c.brighter());
		g.fillRect(24, 24, 48, 48);
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}

	// ---- tables ----

	/** The live rows of a table (created empty when unknown). */
	public synchronized List<JSONObject> all(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	public synchronized List<JSONObject> where(String table, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : all(table)) if (p.test(r)) out.add(r);
		return out;
	}

	/** Rows whose key holds the value (compared as text). */
	public synchronized List<JSONObject> findAll(String table, String key, Object value) {
		String v = StubServer.s(value);
		return where(table, r -> v.equals(StubServer.s(r.get(key))));
	}

	public synchronized JSONObject find(String table, String key, Object value) {
		List<JSONObject> l = findAll(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	public synchronized JSONObject insert(String table, JSONObject row) {
		all(table).add(row);
		return row;
	}

	public synchronized boolean remove(String table, JSONObject row) {
		return all(table).remove(row);
	}

	/** The next numeric id of a table's key column: 1 + the largest numeric value. */
	public synchronized String nextId(String table, String key) {
		BigInteger max = BigInteger.ZERO;
		for (JSONObject r : all(table)) {
			String v = StubServer.s(r.get(key));
			if (v.matches("\\d+")) max = max.max(new BigInteger(v));
		}
		return max.add(BigInteger.ONE).toString();
	}

	/** A fresh sequence number shaped like the app's ids (GenerateSequenceUtil): yyyyMMddHHmmssSSS + 3 digits. */
	public String sequence() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
				+ String.format("%03d", seq.incrementAndGet() % 1000);
	}

	// ---- users ----

	public synchronized JSONObject user(String id) {
		return find("users", "customer_id", id);
	}

	public synchronized JSONObject userByAccount(String account) {
		return account == null || account.isEmpty() ? null : find("users", "account", account);
	}

	/** The customer shape the app reads with JsonHelper.getCustomerInfoByJson. */
	public static JSONObject customer(JSONObject u) {
		JSONObject o = new JSONObject(true);
		o.put("customer_id", StubServer.s(u.get("customer_id")));
		o.put("customer_name", StubServer.s(u.get("customer_name")));
		o.put("head_photo_url", StubServer.s(u.get("head_photo_url")));
		o.put("sex", StubServer.s(u.get("sex")));
		o.put("province", StubServer.s(u.get("province")));
		o.put("city", StubServer.s(u.get("city")));
		return o;
	}

	// ---- images ----

	/** Stores uploaded bytes under a new name and returns the URL path "upload/<name>". */
	public synchronized String saveImage(String originalName, byte[] data) {
		String ext = "";
		int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
		if (dot >= 0) ext = originalName.substring(dot).toLowerCase();
		if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".jpg";
		String name = "u" + sequence() + ext;
		images.put(name, data);
		return "upload/" + name;
	}

	public synchronized byte[] image(String name) {
		return images.get(name);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
