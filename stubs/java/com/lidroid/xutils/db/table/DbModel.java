/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: written from this app's callers. */
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/** One row of a findDbModelAll result, by column name (or alias). */
public class DbModel {
	private final Map<String, String> values = new HashMap<String, String>();

	public DbModel(Cursor c) {
		for (int i = 0; i < c.getColumnCount(); i++) {
			values.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_BLOB ? null : c.getString(i));
		}
	}

	public String getString(String column) {
		return values.get(column);
	}

	public int getInt(String column) {
		String v = values.get(column);
		return v == null ? 0 : Integer.parseInt(v);
	}
}
