/*
 * Shows the app key, secret and pay id as editable preferences. On create it copies the
 * WYX_APPKEY, WYX_APPSECRET and WYX_PAYID manifest meta-data into the default shared preferences,
 * under the keys Example reads. It also sets each preference's summary to that value, and
 * onSharedPreferenceChanged refreshes a summary after an edit.
 */
package com.telrifen.android.demo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.telrifen.android.R;
import com.telrifen.android.sdk.util.WyxUtil;

/**
 * 该类，模拟登录界面，输入游戏信息，以只测试
 */

public class GameInfoActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String APP_KEY = "app_key";
    private static final String APP_SECRET = "app_secret";
    private static final String PAY_ID = "pay_id";
    private SharedPreferences preferences = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findPreference lookups below assume this resource declares preferences with exactly
        // these three keys.
        addPreferencesFromResource(R.xml.wyx_gameinfo);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(APP_KEY, WyxUtil.getApplicationMetaData(this, "WYX_APPKEY"));
        editor.putString(APP_SECRET, WyxUtil.getApplicationMetaData(this, "WYX_APPSECRET"));
        editor.putString(PAY_ID, WyxUtil.getApplicationMetaData(this, "WYX_PAYID"));
        // commit writes synchronously, so the values are stored before Example's onActivityResult
        // reads them back.
        editor.commit();  
        EditTextPreference editTextPreference = (EditTextPreference) findPreference(APP_KEY);
        editTextPreference.setSummary(WyxUtil.getApplicationMetaData(GameInfoActivity.this, "WYX_APPKEY"));
        editTextPreference = (EditTextPreference) findPreference(APP_SECRET);
        editTextPreference.setSummary(WyxUtil.getApplicationMetaData(GameInfoActivity.this, "WYX_APPSECRET"));
        editTextPreference = (EditTextPreference) findPreference(PAY_ID);
        editTextPreference.setSummary(WyxUtil.getApplicationMetaData(GameInfoActivity.this, "WYX_PAYID"));
        preferences.registerOnSharedPreferenceChangeListener(this);

    }

    /**
     * Finds the preference by the changed key and shows its new value as the summary, using ""
     * when the value is absent.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String theValue = sharedPreferences.getString(key, "");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        EditTextPreference editTextPreference = (EditTextPreference) findPreference(key);
        editTextPreference.setSummary(theValue);
    }
}
