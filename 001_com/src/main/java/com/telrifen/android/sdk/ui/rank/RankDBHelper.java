/*
 * Caches leaderboard entries in a local SQLite table and reads them back one page, or one user, at
 * a time. A single shared instance opens the database once and builds one query object that every
 * read and write goes through. insertInfo takes a parsed ranking response and stores the player's
 * own entry and then each friend entry under the given ranking id. Each row is tagged with the
 * logged-in user's id from Wyx. getGameRankList pages those rows back as Rank objects, sorted by
 * rank, for one ranking and one logged-in user.
 */
package com.telrifen.android.sdk.ui.rank;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telrifen.android.db.DatabaseHelper;
import com.telrifen.android.db.Query;
import com.telrifen.android.db.SQLiteTemplate;
import com.telrifen.android.sdk.Wyx;

import java.util.ArrayList;
import java.util.List;

public class RankDBHelper {
    
    public static final String TABLE_NAME = "RankTable";
    private static final String KEY_RANKID = "rankId";
    private static final String KEY_SCORE = "score";
    private static final String KEY_PROFILE_IMAGE_URL = "profile_image_url";
    private static final String KEY_NAME = "name";
    private static final String KEY_USERID = "userId";
    private static final String KEY_VERIFIED = "verified";
    private static final String KEY_VERIFIED_TYPE = "verified_type";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_CURRENTUSERID = "currentUserId";
    
    private static final String KEY_TIME_INFO = "time_info";
    private static final String KEY_RANK = "rank";
    /**
     * Created lazily by getInstance and reused afterwards.
     */
    public static RankDBHelper instance;
    
    /**
     * All three are built together in the constructor, and query wraps the writable database from
     * template, so its reads and writes share that one handle.
     */
    public Query query;
    public SQLiteTemplate template;
    public DatabaseHelper helper;
    
    private RankDBHelper(Context context) {
        helper = new DatabaseHelper(context);
        template = new SQLiteTemplate(helper);
        query = new Query(template.getDb(true));
    }
    
    /**
     * The check and the creation run under a class lock, so concurrent first calls still create
     * one instance; the context from the first call is the one kept, and later contexts are
     * ignored.
     */
    public static RankDBHelper getInstance(Context context) {
        synchronized (RankDBHelper.class) {
            if (instance == null) {
                instance = new RankDBHelper(context);
            }
            return instance;
        }
    }
    
    /**
     * The composite key of userId, currentUserId and rankId allows one row per ranked user, per
     * logged-in user, per ranking, so writing the same user again for the same pair targets the
     * existing row.
     */
    public static String TABLE_SQL = new StringBuffer()
    .append("CREATE TABLE IF NOT EXISTS ")
    .append(TABLE_NAME)
    .append("(")
    .append(KEY_RANK + " integer, ")
    .append(KEY_USERID + " long, ")
    .append(KEY_RANKID + " text, ")
    .append(KEY_SCORE + " text, ")
    .append(KEY_PROFILE_IMAGE_URL + " text, ")
    .append(KEY_NAME + " text, ")
    .append(KEY_VERIFIED + " boolean, ")
    .append(KEY_VERIFIED_TYPE + " integer, ")
    .append(KEY_GENDER + " text, ")
    .append(KEY_CURRENTUSERID + " text, ")
    .append(KEY_TIME_INFO + " long, ")
    .append("PRIMARY KEY (" + KEY_USERID + ", " + KEY_CURRENTUSERID + ", " + KEY_RANKID  + ")")
    .append(");").toString();
    
    /**
     * Returns null for a null argument or when no row matches. The filter leaves out
     * currentUserId, so when several logged-in users cached the same user, whichever row the query
     * returns first is used.
     */
    public Rank getCurrentUserInfoById(String userId, String rankId) {
        if (userId == null || rankId == null) {
            return null;
        }
        Rank currentUserInfo = null;
        Cursor cursor = query.from(TABLE_NAME).whereEqual(KEY_USERID, userId).whereEqual(KEY_RANKID, rankId).select();
        if (cursor.moveToFirst()) {
            currentUserInfo = new Rank();
            int genderIndex = cursor.getColumnIndex(KEY_GENDER);
            String gender = cursor.getString(genderIndex);
            currentUserInfo.setGender(gender);
            
            int profile_image_urlIndex = cursor.getColumnIndex(KEY_PROFILE_IMAGE_URL);
            String profile_image_url = cursor.getString(profile_image_urlIndex);
            currentUserInfo.setHeadPic(profile_image_url);
            
            int rankNumIndex = cursor.getColumnIndex(KEY_RANK);
            // rank is an integer column read as a string, so a stored 3 comes back as "3".
            String rankNum = cursor.getString(rankNumIndex);
            currentUserInfo.setRank(rankNum);
            
            int nameIndex = cursor.getColumnIndex(KEY_NAME);
            String name = cursor.getString(nameIndex);
            currentUserInfo.setUserName(name);
            
            int scoreIndex = cursor.getColumnIndex(KEY_SCORE);
            String score = cursor.getString(scoreIndex);
            currentUserInfo.setScore(score);
        }
        cursor.close();
        return currentUserInfo;
    }
    
