/*
 * Game activity that runs the base GameActivity setup and then initializes SinaWyxClient with
 * three strings read from the application's manifest meta-data. It passes resume, pause and
 * activity results on to the Wyx singleton.
 */
package com.fendetra.SinaWyxClient;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.base.GameActivity;
import com.telrifen.android.sdk.Wyx;

/**
 * 游戏Activity：用应用的meta-data初始化SinaWyxClient，并把生命周期交给Wyx
 */
public class SinaWyxClientActivity extends GameActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			SinaWyxClient.init(this, metaData.getString("WYX_APPKEY"), metaData.getString("WYX_APPSECRET"),
					metaData.getString("WYX_PAYID"));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails the error is only printed, so init is skipped and the
			// activity keeps running.
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Wyx.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Wyx.getInstance().onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result, whatever its request code, is handed to authorizeCallBack after
		// the base handling.
		Wyx.getInstance().authorizeCallBack(requestCode, resultCode, data);
	}
}
