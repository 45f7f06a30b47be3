/*
 * Builds one single-table statement at a time on a shared SQLiteDatabase. from or into clears all
 * clause state; where and whereEqual add AND-joined conditions; limit, orderBy and values fill the
 * other slots; select, delete or replace runs the statement. The state persists after running
 * until the next from or into.
 */
package com.telrifen.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 链式拼装单表查询: from/into开始一条新语句, select/delete/replace执行;
 * whereEqual的值以?参数绑定
 */
public class Query {

	private final SQLiteDatabase db;
	private String table;
	private final StringBuilder where = new StringBuilder();
	private final List<String> whereArgs = new ArrayList<String>();
	private String limit;
	private String orderBy;
	private ContentValues values;

	public Query(SQLiteDatabase db) {
		this.db = db;
	}

	public Query from(String table) {
		reset(table);
		return this;
	}

	public Query into(String table) {
		reset(table);
		return this;
	}

	private void reset(String table) {
		this.table = table;
		where.setLength(0);
		whereArgs.clear();
		limit = null;
		orderBy = null;
		values = null;
	}

	public Query whereEqual(String column, String value) {
		where(column + " = ?");
		whereArgs.add(value);
		return this;
	}

	/**
	 * from("t").whereEqual("a","1").where("b > 2") yields "a = ? AND b > 2" with args ["1"]; raw
	 * clauses go in as written.
	 */
	public Query where(String clause) {
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append(clause);
		return this;
	}

	public Query limit(int count) {
		limit = String.valueOf(count);
		return this;
	}

	public Query limit(int offset, int count) {
		// Gives SQLite's "offset,count" form, so limit(20, 10) skips 20 rows and returns 10.
		limit = offset + "," + count;
		return this;
	}

	public Query orderBy(String column) {
		orderBy = column;
		return this;
	}

	public Query values(ContentValues values) {
		this.values = values;
		return this;
	}

	public Cursor select() {
		return db.query(table, null, selection(), selectionArgs(), null, null, orderBy, limit);
	}

	public int delete() {
		return db.delete(table, selection(), selectionArgs());
	}

	/**
	 * Uses only the table and values; where clauses, limit and orderBy are ignored.
	 */
	public long replace() {
		return db.replace(table, null, values);
	}

	private String selection() {
		// With no conditions the selection is null, so select and delete cover every row.
		return where.length() > 0 ? where.toString() : null;
	}

	private String[] selectionArgs() {
		return whereArgs.toArray(new String[whereArgs.size()]);
	}
}
