/*
 * Keeps the signed-in user's profile as process-wide static strings that any class can read or
 * write directly.
 */
package com.telrifen.android.sdk.ui;

/** 保存用户信息的bean类 */
public class WyxCurrentUserInfo {
    public static String userName = "";
    public static String userId = "";
    public static String hlcode = "";
    public static String rank = "";
    public static String gameCount = "";
    public static String headImageUrl = "";
    public static String achievementsCount = "";
    public static String friendCount = "";

    /**
     * 重置
     */
    public static void resetWyxCurrentUserInfo() {
        // Clears every field to an empty string rather than null, so readers can call string
        // methods without null checks after a reset.
        userName = "";
        userId = "";
        hlcode = "";
        rank = "";
        gameCount = "";
        headImageUrl = "";
        achievementsCount = "";
        friendCount = "";
    }
}
