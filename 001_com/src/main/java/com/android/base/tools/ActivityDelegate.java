/*
 * Bridges an Android activity to a native game library that loads when the class is first used.
 * The constructor copies manifest meta-data whose keys start with "string_" into a shared text
 * table, which supplies the quit dialog's texts. onCreate starts the JNI file, sound and input
 * helpers and Tools. Pause and resume are forwarded to the GL view and to native callbacks. A back
 * press goes to the subclass hook, then to native backPress, and only then to the quit dialog. The
 * activity is held statically, so the static methods act on whichever delegate was constructed
 * last.
 */
package com.android.base.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.fendetra.jni.file.JniFile;
import com.fendetra.jni.input.JniInput;
import com.fendetra.jni.sound.JniSound;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDelegate {

	static {
		// This must finish before any native method here or in Tools runs; if the library cannot
		// be loaded, the class fails to initialise.
		System.loadLibrary("game");
	}

	public ActivityDelegate(Activity activity) {
		// The field is static, so constructing another delegate changes the activity used by
		// exitApp, requestURL and the other static methods.
		this.activity = activity;

		try {
			// GET_META_DATA is needed to fill metaData; with no meta-data the bundle is null,
			// keySet throws, and the catch below leaves the table empty.
			ApplicationInfo myAppInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

			Bundle bundle = myAppInfo.metaData;
			Set<String> keys = bundle.keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				if (key.startsWith("string_")) {
					// For example, key "string_ask_quit" is stored as "ask_quit". A non-string
					// value gives null, which Properties rejects, ending the scan with the keys
					// copied so far kept.
					stringsProperties.put(key.substring("string_".length()), bundle.getString(key));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void exitApp() {
		activity.finish();
	}

	public void onBackPressed() {
		// Short-circuit order: native backPress runs only if the hook returns false, and the
		// dialog appears only if both return false.
		if (!processBackPressed() && !backPress()) {
			showQuitDialog();
		}
	}

	/**
	 * Subclasses return true to consume the back press before native code sees it.
	 */
	protected boolean processBackPressed() { return false; }

	public void setGLSurfaceView(GLSurfaceView glSurfaceview) {
		this.glSurfaceview = glSurfaceview;
	}

	public void onCreate(Bundle savedInstanceState) {
		try {
			JniFile.init(activity);
			JniSound.init(activity);
			JniInput.init(activity);
			Tools.init(activity);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ending the process also drops all static state here and in Tools, so the next launch reloads
	 * the library and runs init again.
	 */
	public void onDestroy() {
		// 直接结束整个进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void onPause() {
		// Sound is resumed in onWindowFocusChanged, not in onResume.
		JniSound.pauseAll();

		if (glSurfaceview != null)
			glSurfaceview.onPause();

		onAppPause();
	}

	public void onResume() {
		if (glSurfaceview != null)
			glSurfaceview.onResume();

		onAppResume();
	}

	/**
	 * 窗口重新获得焦点时恢复声音
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			JniSound.resumeAll();
		}
	}

	public static native void sendRegisterID(String regId);

	public static void requestURL(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		activity.startActivity(intent);
	}

	/**
	 * Returns null rather than "{}" when the intent has no extras; any value that put rejects is
	 * logged and left out.
	 */
	public static String getActivityIntentBundles() {
		JSONObject info = new JSONObject();

		Bundle bds = activity.getIntent().getExtras();

		if (bds == null) {
			return null;
		}

		Set<String> keys = bds.keySet();

		for (String key : keys) {
			try {
				info.put(key, bds.get(key));
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return info.toString();
	}

	public native void onAppPause();
	public native void onAppResume();

	/**
	 * back 键 返回值
	 *
	 * true: 执行完毕
	 * false: 继续执行下面语句块-showQuitDialog
	 */
	private native boolean backPress();

	/**
	 * Each text falls back to an English default when its key was not in the meta-data; the
	 * positive button finishes the activity.
	 */
	private void showQuitDialog() {
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				switch (i) {
					case AlertDialog.BUTTON_POSITIVE:
						// 点击“确认”后的操作
						activity.finish();
						break;
					case AlertDialog.BUTTON_NEGATIVE:
						// 点击“取消”后不做任何操作
						break;
					default:
						break;
				}
			}
		};

		AlertDialog quit_dialog = new AlertDialog.Builder(activity)
			.setIcon(activity.getApplicationInfo().loadIcon(activity.getPackageManager()))
			.setTitle(stringsProperties.getProperty("ask_quit", "Quit?"))
			.setPositiveButton(stringsProperties.getProperty("ok", "ok"), onClick)
			.setNegativeButton(stringsProperties.getProperty("cancel", "cancel"), onClick)
			.create();

		quit_dialog.show();
	}

	/**
	 * Optional: it stays null until setGLSurfaceView is called, which is why pause and resume
	 * check it.
	 */
	private GLSurfaceView glSurfaceview = null;
	private static Activity activity = null; // 为了支持 JNI call java

	// 各个国家 字符串 if define
	private static Properties stringsProperties = new Properties();
}
