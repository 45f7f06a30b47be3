/*
 * Static entry point for analytics: each call gets the StatEventHelper instance for the context
 * and hands it an event ID plus a string map. Timed events need onEventBegin before onEventEnd,
 * with the begin time kept by the helper. onResume and onPause record activity transitions.
 * onError installs a crash handler that logs a system-error event and then ends the process.
 */
package com.telrifen.android.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class WyxStat {
	
	/**
	 * Set only by onError and passed on to the crash handler.
	 */
	private static Context mContext;
	
	/**
	 * Message code that the onError handler thread answers by killing the current process.
	 */
	public static final int CRASH = 1;

	public static final String LOGIN_STAT = "2";

	@SuppressWarnings("unused")
	private WyxStat() {
	}

	/**
	 * 属性键
	 */
	public static final String ATTRKEY = "attrKey";

	/**
	 * 发送移动设备各种信息事件ID
	 */
	public static final String SENDMOBILEINFO = "sendmobileinfo";
	/**
	 * 发送系统异常事件ID
	 */
	public static final String SYSERREVENT = "syserr";
	/**
	 * 会话结束事件ID
	 */
	public static final String SESSIONOVEREVENT = "sessionover";
	/**
	 * 发送自定义事件ID
	 */
	public static final String SENDEVENT = "selfevent";
	/**
	 * 事件属性键
	 */
	public static final String OBJECT = "object";
	/**
	 * 用户自定义事件,获取应用data
	 * context 

	 * 事件的ID
	 * 事件的键值对
	 */

	public static void onEvent(Context context, String event_id,
			Map<String, String> map) {
		StatEventHelper statEventHelper = StatEventHelper.getInstance(context);
		// A null map is replaced by an empty one, so the helper never receives null from this
		// overload.
		if (null == map) {
			map = new HashMap<String, String>();
		}
		statEventHelper.onEvent(event_id, map);
	}

	/**
	 * 用户自定义事件,获取应用data
	 * context 
	 * 事件ID    label标签
	 */
	public static void onEvent(Context context, String event_id, String label) {
		StatEventHelper statEventHelper = StatEventHelper.getInstance(context);
		Map<String, String> map = new HashMap<String, String>();
		// The label becomes the event's single attribute, stored under ATTRKEY.
		map.put(ATTRKEY, label);
		statEventHelper.onEvent(event_id, map);
	}

	/**
	 * 用户自定义事件,获取应用data
	  事件ID
	 */
	public static void onEvent(Context context, String event_id) {
		StatEventHelper statEventHelper = StatEventHelper.getInstance(context);
		statEventHelper.onEvent(event_id, new HashMap<String, String>());
	}

	/**
	 * 统计某段时间的数据，必须与{@link #onEventEnd(Context, String) onEventEnd}
	 * 配套使用，否则统计数据无效 {@link #onEventEnd(Context, String) onEventEnd}
	 * 
	 * @param context
	 * @param event_id
	 *            事件id
	 */
	public static void onEventBegin(Context context, String event_id) {
		StatEventHelper.saveOnEventBeginTimestamp(context, event_id,
				System.currentTimeMillis());
	}

	/**
	 * 统计某段时间的数据，必须与{@link #onEventBegin(Context, String)
	 * onEventBegin}配套使用，否则统计数据无效
	 * 
	 * @param context
	 * @param event_id
	 *            事件id
	 */
	public static void onEventEnd(Context context, String event_id) {
		long onEventBeginTimestamp = StatEventHelper
				.getOnEventBeginTimestamp(context, event_id);
		WyxLog.e("StatEventHelper.getOnEventBeginTimestamp(context, event_id)",
				String.valueOf(onEventBeginTimestamp));
		// Only a stored begin time that differs from DEF_TIMESTAMP produces an event, so without a
		// matching onEventBegin nothing is sent.
		if (StatEventHelper.DEF_TIMESTAMP != onEventBeginTimestamp) {
			Map<String, String> map = new HashMap<String, String>();
			// Whole seconds, truncated: a begin at 10000 ms and an end at 12500 ms give 2.
			long duration = (System.currentTimeMillis() - onEventBeginTimestamp) / 1000;
			map.put("eventDu", String.valueOf(duration));
			WyxStat.onEvent(context, event_id, map);
			StatEventHelper.clearOnEventBeginTimestamp(context);
		}
	}

	/**
	 * 在Activity中使用。
	 */
	public static void onResume(Context context) {
		StatEventHelper statEventHelper = StatEventHelper.getInstance(context);
		// When the helper reports the session as over, the previous session's start and end times
		// go out as a sessionover event, skipped if the map is empty, before the three send
		// methods run.
		if (statEventHelper.isSessionOver(context)) {
			Map<String, String> map = statEventHelper
					.getSessionStartAndEndTimeMap(context);
			if (!map.isEmpty()) {
				onEvent(context, SESSIONOVEREVENT, map);
			}
			statEventHelper.sendSelfDefineEventData();
			statEventHelper.sendSessionoverEventData();
			statEventHelper.sendSyserrEventData();
		}
		// Runs on every resume, whether or not the session ended.
		statEventHelper.sendMobileInfoData();
		statEventHelper.appendOnPauseOnResumeEventInfo(context,
				"onResume");
	}

	/**
	 * 在Activity中使用。
	 */
	public static void onPause(Context context) {
		StatEventHelper statEventHelper = StatEventHelper.getInstance(context);
		statEventHelper.appendOnPauseOnResumeEventInfo(context,
				"onPause");
	}
	
	public static void onError(Context context){
		mContext = context;
		// The kill runs on this thread's looper, not on the thread that crashed.
		HandlerThread handlerThread = new HandlerThread("WyxStatisticsOnErrorHandlerThread");
		handlerThread.start();
		// 收到崩溃消息后结束当前进程
		Handler handler = new Handler(handlerThread.getLooper()) { 
				public void handleMessage(Message message) {
					switch (message.what) {
					case CRASH:
						android.os.Process.killProcess(android.os.Process.myPid());
						break;

					default:
						break;
					}
				super.handleMessage(message);
			}
		};
		
		// Replaces the process-wide default handler; the new handler keeps the earlier one so it
		// can pass exceptions on.
		Thread.setDefaultUncaughtExceptionHandler(new WyxUncaughtExceptionHandler(mContext, handler));
	}
}
