/*
 * Holds the SDK's shared constants (endpoint URLs, request and response keys, client identifiers
 * and result codes) plus one helper that builds the authorization page address. Relative endpoints
 * are formed by appending paths to MAIN_DOMAIN, and UiConfig extends this class to reuse that base
 * and add UI endpoints. Most values are final constants, but a few fields are plain static strings
 * that any code can reassign at runtime, which changes them for the whole process.
 */
package com.telrifen.android.sdk;

import android.os.Bundle;

import com.telrifen.android.sdk.util.WyxUtil;

public class WyxConfig {

    /**
     * Base for every relative endpoint here and in UiConfig. As a compile-time constant it is
     * inlined into compiled callers, so changing it means recompiling them too.
     */
    public static final String MAIN_DOMAIN = "http://wyxm.example";

    /**
     * UiConfig declares a field with the same name and a different value. Static fields are
     * resolved by the class named at the access site, so WyxConfig.COOKIE_CONFIG_FILE and
     * UiConfig.COOKIE_CONFIG_FILE stay distinct.
     */
    public static final String COOKIE_CONFIG_FILE = null;

    /**
     * Not final: it is computed once when the class is initialized and can be reassigned, after
     * which every reader sees the new address.
     */
    public static String JSON_MYINFO_URL = MAIN_DOMAIN + "/user/getUserInfo";

    public static final String USERNAME = "userName";
    public static final String USERID = "userId";
    public static final String USERPIC = "userPic";

    public static final String GET_REQUEST = "GET";
    public static final String POST_REQUEST = "POST";
    public static final int HTTP_REQUEST_TIMEOUT = 15000;
    public static final String EMPTY_STRING = "";

    public static final String ASC_ORDER = "ASC";
    public static final String DESC_ORDER = "DESC";

    /**
     * Non-final like FROMTYPE below, so any code can replace the key used to read error codes for
     * the whole process.
     */
    public static String ERRORCODE = "error_code";
    // 返回码
    public static final String RESPONSE_SUCCESS_CODE = "0";

    public static final int WEIBO_REPEATED = 45;

    public static final String CLIENT_NAME = "android";

    public static final String SESSIONKEY = "sessionKey";
    public static String FROMTYPE = "telrifen_android";

    public static final String CLIENT_TYPE = "4";
    public static final int LOGIN_SUCCESS = 1;

    public static final String REDIRECT_URL = "http://game.weibo.com/m";
    public static final String EXCHANGE_SESSIONKEY = "https://game.weibo.com/oauth/auth/checkaccesstoken";
    public static final String AUTHORIZE_URL = "http://game.weibo.com/oauth/auth/";

    public static final String TOKEN = "access_token";
    public static final String EXPIRES_IN = "expires_in";

    public static final String CURENT_USER_FRIENDS_URL = "http://api.weibo.com/game/1/user/friends.json";
    public static final String CURENT_USER_FRIENDS_ID_URL = "http://api.weibo.com/game/1/user/friend_ids.json";
    public static final String IS_FRIENDS_URL = "http://api.weibo.com/game/1/user/are_friends.json";
    public static final String SHOW_USER_INFO_URL = "http://api.weibo.com/game/1/user/show.json";
    public static final String UID_USER_INFO_URL = "http://api.weibo.com/game/1/user/show_batch.json";
    public static final String CURRENT_APP_FRIENDS_INFO_URL = "http://api.weibo.com/game/1/user/app_friends.json";
    public static final String CURRENT_APP_FRIENDS_ID_URL = "http://api.weibo.com/game/1/user/app_friend_ids.json";

    public static final String REQUEST_TOKEN = "http://api.weibo.com/game/1/pay/get_token.json";

    public static final int PAYMENT_DONE = 1; // 支付结束

    public static final String SET_LEADERBOARDS_URL = "http://api.weibo.com/game/1/leaderboards/set.json";
    public static final String GET_FRIENDS_LEADERBORDS_URL = "http://api.weibo.com/game/1/leaderboards/get_friends.json";
    public static final String GET_TOTAL_LEADERBORDS_URL = "http://api.weibo.com/game/1/leaderboards/get_total.json";
    public static final String GAME_RANK_URL = "http://api.weibo.com/game/1/leaderboards/user_rank_summary";
    public static final String LEADERBORDS_COUNT_URL = "http://api.weibo.com/game/1/leaderboards/increment.json";

    public static final String SET_ACHIEVEMENTS_URL = "http://api.weibo.com/game/1/achievements/set.json";
    public static final String GET_ACHIEVEMENTS_URL = "http://game.weibo.com/api/1/user_achievements/show_batch.json";

    public static final String GAME_INFO_URL = "http://game.weibo.com/api/1/application/show";

    public static final String FEED_URL = "http://game.weibo.com/api/1/statuses/upload.json";

    public static final String FOCUS_ON_SB_URL = "http://game.weibo.com/api/2/friendships/create.json";
    public static final String FOCUS_ON_GAMEWEIBO_URL = "http://game.weibo.com/api/2/friendships/follow_dev_blog.json";
    public static final String SEND_SUGGUESTION_CONTENT = "http://game.weibo.com/api/2/Message/sendDirectMessage";

    // 注册支付后台
    public static final String REGISTER_ORDER = "http://i.game.weibo.cn/registerOrder.php";

    /**
     * 生成授权页地址
     */
    public static String getLandingUrl() {
        // The query holds exactly two parameters. Source carries the app key read from
        // Wyx.getInstance() on each call, so the URL follows the key that is current when it is
        // built, and response_type is fixed.
        Bundle params = new Bundle();
        params.putString("source", Wyx.getInstance().getAppKey());
        params.putString("response_type", "android");
        // WyxUtil.encodeUrl turns the bundle into the query string; the result is AUTHORIZE_URL, a
        // question mark, then that string.
        return AUTHORIZE_URL + "?" + WyxUtil.encodeUrl(params);
    }
}
