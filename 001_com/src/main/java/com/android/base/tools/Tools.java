/*
 * Builds a device description once in init and then calls native initJni. The description is a
 * JSON string holding an identifier, the model, the OS release and the app version name, and
 * getDeviceInfo returns it. The identifier comes from the telephony device id, or from the Wi-Fi
 * MAC when that id is missing or all zeros. The rest are helpers: display metrics, recursive
 * directory deletion, and a network check that uses the activity stored by init. Call init first,
 * because before that getDeviceInfo returns null and isConnectNetwork has no activity to use.
 */
package com.android.base.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

public class Tools {

	/**
	 * 返回屏幕参数的文字描述
	 */
	public static String getDisplayMetrics(Context cx)
	{
		String str = "";
		DisplayMetrics dm = cx.getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density; //屏幕密度（0.75 / 1.0 / 1.5）  
		float xdpi = dm.xdpi;  
		float ydpi = dm.ydpi;  
		str += "The absolute width:" + String.valueOf(screenWidth) + "pixels\n";
		str += "The absolute heightin:"+ String.valueOf(screenHeight) + "pixels\n";
		str += "The logical density of the display.:" + String.valueOf(density) + "\n";
		str += "X dimension :" + String.valueOf(xdpi) + "pixels per inch\n";
		str += "Y dimension :" + String.valueOf(ydpi) + "pixels per inch\n";
		return str;
	}

	/**
	 * 每毫米的像素数
	 */
	public static PointF getPixelsInMillimetre(Context cx)
	{  
		// Divides dots per inch by 25.4; for example, an xdpi of 254 gives 10 pixels per
		// millimetre.
		DisplayMetrics dm = cx.getApplicationContext().getResources().getDisplayMetrics();  
		float xdpi = dm.xdpi;  
		float ydpi = dm.ydpi;  
		// 1 英寸 = 25.4 毫米
		return new PointF((float) (xdpi / 25.4), (float) (ydpi / 25.4));  
	}  

	/**
	 * 删除一个 目录
	 */
	public static void delete_dir(String filepath) throws Exception {

		File f = new File(filepath);//定义文件路径
		// If the path is missing or is a plain file, nothing is deleted, but the log line is still
		// written; failed deletes are not reported.
		if (f.exists() && f.isDirectory()) {
			//判断是文件还是目录
			// 若目录下没有文件则直接删除
			if (f.listFiles().length == 0) {
				f.delete();
			} else {
				// 若有则把文件放进数组，并判断是否有下级目录
				File delFile[] = f.listFiles();
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) {
					if (delFile[j].isDirectory()) {
						delete_dir(delFile[j].getAbsolutePath());//递归删除子目录
					}
					// A subdirectory has already been removed by the recursive call, so this
					// delete only removes plain files.
					delFile[j].delete();//删除文件
				}
				f.delete();
			}
		}
		Log.i("MOLOG", "deletee dir " + filepath);
	}

	public static void init(Activity activity) {
		Tools.activity = activity;

		// 1. 获取设备id
		String device_id = null;

		try {
			TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			// An exception here, such as a missing permission, is caught and leaves the id null.
			device_id = tm.getDeviceId();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		if (device_id == null) device_id = ""; // 以防 device_id = null
		device_id = device_id.trim();

		// "000000" becomes spaces and trims to empty, so it is treated as invalid; "0012" passes
		// and is kept unchanged.
		String temp = device_id.replaceAll("0", " ").trim();
		if (temp.length() == 0) { // device_id 全为 0 时视为无效
			device_id = "";
		}

		// 2. 使用 mac 代替 device_id
		if (device_id.length() == 0) {
			WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			device_id = info.getMacAddress();
		}

		// 3. 获取机型和 os 版本
		String model = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;

		// 4 客户端版本
		String clientVersion = null;

		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			clientVersion = info.versionName;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// 5. 综合信息
		JSONObject info = new JSONObject();

		try {
			info.put("os_version", osVersion);
			info.put("device_type", model);
			// The "A_" prefix is always added, so an id of 12345 is sent as "A_12345".
			info.put("device_id", "A_"+device_id);
			// If the version lookup failed, the value is null, and put then leaves client_version
			// out of the JSON.
			info.put("client_version", clientVersion);
			info.put("m_os_type", "1");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// This is stored before initJni runs, so getDeviceInfo already has a value during native
		// initialisation.
		deviceInfo = info.toString();

		// 6. 初始化
		initJni();
	}

	public static String getDeviceInfo() {
		return deviceInfo;
	}

	public static String deviceInfo;

	public static boolean isConnectNetwork()
	{
		// This needs init to have stored the activity. It returns false when there is no active
		// network.
		ConnectivityManager cm =(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active_network = cm.getActiveNetworkInfo();
		return null != active_network && active_network.isAvailable();
	} 

	private static Activity activity = null; 

	protected static native void initJni();

}
