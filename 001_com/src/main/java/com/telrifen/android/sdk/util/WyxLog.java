/*
 * Reuses the statistics WyxLog unchanged under this package.
 */
package com.telrifen.android.sdk.util;

public class WyxLog extends com.telrifen.android.statistics.WyxLog {

}
