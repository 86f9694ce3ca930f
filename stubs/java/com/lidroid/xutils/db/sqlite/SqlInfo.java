/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: written from this app's callers. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** An SQL statement and the values bound to its '?'s. */
public class SqlInfo {
	private final String sql;
	private final List<Object> bindArgs = new ArrayList<Object>();

	public SqlInfo(String sql, Object... bindArgs) {
		this.sql = sql;
		if (bindArgs != null) this.bindArgs.addAll(Arrays.asList(bindArgs));
	}

	public String getSql() {
		return sql;
	}

	/** The values as SQLite takes them: booleans as 1/0, dates as millis, enums by name. */
	public Object[] getBindArgs() {
		Object[] a = new Object[bindArgs.size()];
		for (int i = 0; i < a.length; i++) a[i] = toDb(bindArgs.get(i));
		return a;
	}

	public static Object toDb(Object v) {
		if (v instanceof Boolean) return ((Boolean) v) ? 1L : 0L;
		if (v instanceof Date) return ((Date) v).getTime();
		if (v instanceof Character || v instanceof Enum) return v.toString();
		return v;
	}
}
