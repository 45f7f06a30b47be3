/*
 * Queues analytics events as rows in one SQLite table and later uploads them as JSON form posts,
 * each upload running in its own AsyncTask. Writers such as onEvent and insertData add rows. Each
 * send method reads matching rows through getData and posts them with sendStatisticsData. In the
 * response handler it stores a send time and deletes only rows no newer than the last rowid it
 * read. Session tracking keeps a separate "id:time;id:time" string in preferences, which
 * isSessionOver inspects and getSessionStartAndEndTimeMap consumes and clears. getInstance must
 * run before any static preference helper, because it sets the file names they read.
 */
package com.telrifen.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: every getInstance call returns the object built on the first call, so the Context
 * kept in the context field is the one passed that first time, whatever later callers pass.
 */
public class StatEventHelper {

    //事件id
    public static final String EVENT_ID = "eventID";
    //事件时间
    public static final String EVENT_TIMESTAMP = "eventTime";
    //事件属性
    public static final String EVENT_MAP = "eventAttr";

    /**
     * Form field names posted by sendStatisticsData next to the appKey field; sendTime carries
     * seconds, not milliseconds.
     */
    private static final String JSON = "json";
    private static final String SEND_TIME = "sendTime";

    private static final String PLATFORMTYPE = "platformType";
    private static final String ANDROID = "2";
    //游戏开始时间
    private static final String RUNSTART = "runStart";
    //游戏结束时间
    private static final String RUNEND = "runEnd";
    //游戏结束时联网状态
    private static final String NETSTATUS = "netStatus";
    //主键
    public static final String ROWID = "rowid";
    //调取默认时间
    public static final int DEF_TIMESTAMP = -1;

    //记录接口调用的数据表
    public static final String DATABASE_EVENT_TABLE = "wyx_event_table";

    //建表语句
    public static final String CREATE_DATABASE_EVENT_TABLE = "CREATE TABLE IF NOT EXISTS "
            + DATABASE_EVENT_TABLE + "("
            + ROWID + " INTEGER PRIMARY KEY, "
            + EVENT_ID + " text not null, "
            + EVENT_TIMESTAMP + " integer not null, "
            + EVENT_MAP + " text );";

    private final Context context;
    //appKey参数名
    private static final String APP_KEY = "appKey";
    //微游戏统计
    private static final String TAG = "微游戏统计";
    /**
     * Assigned by the constructor; WyxDBHelper.getInstance has already opened its database field
     * for writing, so every insert, query and delete here goes through that one shared handle.
     */
    private static WyxDBHelper dbHelper;
    /**
     * Built lazily by createHttpClient. executeHttpPostRequest reads it directly, so it is null
     * unless createHttpClient ran first.
     */
    private static HttpClient httpClient = null;
    private static StatEventHelper eventdao = null;
    /**
     * These preference file names stay null until getInstance builds the instance; the static
     * timestamp helpers pass them to WyxUtil unchanged, so calling those helpers before
     * getInstance passes null.
     */
    private static String eventSendTimeFile = null;
    private static String onPauseOnResumeEventInfoFile = null;
    private static String onEventBeginTimeFile = null;
    //距上一次暂停超过该时间(单位毫秒)即认为session结束
    private static long SESSION_DUE = 1000;
    //两次http post请求发送的最小间距(单位毫秒)
    private static long HTTP_SEND_DUE = 1000 * 60 * 60 * 24;
    //session中断发送的url
    private static String SESSIONOVERURL = "http://stats.example/stat/runStat";
    //系统错误信息发送的url
    private static String SYSERRURL = "http://stats.example/stat/errorStat";
    //自定义事件发送的url
    private static String SELFDEFINEEVENTURL ="http://stats.example/stat/actionStat";
    //手机基本信息发送的url
    private final String MOBILEINFOURL ="http://stats.example/stat/baseStat";
    //读取错误日志时使用的类型
    private final String ERRORLOG = "errorLog";
    //读取session中断记录时使用的类型
    private final String RUNLOG = "runlog";
    //分割符1
    private final String divider1 = ":";
    //分割符2
    private final String divider2 = ";";

