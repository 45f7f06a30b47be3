/*
 * Handles an uncaught exception in three steps. It records a syserr event whose map holds the full
 * stack trace and the time in seconds. It then passes the exception to the handler installed
 * before it. Finally it posts CRASH to the Handler from WyxStat.onError, whose thread kills the
 * process.
 */
package com.telrifen.android.statistics;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

class WyxUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/*
	 * 设置错误发生时的错误信息内容 errorMessage：错误消息 errorTime：错误发生时间
	 */
	private static final String ERREVENTMSG = "errorMessage";
	private static final String ERREVENTTIME = "errorTime";

	private Thread.UncaughtExceptionHandler previousHandler;
	private Context context;
	/**
	 * Static, so every instance signals the handler given to the most recently built one.
	 */
	protected static Handler mHandler;

	WyxUncaughtExceptionHandler(Context mContext, Handler handler) {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// 再次安装时接上最初的处理器，同一个错误不重复记录
		this.previousHandler = previous instanceof WyxUncaughtExceptionHandler ? ((WyxUncaughtExceptionHandler) previous).previousHandler : previous;
		this.mHandler = handler;
		this.context = mContext;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		WyxLog.e("huilurry", "onerror uncaughtException =" + ex.getMessage());
		ex.printStackTrace();
		
		String exceptionMsg = getExpStringFromThrowable(ex);
		StatEventHelper statEventHelper = StatEventHelper.getInstance(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put(ERREVENTMSG, exceptionMsg);
		// Milliseconds divided down to whole seconds, so 12500 becomes 12.
		map.put(ERREVENTTIME,String.valueOf((System.currentTimeMillis()/1000)));
		statEventHelper.onEvent(WyxStat.SYSERREVENT, map);
		// 记录之后交给之前设置的处理器
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, ex);
		mHandler.sendEmptyMessage(WyxStat.CRASH);
		
	}

	/**
	 * Returns the same text printStackTrace would print, captured in memory and decoded with the
	 * default charset.
	 */
	private String getExpStringFromThrowable(Throwable ex) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(outputStream, true);
		ex.printStackTrace(printStream);
		return outputStream.toString();
	}
	
	/**
	 * Writes straight into WyxLog.Switch, a static flag shared by all callers.
	 */
	public static void setDebugMode(boolean Switch){
		com.telrifen.android.statistics.WyxLog.Switch = Switch;
	}
	
}
