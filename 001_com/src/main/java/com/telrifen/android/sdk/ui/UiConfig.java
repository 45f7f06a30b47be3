/*
 * Extends WyxConfig with the endpoints and storage names used by the UI layer. Most addresses are
 * built by appending paths to the inherited MAIN_DOMAIN, while others are absolute external API
 * addresses. A local database name and version are defined alongside them.
 */
package com.telrifen.android.sdk.ui;

import com.telrifen.android.sdk.WyxConfig;

public class UiConfig extends WyxConfig {

    /**
     * Joining the constant MAIN_DOMAIN with a literal makes each of these a compile-time constant,
     * so compiled callers hold the inlined string.
     */
    public static final String PUBLISH_WEIBO_URL = MAIN_DOMAIN + "/widget/publishWeibo";
    public static final String REQUEST_INVITE_DATA_URL = MAIN_DOMAIN + "/widget/friendsInformation";

    public static final String JSON_BANNER_URL = MAIN_DOMAIN + "/Native/ajaxHomeBanner";
    public static final String UPDATE_APP_VERSION_URL = MAIN_DOMAIN + "/native/getVersion";
    public static final String NOTIFICATION_URL = MAIN_DOMAIN + "/native/ajaxAndroidNotice";
    public static final String JSON_NEW_GAME_ONLINE = MAIN_DOMAIN + "/native/getHomeVersion";
    public static final String SEND_SCREEN_CAPTURE_URL = MAIN_DOMAIN + "/message/ajaxUploadPic";

    public static final String JSON_CUSTOM_SERVER_URL = MAIN_DOMAIN + "/message/ajaxDirmessage";

    public static final String JSON_CUSTOM_SERVER_HAS_MESSAGE_URL = MAIN_DOMAIN + "/message/hasNewMessage";

    public static final String JSON_MY_GAME_SYSMESSAGE_URL = MAIN_DOMAIN + "/User/ajaxsysnotice";

    public static final String JSON_MY_GAME_USERMESSAGE_URL = MAIN_DOMAIN + "/user/ajaxUserNotice";

    public static final String JSON_GAME_CENTER_URL = MAIN_DOMAIN + "/game/ajaxGetGameList";

    public static final String JSON_MY_GAME_URL = MAIN_DOMAIN + "/Game/ajaxGetUserGames";

    public static final String JSON_MUTUALFRIENDS_URL = MAIN_DOMAIN + "/user/ajaxFriends";

    public static final String GET_FRIENDS = "http://api.weibo.com/game/1/user/app_friends.json";

    /**
     * The only non-final address here, so it can be swapped at runtime for every reader.
     */
    public static String RANK_PAGE_DATA_URL = "http://game.weibo.com/api/1/leaderboards/friend_Rank.json";

    public static final String FIR_SEND_NOTICE_URL = MAIN_DOMAIN + "/message/ajaxNoticeCtrl";

    public static final String SEND_INVITATION = "http://api.weibo.com/game/2/invite/send.json";
    public static final String RECOMMEND_RUL = "http://game.weibo.com/api/2/mobilegame/recommend";

    public static final String JSON_COOKIE_URL = "http://game.weibo.com/oauth/auth/authlogin";
    // 用户主动注销接口
    public static final String LOGOUT_URL = MAIN_DOMAIN + "/index/mobilelogout";
    // 重登入时退出
    public static final String RELOGIN_LOGOUT_URL = MAIN_DOMAIN + "/index/logout";

    /**
     * Hides the inherited null value: code that names UiConfig.COOKIE_CONFIG_FILE gets this name,
     * and code that names WyxConfig gets the parent's value.
     */
    public static final String COOKIE_CONFIG_FILE = "cookie_config";

    public static final String DATABASE_NAME = "WyxDatabase";
    public static final int DATABASE_VERSION = 1;
}