    /**
     * Double-checked creation under the class lock; the file names are assigned inside the same
     * block, so they become non-null exactly when the instance is first built.
     */
    public static StatEventHelper getInstance(Context context) {
        if (eventdao == null) {
            synchronized (StatEventHelper.class) {
                if (eventdao == null) {
                    eventdao = new StatEventHelper(context);
                    eventSendTimeFile = "wyx_timestamp_file";
                    onPauseOnResumeEventInfoFile = "wyx_onPauseOnResumeEventInfo_file";
                    onEventBeginTimeFile = "wyx_onEventBeginTimeFile_file";
                }
            }
        }
        return eventdao;
    }

    private StatEventHelper(Context context) {
        this.context = context;
        // Fetching the database helper here means the first getInstance call may create the
        // database and its table on the calling thread.
        dbHelper = WyxDBHelper.getInstance(context);
    }

    //record new event to database
    public void insertData(String event_id, long event_timestamp, String json) {
        ContentValues initialValues = new ContentValues();
        // A null INTEGER PRIMARY KEY lets SQLite assign the next rowid; that rowid later bounds
        // the delete that follows an upload.
        initialValues.putNull(ROWID);
        initialValues.put(EVENT_ID, event_id);
        initialValues.put(EVENT_TIMESTAMP, event_timestamp);
        initialValues.put(EVENT_MAP, json);
        dbHelper.database.insert(DATABASE_EVENT_TABLE, null, initialValues);
    }

    public void deleteData(String whereCase) {
        // whereCase goes to SQLite as raw text with no bound arguments; a null clause removes
        // every row in the table.
        dbHelper.database.delete(DATABASE_EVENT_TABLE, whereCase, null);
    }

