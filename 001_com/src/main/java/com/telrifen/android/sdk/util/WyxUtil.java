package com.telrifen.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;

public class WyxUtil extends com.telrifen.android.statistics.WyxUtil {
    private static final String CUSTOM_SERVER_CONFIG = "custom_server_config";
    private static final String CUSTOM_SERVIER_IS_HAS_MESSAGE = "is_has_message";

    public static void saveIsHasMessage(Context mContext, boolean isHasMessage) {
        SharedPreferences.Editor editor = WyxUtil.getSharedPreferencesByFileName(mContext, CUSTOM_SERVER_CONFIG).edit();
        editor.clear();
        editor.putBoolean(CUSTOM_SERVIER_IS_HAS_MESSAGE, isHasMessage);
        editor.commit();
    }

    public static boolean getIsHasMessage(Context mContext) {
        boolean isHasMessage = WyxUtil.getSharedPreferencesByFileName(mContext, CUSTOM_SERVER_CONFIG).getBoolean(
                CUSTOM_SERVIER_IS_HAS_MESSAGE, false);
        return isHasMessage;
    }

    /**
     * Control the text width, and add the ... to the end of the text, then return the text to the user.
     * @param paintOfText
     * @param text
     * @param Width
     * @return
     */
    public static String controlTextWidth(Paint paintOfText, String text, int Width, boolean endWithDot) {
        String dot = "...";
        if (text == null)
            return "";
        if (!endWithDot) {
            dot = "";
        }

        float textWidth = paintOfText.measureText(text);
        if (textWidth <= Width)
            return text;

        float temWidth;
        for (int i = text.length(); i > 0; i--) {
            text = text.substring(0, i) + dot;
            temWidth = paintOfText.measureText(text);
            if (temWidth <= Width)
                return text;
        }
        return text;
    }

    public static void saveRecommandJson(Context mContext, String json) {
        SharedPreferences.Editor editor = getSharedPreferencesByFileName(mContext, "wyx_recommend_json").edit();
        editor.clear();
        editor.putString("wyx_recommend_json", json);
        editor.commit();
    }

    public static String getRecommandJson(Context mContext) {
        String json = getSharedPreferencesByFileName(mContext, "wyx_recommend_json").getString("wyx_recommend_json", "");
        return json;
    }

}
