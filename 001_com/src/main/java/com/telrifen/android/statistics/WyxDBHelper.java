/*
 * Owns the single SQLite database "wyx" that holds the event table defined in StatEventHelper.
 * getInstance builds the helper once and opens a writable handle into the public database field,
 * which StatEventHelper then uses directly. onCreate runs the table's create statement, and
 * onUpgrade drops the table before recreating it, discarding any unsent events.
 */
package com.telrifen.android.statistics;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WyxDBHelper extends SQLiteOpenHelper {
    //微游戏统计数据库名
    private static final String DBNAME_STRING = "wyx";

    //微游戏统计数据库版本
    private static final int DB_VERSION = 1;

    private static volatile WyxDBHelper dbHelper = null;
    public SQLiteDatabase database;

    public static WyxDBHelper getInstance(Context context) {
        if (dbHelper == null) {
            synchronized (WyxDBHelper.class) {
                if (dbHelper == null) {
                    WyxDBHelper helper = new WyxDBHelper(context);
                    // Opening before publishing means callers never see a null database field, but
                    // the first call does the disk work on the calling thread.
                    helper.open();
                    dbHelper = helper;
                }
            }
        }
        return dbHelper;
    }

    public WyxDBHelper(Context context) {
        super(context, DBNAME_STRING, null, DB_VERSION);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + StatEventHelper.DATABASE_EVENT_TABLE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.endTransaction();
        onCreate(db);
    }

    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL(StatEventHelper.CREATE_DATABASE_EVENT_TABLE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.endTransaction();
    }

    public void open() throws SQLException {
        database = getWritableDatabase();
    }
}
