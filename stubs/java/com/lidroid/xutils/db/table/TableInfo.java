/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: written from this app's callers. */
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.SqlInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How an entity class maps to its table: the name from @Table (or the class name), one column per
 * non-static field of a simple type (String, primitives and boxes, Date, byte[]) not marked
 * @Transient, named by @Column/@Id or the field. The id is the @Id field, else "id"/"_id"; an
 * integer id is AUTOINCREMENT.
 */
public final class TableInfo {
	private static final Map<Class<?>, TableInfo> CACHE = new HashMap<Class<?>, TableInfo>();

	public final String name;
	public final List<Field> fields = new ArrayList<Field>();
	public final List<String> columns = new ArrayList<String>();
	public final Field id;
	public final String idColumn;
	public final boolean autoIncrement;

	/**
	 * The cache here is keyed by entity class alone, so every database shares one TableInfo per
	 * class. In xUtils 2, TableInfo.get also takes the DbUtils and keys its cache by database name
	 * and class.
	 */
	public static synchronized TableInfo get(Class<?> type) {
		TableInfo t = CACHE.get(type);
		if (t == null) CACHE.put(type, t = new TableInfo(type));
		return t;
	}

	private TableInfo(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
		Field idField = null;
		String idName = null;
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.isAnnotationPresent(Transient.class)
						|| sqlType(f.getType()) == null) continue;
				Id idAnn = f.getAnnotation(Id.class);
				Column colAnn = f.getAnnotation(Column.class);
				String col = idAnn != null && idAnn.column().length() > 0 ? idAnn.column()
						: colAnn != null && colAnn.column().length() > 0 ? colAnn.column() : f.getName();
				if (indexOf(col) >= 0) continue;
				f.setAccessible(true);
				fields.add(f);
				columns.add(col);
				if (idAnn != null || (idField == null && (col.equals("id") || col.equals("_id")))) {
					idField = f;
					idName = col;
				}
			}
		}
		id = idField;
		idColumn = idName;
		Class<?> t = id == null ? null : id.getType();
		autoIncrement = t == int.class || t == long.class || t == Integer.class || t == Long.class;
	}

	public int indexOf(String column) {
		for (int i = 0; i < columns.size(); i++) if (columns.get(i).equalsIgnoreCase(column.trim())) return i;
		return -1;
	}

	public String createSql() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			sb.append(i == 0 ? "" : ", ").append('"').append(columns.get(i)).append("\" ").append(sqlType(f.getType()));
			if (f == id) sb.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
		}
		return sb.append(')').toString();
	}

	/** The id's value, or null when it has none (null, or 0 for an auto-increment id). */
	public Object idValue(Object entity) {
		Object v = id == null ? null : get(entity, id);
		return autoIncrement && v != null && ((Number) v).longValue() == 0 ? null : v;
	}

	public void setId(Object entity, long rowId) throws IllegalAccessException {
		Class<?> t = id.getType();
		id.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
	}

	/** INSERT (or INSERT OR REPLACE) of every column, leaving out an auto-increment id without value. */
	public SqlInfo insertSql(Object entity, boolean replace) {
		StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			if (f == id && autoIncrement && idValue(entity) == null) continue;
			cols.append(args.isEmpty() ? "" : ", ").append('"').append(columns.get(i)).append('"');
			marks.append(args.isEmpty() ? "?" : ", ?");
			args.add(get(entity, f));
		}
		return new SqlInfo("INSERT " + (replace ? "OR REPLACE " : "") + "INTO \"" + name + "\" (" + cols + ") VALUES (" + marks + ")",
				args.toArray());
	}

	/** UPDATE of the given columns (all but the id when none are given) of the row with this entity's id. */
	public SqlInfo updateSql(Object entity, String... names) {
		StringBuilder sb = new StringBuilder("UPDATE \"").append(name).append("\" SET ");
		List<Object> args = new ArrayList<Object>();
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i) == id || names.length > 0 && !contains(names, columns.get(i))) continue;
			sb.append(args.isEmpty() ? "" : ", ").append('"').append(columns.get(i)).append("\" = ?");
			args.add(get(entity, fields.get(i)));
		}
		if (args.isEmpty()) return null;
		args.add(get(entity, id));
		return new SqlInfo(sb.append(" WHERE \"").append(idColumn).append("\" = ?").toString(), args.toArray());
	}

	public <T> T read(Class<T> type, Cursor c) throws Exception {
		Constructor<T> k = type.getDeclaredConstructor();
		k.setAccessible(true);
		T entity = k.newInstance();
		for (int i = 0; i < fields.size(); i++) {
			int idx = c.getColumnIndex(columns.get(i));
			if (idx < 0) continue;
			Field f = fields.get(i);
			Class<?> t = f.getType();
			if (c.isNull(idx)) {
				if (!t.isPrimitive()) f.set(entity, null);
			} else if (t == String.class) {
				f.set(entity, c.getString(idx));
			} else if (t == int.class || t == Integer.class) {
				f.set(entity, c.getInt(idx));
			} else if (t == long.class || t == Long.class) {
				f.set(entity, c.getLong(idx));
			} else if (t == short.class || t == Short.class) {
				f.set(entity, c.getShort(idx));
			} else if (t == byte.class || t == Byte.class) {
				f.set(entity, (byte) c.getInt(idx));
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(entity, c.getInt(idx) != 0);
			} else if (t == double.class || t == Double.class) {
				f.set(entity, c.getDouble(idx));
			} else if (t == float.class || t == Float.class) {
				f.set(entity, c.getFloat(idx));
			} else if (t == char.class || t == Character.class) {
				String s = c.getString(idx);
				if (s.length() > 0) f.set(entity, s.charAt(0));
			} else if (t == byte[].class) {
				f.set(entity, c.getBlob(idx));
			} else if (t == java.sql.Date.class) {
				f.set(entity, new java.sql.Date(c.getLong(idx)));
			} else if (t == Date.class) {
				f.set(entity, new Date(c.getLong(idx)));
			}
		}
		return entity;
	}

	private static Object get(Object entity, Field f) {
		try {
			return SqlInfo.toDb(f.get(entity));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean contains(String[] names, String column) {
		for (String n : names) if (n.trim().equalsIgnoreCase(column)) return true;
		return false;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class || t == char.class || t == Character.class) return "TEXT";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
		if (t == byte[].class) return "BLOB";
		if (t.isPrimitive() || Number.class.isAssignableFrom(t) && t.getName().startsWith("java.lang.")
				|| t == Boolean.class || Date.class.isAssignableFrom(t)) return "INTEGER";
		return null;
	}
}
