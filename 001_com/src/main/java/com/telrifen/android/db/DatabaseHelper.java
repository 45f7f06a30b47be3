/*
 * Opens the app's SQLite database at schema version 2 and creates the rank and invitation tables
 * from SQL held by their helper classes. On any upgrade it drops both tables and rebuilds them, so
 * rows stored before the upgrade are discarded.
 */
package com.telrifen.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrifen.android.sdk.ui.invitation.InviteDBHelper;
import com.telrifen.android.sdk.ui.rank.RankDBHelper;

/**
 * Database helper which creates and updates the database tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade on databases that
		// already exist.
		super(context, "WyxDatabase", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase) {
		try {
			sqliteDatabase.execSQL(RankDBHelper.TABLE_SQL);
			sqliteDatabase.execSQL(InviteDBHelper.TABLE_SQL);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
		try {
			String sql = "DROP TABLE IF EXISTS RankTable";
			sqliteDatabase.execSQL(sql);
			sql = "DROP TABLE IF EXISTS Invite";
			sqliteDatabase.execSQL(sql);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		onCreate(sqliteDatabase);
	}

}