    /**
     *
     * @param whereClause 查询条件
     * @param specialEventType 为空时按事件格式输出,否则输出整个属性json
     * @param maxRowId 用来接收条件成立的最大rowid
     * @return 查询结果的json数组字符串
     */
    public String getData(String whereClause, String specialEventType, StringBuffer maxRowId) {
        JSONArray jsonArray = new JSONArray();
        Cursor mCursor = null;
        try {
            // The query has no ORDER BY, so rows come back in whatever order SQLite returns them.
            mCursor = dbHelper.database.query(DATABASE_EVENT_TABLE, null, whereClause, null, null, null, null);
            if (mCursor.moveToFirst()) {
                // Iterate over all the cursor rows...
                do {
                    JSONObject jSonObject = new JSONObject();

                    //记录下游标最后一次指向的时候的id
                    maxRowId.delete(0, maxRowId.length());
                    maxRowId.append(mCursor.getString(mCursor.getColumnIndex(ROWID)));

                    if (TextUtils.isEmpty(specialEventType)) {
                        String eventId = String.valueOf(mCursor.getInt(mCursor.getColumnIndex(EVENT_ID)));
                        jSonObject.put(EVENT_ID, eventId);
                        // Stored milliseconds become whole seconds by integer division, e.g. 5123
                        // becomes 5.
                        jSonObject.put(EVENT_TIMESTAMP, mCursor.getLong(mCursor.getColumnIndex(EVENT_TIMESTAMP)) / 1000);

                        JSONObject attr = new JSONObject(mCursor.getString(mCursor.getColumnIndex(EVENT_MAP)));
                        // For event id "2", the userId attribute is moved out of the attributes
                        // into an "object" field on the event itself.
                        if (eventId.equals(WyxStat.LOGIN_STAT)) {
                            //登陆事件，将登陆的userid从属性中转移到json根
                            jSonObject.put("object", attr.optString("userId"));
                            attr.remove("userId");
                        }
                        jSonObject.put(EVENT_MAP, attr);
                        jsonArray.put(jSonObject);
                    } else {
                        //出整个json,用于错误日志发送
                        jsonArray.put(new JSONObject(mCursor.getString(mCursor.getColumnIndex(EVENT_MAP))));
                    }

                } while (mCursor.moveToNext());
            }
        } catch (JSONException e) {
            // A malformed attribute string ends the loop here. Rows read before it are still
            // returned, and maxRowId already holds the failing row's id.
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        // No matching rows gives "[]", which every sender checks for before posting.
        return jsonArray.toString();
    }

    /**
     * 发送系统错误日志
     */
    public void sendSyserrEventData() {
        // Runs only when an app key exists and at least HTTP_SEND_DUE (86,400,000 ms) has passed
        // since the time stored under "syserr". A missing entry reads as -1, so the
        // elapsed time is huge and the check passes.
        if (isAppkeyExist() && HTTP_SEND_DUE <= (System.currentTimeMillis() - getLastSendTimeStamp(context, "syserr"))) {
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... param) {
                    StringBuffer rowIdBuffer = new StringBuffer();
                    String jsonstr = getData(EVENT_ID + "= 'syserr'", ERRORLOG, rowIdBuffer);
                    if (!jsonstr.equals("[]") && !(TextUtils.isEmpty(jsonstr))) {
                        String whereCondition = EVENT_ID + "= 'syserr'";
                        // Example: rowIdBuffer "42" gives "eventID= 'syserr' AND rowid<=42", so
                        // error rows inserted while the post is in flight survive the delete.
                        final StringBuffer stringBuffer = appendRowIdWhereCondition(whereCondition, rowIdBuffer.toString());
                        WyxLog.e(TAG, "sending 系统错误 json:" + jsonstr);
                        // Blocks this background thread until the handler returns. Network
                        // failures are swallowed inside, so the rows stay and are picked up again
                        // on the next call.
                        sendStatisticsData(context, SYSERRURL, jsonstr, new ResponseHandler<HttpResponse>() {
                            public HttpResponse handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                                WyxLog.e(TAG, "系统错误" + EntityUtils.toString(response.getEntity()));
                                // Runs only for a 200 answer (see executeHttpPostRequest), so the
                                // rows are removed once the server accepts them.
                                saveSendTimeStamp(context, "syserr", System.currentTimeMillis());
                                StatEventHelper.getInstance(context).deleteData(stringBuffer.toString());
                                return null;
                            }
                        });
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * 发送session请求
     */
    public void sendSessionoverEventData() {
        // Unlike error logs, session records have no time gate; every call with an app key tries
        // to send.
        if (isAppkeyExist()) {
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... param) {
                    StringBuffer rowIdBuffer = new StringBuffer();
                    String jsonstr = getData(EVENT_ID + "= 'sessionover'", RUNLOG, rowIdBuffer);
                    if (!jsonstr.equals("[]") && !(TextUtils.isEmpty(jsonstr))) {
                        String whereCondition = EVENT_ID + "= 'sessionover'";
                        final StringBuffer stringBuffer = appendRowIdWhereCondition(whereCondition, rowIdBuffer.toString());
                        WyxLog.e(TAG, "sending 启动 json" + jsonstr);
                        sendStatisticsData(context, SESSIONOVERURL, jsonstr, new ResponseHandler<HttpResponse>() {
                            public HttpResponse handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                                WyxLog.e(TAG, "启动" + EntityUtils.toString(response.getEntity()));

                                saveSendTimeStamp(context, "sessionover", System.currentTimeMillis());
                                StatEventHelper.getInstance(context).deleteData(stringBuffer.toString());
                                return null;
                            }
                        });
                    }
                    return null;
                }
            }.execute();
        }
    }

