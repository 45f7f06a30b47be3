/*
 * Wraps android.util.Log so that messages print only while the public static Switch is true; it
 * starts false.
 */
package com.telrifen.android.statistics;

import android.util.Log;

public class WyxLog {
	public static boolean Switch = false;
	public static void i(String tag, String msg) {
		if(Switch)
		Log.i(tag, msg);
	}
	public static void e(String tag, String msg) {
		if(Switch)
		Log.e(tag, msg);
	}
	public static void d(String tag, String msg) {
		if(Switch)
		Log.d(tag, msg);
	}
}
