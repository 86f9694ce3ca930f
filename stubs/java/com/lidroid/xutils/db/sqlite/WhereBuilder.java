/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: written from this app's callers. */
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A WHERE clause built of "column op value" terms joined by AND/OR; a nested builder goes in
 * parentheses. Values are bound as parameters; "= null" is IS NULL, "!= null" IS NOT NULL.
 */
public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().add(null, column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return add("AND", column, op, value);
	}

	WhereBuilder add(String join, String column, String op, Object value) {
		StringBuilder t = new StringBuilder(column.trim()).append(' ');
		String o = op.trim().toUpperCase();
		List<Object> vals = new ArrayList<Object>();
		if (value == null) {
			t.append(o.equals("=") ? "IS NULL" : o.equals("!=") || o.equals("<>") ? "IS NOT NULL" : o + " NULL");
		} else if (o.equals("IN") || o.equals("NOT IN") || o.equals("BETWEEN")) {
			if (value instanceof Collection) {
				vals.addAll((Collection<?>) value);
			} else if (value.getClass().isArray()) {
				for (int i = 0; i < Array.getLength(value); i++) vals.add(Array.get(value, i));
			} else {
				vals.add(value);
			}
			if (o.equals("BETWEEN")) {
				t.append("BETWEEN ? AND ?");
			} else {
				t.append(o).append(" (");
				for (int i = 0; i < vals.size(); i++) t.append(i == 0 ? "?" : ", ?");
				t.append(')');
			}
		} else {
			t.append(o).append(" ?");
			vals.add(value);
		}
		return append(join, t.toString(), vals);
	}

	WhereBuilder add(String join, WhereBuilder w) {
		return w.sql.length() == 0 ? this : append(join, "(" + w.sql + ")", w.args);
	}

	private WhereBuilder append(String join, String term, List<Object> vals) {
		if (sql.length() > 0) sql.append(' ').append(join == null ? "AND" : join).append(' ');
		sql.append(term);
		args.addAll(vals);
		return this;
	}

	boolean isEmpty() {
		return sql.length() == 0;
	}

	String sql() {
		return sql.toString();
	}

	List<Object> args() {
		return args;
	}
}