    public void sendSelfDefineEventData() {
        if (isAppkeyExist()) {
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... param) {
                    // Custom events are every row that is neither an error log nor a session
                    // record; getData formats them as events because no special type is passed.
                    String whereCondition = EVENT_ID + " <> 'syserr' AND " + EVENT_ID + " <> 'sessionover'";
                    StringBuffer rowIdBuffer = new StringBuffer();
                    String jsonstr = getData(whereCondition, null, rowIdBuffer);
                    // Built before the emptiness check, but used for deletion only when rows were
                    // found.
                    final StringBuffer stringBuffer = appendRowIdWhereCondition(whereCondition, rowIdBuffer.toString());
                    if (!jsonstr.equals("[]") && !(TextUtils.isEmpty(jsonstr))) {
                        WyxLog.e(TAG, "sending 自定义事件 json" + jsonstr);
                        sendStatisticsData(context, SELFDEFINEEVENTURL, jsonstr, new ResponseHandler<HttpResponse>() {
                            public HttpResponse handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                                WyxLog.e(TAG, "自定义事件" + EntityUtils.toString(response.getEntity()));

                                saveSendTimeStamp(context, "selfevent", System.currentTimeMillis());
                                StatEventHelper.getInstance(context).deleteData(stringBuffer.toString());
                                return null;
                            }
                        });
                    }
                    return null;
                }
            }.execute();
        }
    }

    public void sendMobileInfoData() {
        // Sends only while no "sendmobileinfo" time is stored, so after one post answered with 200
        // it is never sent again. A failed post stores nothing, and the next call retries.
        if (isAppkeyExist() && DEF_TIMESTAMP == getLastSendTimeStamp(context, "sendmobileinfo")) {
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... param) {

                    JSONObject jsonObject = WyxUtil.getMobileInfoJsonObject(context);

                    sendStatisticsData(context, MOBILEINFOURL, jsonObject.toString(), new ResponseHandler<HttpResponse>() {
                        public HttpResponse handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                            WyxLog.e(TAG, "基本信息" + EntityUtils.toString(response.getEntity()));

                            saveSendTimeStamp(context, "sendmobileinfo", System.currentTimeMillis());
                            return null;
                        }
                    });
                    return null;
                }
            }.execute();
        }
    }

    private boolean isAppkeyExist() {
        boolean flag = true;
        // Read through WyxUtil on every call. An empty value is logged with Log.e directly rather
        // than WyxLog, so it prints even when WyxLog is off, and it blocks every send.
        String appkey = WyxUtil.getApplicationMetaData(context, "WYX_APPKEY");
        if (TextUtils.isEmpty(appkey)) {
            Log.e(TAG, "无法读取您的APPKEY");
            flag = false;
        }
        return flag;
    }

    private StringBuffer appendRowIdWhereCondition(String whereCondition, String rowId) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(whereCondition);
        // With an empty rowId the clause stays unbounded; the send methods delete with it only
        // after getData found rows, so that case does not reach a delete.
        if (!TextUtils.isEmpty(rowId)) {
            stringBuffer.append(" AND " + ROWID + "<=" + rowId);
        }
        return stringBuffer;
    }

    public void onEvent(String event_id, Map<String, String> map) {
        // Stored in milliseconds; getData converts it to seconds when building the upload.
        long event_timestamp = System.currentTimeMillis();
        insertData(event_id, event_timestamp, new JSONObject(map).toString());
    }

    public static void sendStatisticsData(Context context, String URI, String Json, ResponseHandler<HttpResponse> responseHandler) {
        try {
            // Must precede executeHttpPostRequest, which reads the shared client without creating
            // it.
            createHttpClient();
            HttpPost request = new HttpPost(URI);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(APP_KEY, WyxUtil.getApplicationMetaData(context, "WYX_APPKEY")));

            params.add(new BasicNameValuePair(JSON, Json));
            // Example: 5123 ms since the epoch is posted as "5".
            params.add(new BasicNameValuePair(SEND_TIME, String.valueOf(System.currentTimeMillis() / 1000)));
            params.add(new BasicNameValuePair("deviceID", WyxUtil.getDeviceId(context)));
            params.add(new BasicNameValuePair(PLATFORMTYPE, ANDROID));

            //编码

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

            request.setEntity(entity);

            // If the client could not be built, the call fails with a NullPointerException that
            // executeHttpPostRequest does not catch, so it lands in the catch below.
            executeHttpPostRequest(request, responseHandler);

        } catch (Exception e) {
            // Every failure ends here without retry; the caller's rows stay in the table because
            // only the response handler deletes them.
            e.printStackTrace();
        }

    }

    /**
     * One client with a thread-safe connection manager is shared, so several upload AsyncTasks can
     * post at the same time. It registers plain http on port 80 and https on port 443.
     */
    private static HttpClient createHttpClient() {
        try {
            if (httpClient == null) {
                synchronized (WyxStat.class) {
                    if (httpClient == null) {
                        HttpParams params = new BasicHttpParams();
                        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
                        HttpProtocolParams.setUseExpectContinue(params, true);
                        SchemeRegistry schemeRegistry = new SchemeRegistry();
                        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                                .getSocketFactory(), 443));
                        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
                        httpClient = new DefaultHttpClient(ccm, params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpClient;
    }

    public static void executeHttpPostRequest(HttpPost request, ResponseHandler<HttpResponse> responseHandler) {
        try {
            // The handler runs inside execute, and only for a 200 answer: with any other status the
            // rows and send times stay as they were. Protocol and IO errors, including an
            // IOException thrown by the handler while reading the body, are only printed, so
            // callers cannot tell whether the send happened.
            httpClient.execute(request, new ResponseHandler<HttpResponse>() {
                public HttpResponse handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? responseHandler.handleResponse(response) : null;
                }
            });
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    Map<String, String> getSessionStartAndEndTimeMap(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        String onPauseOnResumeEventInfo = getOnPauseOnResumeEventInfo(context);
        // Example: "resume:1000;pause:5000" has its first ':' at 6 and first ';' at 11, giving
        // start "1000"; end is the text after the last ':', "5000".
        int indexFirstDivider1 = onPauseOnResumeEventInfo.indexOf(divider1);
        int indexFirstDivider2 = onPauseOnResumeEventInfo.indexOf(divider2);
        String startTime = String.valueOf(System.currentTimeMillis());
        String endTime = startTime;
        // With no ';' (a single record such as "a:1000") or an empty string, both times stay at
        // the current time.
        if (indexFirstDivider1 != -1 && indexFirstDivider2 != -1 && indexFirstDivider1 < indexFirstDivider2) {
            startTime = onPauseOnResumeEventInfo.substring(indexFirstDivider1 + 1, indexFirstDivider2);
            endTime = onPauseOnResumeEventInfo.substring(onPauseOnResumeEventInfo.lastIndexOf(divider1) + 1, onPauseOnResumeEventInfo.length());
        }
        map.put(RUNSTART, startTime);
        map.put(RUNEND, endTime);
        String[] netType = WyxUtil.getNetType(context);
        // Only the first element of the array from WyxUtil.getNetType is recorded.
        map.put(NETSTATUS, netType[0]);
        // Reading consumes the record: a second call before anything is appended sees an empty
        // string and reports the current time for both start and end.
        clearOnPauseOnResumeEventInfo(context);
        return map;
    }

    public static boolean dontSend(Context context, String event_id) {
        boolean result = false;
        if (!WyxUtil.getNetType(context)[0].equals("Unknown")) {
            result = true;
        }
        return result;
    }

    static void saveOnEventBeginTimestamp(Context context, String event_id, long timestamp) {
        SharedPreferences sharedPreferences = WyxUtil.getSharedPreferencesByFileName(context, onEventBeginTimeFile);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Keyed by event id, so a second save for the same id overwrites the earlier begin time.
        editor.putLong(event_id, timestamp);
        editor.commit();
    }

    static long getOnEventBeginTimestamp(Context context, String event_id) {
        // Returns -1 when no begin time was saved for this id.
        return WyxUtil.getSharedPreferencesByFileName(context, onEventBeginTimeFile).getLong(event_id, DEF_TIMESTAMP);
	}

	static void clearOnEventBeginTimestamp(Context context) {
		SharedPreferences sharedPreferences = WyxUtil.getSharedPreferencesByFileName(context, onEventBeginTimeFile);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Removes begin times for every event id, not just one.
		editor.clear();
		editor.commit();
	}

    private void saveSendTimeStamp(Context context, String event_id, long timestamp) {
        SharedPreferences sharedPreferences = WyxUtil.getSharedPreferencesByFileName(context, eventSendTimeFile);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // One entry per upload kind ("syserr", "sessionover", "selfevent", "sendmobileinfo"), each
        // overwritten on every post answered with 200.
        editor.putLong(event_id, timestamp);
        editor.commit();
    }

    private long getLastSendTimeStamp(Context context, String event_id) {
        // -1 means this kind has never been answered with 200; the send methods rely on that value.
        return WyxUtil.getSharedPreferencesByFileName(context, eventSendTimeFile).getLong(event_id, DEF_TIMESTAMP);
    }

    //追加一条"事件id:时间戳"记录,多条之间用divider2分隔
    void appendOnPauseOnResumeEventInfo(Context context, String eid) {
        String createOnPauseOnResumeEventInfo = createOnPauseOnResumeEventInfo(eid);
        StringBuffer buffer = new StringBuffer();
        SharedPreferences sharedPreferences = WyxUtil.getSharedPreferencesByFileName(context,
                onPauseOnResumeEventInfoFile);
        // Example: empty storage becomes "pause:5000"; a later call turns it into
        // "pause:5000;resume:6000".
        String tempstr = sharedPreferences.getString("WyxOnPauseOnResumeEventInfo", "");
        if (!TextUtils.isEmpty(tempstr)) {
            buffer.append(getOnPauseOnResumeEventInfo(context));
            buffer.append(divider2);
        }
        buffer.append(createOnPauseOnResumeEventInfo);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("WyxOnPauseOnResumeEventInfo", buffer.toString());
        editor.commit();
    }

    private String getOnPauseOnResumeEventInfo(Context context) {
        return WyxUtil.getSharedPreferencesByFileName(context, onPauseOnResumeEventInfoFile).getString(
                "WyxOnPauseOnResumeEventInfo", "");
    }

    private void clearOnPauseOnResumeEventInfo(Context context) {
        SharedPreferences sharedPreferences = WyxUtil.getSharedPreferencesByFileName(context,
                onPauseOnResumeEventInfoFile);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    private String createOnPauseOnResumeEventInfo(String eid) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(eid);
        buffer.append(divider1);
        // Each record is "eid:millis"; the parsers above take the first and the last ':' as field
        // boundaries.
        buffer.append(System.currentTimeMillis());
        return buffer.toString();
    }

    public boolean isSessionOver(Context context) {
        boolean flag = false;
        String info = getOnPauseOnResumeEventInfo(context);
        // An empty record means no pause or resume has been logged, so the session is not over.
        if (!TextUtils.isEmpty(info)) {
            int indexLastDivider = info.lastIndexOf(divider1);
            if (indexLastDivider != -1) {
                String lastEndTimeStr = info.substring(indexLastDivider + 1, info.length());
                // Assumes the text after the last ':' is a number, which
                // createOnPauseOnResumeEventInfo always writes; other text would throw
                // NumberFormatException.
                Long lastEndTime = Long.parseLong(lastEndTimeStr);
                long currentTime = System.currentTimeMillis();
                // Example: last time 5000 and current time 6500 gives 1500, which exceeds
                // SESSION_DUE of 1000 ms, so the session counts as over.
                if (SESSION_DUE < (currentTime - lastEndTime)) {
                    flag = true;
                }
            } else {
                flag = false;
            }
        }
        return flag;
    }
}
