/*
 * Keeps a local SQLite copy of invite rows, scoped by the user id and app key that Wyx supplies at
 * each call. One lazily created instance owns the database helper, the template and a single query
 * builder built in the constructor. insert writes rows with replace. The read methods return
 * Cursors filtered to the current user and app, optionally narrowed by a name substring or a row
 * limit.
 */
package com.telrifen.android.sdk.ui.invitation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telrifen.android.db.DatabaseHelper;
import com.telrifen.android.db.Query;
import com.telrifen.android.db.SQLiteTemplate;
import com.telrifen.android.sdk.Wyx;

import java.util.List;

/**
 * 
 * @ClassName: InviteDBHelper
 * @Description: 添加数据库处理
 */
public class InviteDBHelper {
	/**
	 * Created by the first getInstance call and kept afterwards; only that first call's context is
	 * used.
	 */
	private static InviteDBHelper instance;
	public static final String TABLE_NAME = "Invite";
	public static final String KEY_INVITE_ID = "id";
	private static final String KEY_INVITE_GAME_APPID = "appid";
	
	public static final String KEY_INVITE_PROFILE_IMAGE_URL = "profile_image_url";
	private static final String KEY_INVITE_IS_SEND = "issend";
	private static final String KEY_INVITE_CURRENT_USERID = "userid";
	public static final String KEY_INVITE_NAME = "name";

	public DatabaseHelper helper;
	public SQLiteTemplate template;
	public Query query;
	/**
	 * Rows are unique by id alone, so a replace for an id already stored under another user or app
	 * overwrites that row.
	 */
	public static final String TABLE_SQL = new StringBuffer().append(
			"CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
			.append("(").append(KEY_INVITE_ID + " text primary key, ")
			.append(KEY_INVITE_GAME_APPID + " text not null, ")
			.append(KEY_INVITE_PROFILE_IMAGE_URL + " text not null, ")
			.append(KEY_INVITE_IS_SEND + " INTEGER, ")
			.append(KEY_INVITE_CURRENT_USERID + " text not null, ")
			.append(KEY_INVITE_NAME + " text not null);").toString();

	/**
	 * @Description: 创建数据库实例对象
	 * @param context
	 */
	private InviteDBHelper(Context context) {
		helper = new DatabaseHelper(context);
		template = new SQLiteTemplate(helper);
		query = new Query(template.getDb(true));
	}

	public static InviteDBHelper getInstance(Context context) {
		// Locks on the class so two threads cannot both create an instance.
		synchronized (InviteDBHelper.class) {
			if (instance == null) {
				instance = new InviteDBHelper(context);
			}
			return instance;
		}
	}

	public void deleteDBData() {
		// Filters only by user id, so it removes that user's rows for every app key, while the
		// reads also filter by app key.
		query.from(TABLE_NAME).whereEqual(KEY_INVITE_CURRENT_USERID, Wyx.getInstance().getUserId()).delete();
	}

	/**
	 * Stores the given invites for the current user and game.
	 */
	public void insert(List<Invite> list) {
		if (list != null) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Invite gameInvite = list.get(i);
				ContentValues cv = new ContentValues();
				// The id is put as a Long into a text column, which SQLite stores as text because
				// of the column's affinity.
				cv.put(KEY_INVITE_ID, Long.valueOf(gameInvite.getId()));
				cv.put(KEY_INVITE_NAME, gameInvite.getName());
				//标记为0 表示存进数据库
				cv.put(KEY_INVITE_IS_SEND, Integer.valueOf(0));
				cv.put(KEY_INVITE_CURRENT_USERID, Wyx.getInstance().getUserId());
				cv.put(KEY_INVITE_GAME_APPID, Wyx.getInstance().getAppKey());
				cv.put(KEY_INVITE_PROFILE_IMAGE_URL, gameInvite.getProfile_image_url());
				//使用Replace()方法可以自动检测并插入和更新数据（需要使用主键）
				query.into(TABLE_NAME).values(cv).replace();
			}
		}
	}

	/**
	 * @Title: getDataFromDB 
	 * @Description: 查询数据库
	 * @return Cursor    
	 */
	public Cursor getDataFromDB() {
		// No ordering is requested, so rows come back in whatever order SQLite returns them.
		return query.from(TABLE_NAME)
				.whereEqual(
						KEY_INVITE_CURRENT_USERID,
						Wyx.getInstance().getUserId())
				.whereEqual(
						KEY_INVITE_GAME_APPID,
						Wyx.getInstance().getAppKey())
				.select();
	}


	/**
	 * Finds the invites of the current user and game whose name contains the given text.
	 */
	public Cursor getInviteDataByInviteName(String inviteName) {
		// single quotes are doubled so the text stays inside the SQL literal
		String escapedName = String.valueOf(inviteName).replace("'", "''");
		// Only quotes are escaped, so % and _ in the name still act as LIKE wildcards. An empty
		// name matches every row, and a null name becomes "null" through String.valueOf.
		return query.from(TABLE_NAME)
				.whereEqual(
						KEY_INVITE_CURRENT_USERID,
						Wyx.getInstance().getUserId())
				.whereEqual(
						KEY_INVITE_GAME_APPID,
						Wyx.getInstance().getAppKey())
				.where(KEY_INVITE_NAME + " LIKE "
						+ "'%" + escapedName + "%'")
				.select();
	}

	/**
	 * Returns at most limitCount invites of the current user and game.
	 */
	public Cursor getLimitInviteData(int limitCount) {
				// No ordering is set, so which rows fall inside the limit is up to SQLite.
				return query.from(TABLE_NAME)
				.whereEqual(
						KEY_INVITE_CURRENT_USERID,
						Wyx.getInstance().getUserId())
				.whereEqual(
						KEY_INVITE_GAME_APPID,
						Wyx.getInstance().getAppKey())
				.limit(limitCount)
				.select();
	}


}
