/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: written from this app's callers. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores annotated entities in one SQLite database file (see TableInfo for the mapping). A table is
 * created the first time its class is used; a find on an empty table gives null or an empty list.
 */
public class DbUtils {
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final Context appContext;
	private final SQLiteDatabase db;
	private final Set<String> created = new HashSet<String>();

	private DbUtils(Context appContext, SQLiteDatabase db) {
		this.appContext = appContext;
		this.db = db;
	}

	/** One DbUtils per database name (and application). */
	public static synchronized DbUtils create(Context context, String dbName) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		DbUtils d = INSTANCES.get(dbName);
		if (d == null || d.appContext != app || !d.db.isOpen()) {
			d = new DbUtils(app, app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(dbName, d);
		}
		return d;
	}

	private synchronized TableInfo table(Class<?> type) throws DbException {
		TableInfo t = TableInfo.get(type);
		if (!created.contains(t.name)) {
			exec(new SqlInfo(t.createSql()));
			created.add(t.name);
		}
		return t;
	}

	/** Inserts the entity (each of a List); an auto-increment id is written back into it. */
	public void save(Object entity) throws DbException {
		if (entity instanceof List) {
			for (Object e : (List<?>) entity) save(e);
			return;
		}
		insert(entity, false);
	}

	/** Inserts the entity, or replaces the row with its id. */
	public void saveOrUpdate(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		insert(entity, t.idValue(entity) != null);
	}

	private void insert(Object entity, boolean replace) throws DbException {
		TableInfo t = table(entity.getClass());
		SqlInfo sql = t.insertSql(entity, replace);
		try {
			SQLiteStatement st = db.compileStatement(sql.getSql());
			try {
				bind(st, sql.getBindArgs());
				long rowId = st.executeInsert();
				if (t.autoIncrement && t.idValue(entity) == null) t.setId(entity, rowId);
			} finally {
				st.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Writes the given columns (all when none are given) of the row with the entity's id. */
	public void update(Object entity, String... columns) throws DbException {
		TableInfo t = table(entity.getClass());
		if (t.id == null) throw new DbException("no id in " + entity.getClass().getName());
		SqlInfo sql = t.updateSql(entity, columns);
		if (sql != null) exec(sql);
	}

	/** Deletes the row with the entity's id. */
	public void delete(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		if (t.id == null) throw new DbException("no id in " + entity.getClass().getName());
		exec(new SqlInfo("DELETE FROM \"" + t.name + "\" WHERE \"" + t.idColumn + "\" = ?", t.idValue(entity)));
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		exec(new SqlInfo("DELETE FROM \"" + table(entityType).name + "\""));
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		TableInfo t = table(entityType);
		if (t.id == null) throw new DbException("no id in " + entityType.getName());
		List<T> list = query(entityType, new SqlInfo("SELECT * FROM \"" + t.name + "\" WHERE \"" + t.idColumn + "\" = ? LIMIT 1", idValue));
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		table(selector.getEntityType());
		List<T> list = (List<T>) query(selector.getEntityType(), selector.toSqlInfo(true));
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		// Creates the table first when it is missing, so this gives an empty list where xUtils,
		// for a table not yet created, gives null.
		table(selector.getEntityType());
		return (List<T>) query(selector.getEntityType(), selector.toSqlInfo(false));
	}

	public List<DbModel> findDbModelAll(Selector selector) throws DbException {
		// The table is created here as in findAll, so a new table gives an empty list, where
		// xUtils gives null.
		table(selector.getEntityType());
		List<DbModel> list = new ArrayList<DbModel>();
		try {
			Cursor c = rawQuery(selector.toSqlInfo(false));
			try {
				while (c.moveToNext()) list.add(new DbModel(c));
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	public void execNonQuery(String sql) throws DbException {
		exec(new SqlInfo(sql));
	}

	public void execNonQuery(SqlInfo sqlInfo) throws DbException {
		exec(sqlInfo);
	}

	private void exec(SqlInfo sql) throws DbException {
		try {
			db.execSQL(sql.getSql(), sql.getBindArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private <T> List<T> query(Class<T> type, SqlInfo sql) throws DbException {
		List<T> list = new ArrayList<T>();
		TableInfo t = TableInfo.get(type);
		try {
			Cursor c = rawQuery(sql);
			try {
				while (c.moveToNext()) list.add(t.read(type, c));
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	private Cursor rawQuery(SqlInfo sql) {
		final Object[] args = sql.getBindArgs();
		return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase d, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				bind(query, args);
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql.getSql(), null, null);
	}

	private static void bind(SQLiteProgram st, Object[] args) {
		for (int i = 0; i < args.length; i++) DatabaseUtils.bindObjectToProgram(st, i + 1, args[i]);
	}
}
