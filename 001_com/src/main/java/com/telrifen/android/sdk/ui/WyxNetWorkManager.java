/*
 * Broadcast receiver that works out, each time it is notified, whether a mobile or Wi-Fi
 * connection is up. It stores the result in a static flag and forwards it, with the active network
 * type, to one registered observer.
 */
package com.telrifen.android.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WyxNetWorkManager extends BroadcastReceiver {
    public static boolean isHasNetWork;
    public static int type;
    private static final int NO_NETWORK = -1;
    public IWyxNetWorkInterface instance = null;

    @Override
    public synchronized void onReceive(Context context, Intent intent) {

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Reports offline only when neither network exists or is connected; if either one is
        // connected, the device counts as online.
        if ((mobNetInfo == null || !mobNetInfo.isConnected())
                && (wifiNetInfo == null || !wifiNetInfo.isConnected())) { // unconnect network
            isHasNetWork = false;
        } else {
            // connect network
            isHasNetWork = true;
        }

        if (instance != null && connMgr != null) {
            try {
                // When offline the type passed is -1. Any exception from the active-network lookup
                // or from the observer is printed rather than propagated.
                instance.observeNetWork(isHasNetWork, isHasNetWork ? connMgr.getActiveNetworkInfo().getType() : NO_NETWORK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setNetWorkInterface(IWyxNetWorkInterface observe) {
        // Null is ignored, so this cannot clear an observer once one is set.
        if (observe != null) {
            this.instance = observe;
        }
    }

}
