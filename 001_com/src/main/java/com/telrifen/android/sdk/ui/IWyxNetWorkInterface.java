/*
 * Callback contract through which the network receiver reports connectivity state and network type
 * to an observer.
 */
package com.telrifen.android.sdk.ui;

public interface IWyxNetWorkInterface {
    public void observeNetWork(boolean state, int NetType);
}
