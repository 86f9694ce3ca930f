/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: written from this app's callers. */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.util.ArrayList;
import java.util.List;

/** A SELECT on an entity's table, read by DbUtils.findFirst/findAll/findDbModelAll. */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where = new WhereBuilder();
	private String[] columns;
	private String groupBy;
	private final List<String> orders = new ArrayList<String>();
	private int limit;
	private int offset;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public Selector where(String column, String op, Object value) {
		where = new WhereBuilder().add(null, column, op, value);
		return this;
	}

	public Selector where(WhereBuilder w) {
		where = new WhereBuilder().add(null, w);
		return this;
	}

	public Selector and(String column, String op, Object value) {
		where.add("AND", column, op, value);
		return this;
	}

	public Selector and(WhereBuilder w) {
		where.add("AND", w);
		return this;
	}

	public Selector or(WhereBuilder w) {
		where.add("OR", w);
		return this;
	}

	public Selector orderBy(String column) {
		orders.add(column.trim());
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orders.add(column.trim() + (desc ? " DESC" : ""));
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public Selector groupBy(String columns) {
		this.groupBy = columns;
		return this;
	}

	public Selector select(String... columns) {
		this.columns = columns;
		return this;
	}

	/** The statement; first = true reads one row only. */
	public SqlInfo toSqlInfo(boolean first) {
		StringBuilder sb = new StringBuilder("SELECT ");
		sb.append(columns == null ? "*" : join(columns)).append(" FROM \"").append(TableInfo.get(entityType).name).append('"');
		if (!where.isEmpty()) sb.append(" WHERE ").append(where.sql());
		if (groupBy != null) sb.append(" GROUP BY ").append(groupBy);
		if (!orders.isEmpty()) sb.append(" ORDER BY ").append(join(orders.toArray(new String[0])));
		int n = first ? 1 : limit;
		if (n > 0 || offset > 0) sb.append(" LIMIT ").append(n > 0 ? n : -1);
		if (offset > 0) sb.append(" OFFSET ").append(offset);
		// Values go out as bind arguments next to the SQL, whereas xUtils 2's Selector gives its
		// statement through toString with the values written into the text.
		return new SqlInfo(sb.toString(), where.args().toArray());
	}

	private static String join(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) sb.append(sb.length() > 0 ? ", " : "").append(p);
		return sb.toString();
	}
}
