/*
 * Hands out the database from a SQLiteOpenHelper, writable or readable as asked; the helper opens
 * or creates it on first use.
 */
package com.telrifen.android.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 从SQLiteOpenHelper取得数据库
 */
public class SQLiteTemplate {

	private final SQLiteOpenHelper helper;

	public SQLiteTemplate(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public SQLiteDatabase getDb(boolean writable) {
		return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
	}
}