    public void insertInfo(RankJson gameRank, String rankId) {
        if(gameRank == null){
            return ;
        }
        // Any exception, such as a missing data or friends section, is printed and swallowed;
        // because the self entry is written first, it can be stored while the friends are not.
        try {
            insertUserInfo(gameRank.getData().getSelfInfo(), rankId);
            insertFriendUserInfos(gameRank.getData().getUserInfo().getData(), rankId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list writes nothing; the list itself must be non-null.
     */
    public void insertFriendUserInfos(List<Rank> friendUserInfos, String rankId) {
        int len = friendUserInfos.size();
        if (len <= 0) {
            return ;
        }
        for (int i = 0; i < len; i++) {
            insertUserInfo(friendUserInfos.get(i), rankId);
        }
    }
    
    /**
     * Only rank, the ids, score, image URL, name and gender are put in the values; verified,
     * verified_type and time_info are not. currentUserId is read from Wyx at write time, which
     * scopes the row to whoever is logged in then.
     */
    public void insertUserInfo(Rank gameScore, String rankId) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_RANK, gameScore.getRank());
        cv.put(KEY_USERID, gameScore.getUserId());
        cv.put(KEY_CURRENTUSERID, Wyx.getInstance().getUserId());
        cv.put(KEY_RANKID, rankId);
        cv.put(KEY_SCORE, gameScore.getScore());
        cv.put(KEY_PROFILE_IMAGE_URL, gameScore.getHeadPic());
        cv.put(KEY_NAME, gameScore.getUserName());
        cv.put(KEY_GENDER, gameScore.getGender());
        query.into(TABLE_NAME).values(cv).replace();
    }

    /**
     * Returns an open cursor that the caller must close. Rows are filtered by ranking and
     * logged-in user, sorted by the integer rank column, and cut to the startRow/pageSize window
     * passed to limit.
     */
    public Cursor getRankData(String currentUserId, String rankId, int startRow, int pageSize) {
       return query.from(TABLE_NAME).whereEqual(KEY_RANKID, rankId).whereEqual(KEY_CURRENTUSERID, currentUserId)
               .limit(startRow, pageSize).orderBy(KEY_RANK).select();
    } 
    
    /**
     * Counts every row across all rankings and logged-in users; count(*) always yields exactly one
     * row, so moveToFirst needs no check.
     */
    public int getGameRankCount() {
        String sql = "select count(*) from RankTable";
        Cursor cursor = template.getDb(false).rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
    
    /**
     * When no rows match, the result is an empty list rather than null, and the cursor is closed
     * in both cases.
     */
    public List<Rank> getGameRankList(String userId, String rankId, int startRow,
            int pageSize) {
        
        Cursor cursor = getRankData(userId, rankId, startRow, pageSize);
        List<Rank> rankList = new ArrayList<Rank>();
        if (cursor.moveToFirst()) {
            do {
                Rank userInfo = new Rank();
                int rankIndex = cursor.getColumnIndex(KEY_RANK);
                String rank = cursor.getString(rankIndex);
                userInfo.setRank(rank);
                
                int nameIndex = cursor.getColumnIndex(KEY_NAME);
                String name = cursor.getString(nameIndex);
                userInfo.setUserName(name);
                
                int scoreIndex = cursor.getColumnIndex(KEY_SCORE);
                String score = cursor.getString(scoreIndex);
                userInfo.setScore(String.valueOf(score));

                int genderIndex = cursor.getColumnIndex(KEY_GENDER);
                String gender = cursor.getString(genderIndex);
                userInfo.setGender(gender);

                int timeInfoIndex = cursor.getColumnIndex(KEY_TIME_INFO);
                cursor.getString(timeInfoIndex);
                
                cursor.getColumnIndex(KEY_VERIFIED_TYPE);
                
                int profile_image_urlIndex = cursor.getColumnIndex(KEY_PROFILE_IMAGE_URL);
                String profile_image_url = cursor.getString(profile_image_urlIndex);
                userInfo.setHeadPic(profile_image_url);
                
                rankList.add(userInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rankList;
    }
}
