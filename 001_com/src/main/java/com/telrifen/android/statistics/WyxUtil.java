/*
 * Static helpers that read device and app details through Android services: manifest meta-data, a
 * device identifier, the active network type, a private SharedPreferences file, and a JSON object
 * that combines build, screen, network, carrier and app version fields. The JSON builder reuses
 * getNetType for its network field.
 */
package com.telrifen.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class WyxUtil {

    /**
     * 读取application节点下的meta-data字符串值, 没有时返回null
     */
    public static String getApplicationMetaData(Context context, String name) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设备id: 先取电话设备号, 取不到时用ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the phone device id can throw SecurityException without the phone-state
            // permission; the error is printed and the fallback runs.
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Both a null and an empty id fall back to ANDROID_ID.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * 当前联网类型: [0]网络类型名(如WIFI, MOBILE), [1]子类型名; 无网络时都为"Unknown"
     */
    public static String[] getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected also yields two "Unknown" values.
        if (info == null || !info.isConnected()) {
            return new String[] { "Unknown", "Unknown" };
        }
        return new String[] { info.getTypeName(), info.getSubtypeName() };
    }

    public static SharedPreferences getSharedPreferencesByFileName(Context context, String fileName) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 手机基本信息: 品牌, 机型, 系统版本, 分辨率, 联网类型, 运营商, 应用版本
     */
    public static JSONObject getMobileInfoJsonObject(Context context) {
        JSONObject json = new JSONObject();
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            // Width then height in pixels, for example "720*1280".
            json.put("resolution", dm.widthPixels + "*" + dm.heightPixels);
            // Only the type name is used here, so WIFI or MOBILE, or Unknown when offline.
            json.put("netType", getNetType(context)[0]);
            json.put("operator", tm.getNetworkOperatorName());
            // An exception stops the filling, so keys put before it remain and later ones are
            // missing.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("appVersion", packageInfo.versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return json;
    }
}
