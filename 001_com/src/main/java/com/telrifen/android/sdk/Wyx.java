/*
 * Process-wide singleton client for a game SDK built on the Weibo SDK: it holds app credentials
 * and a login session (session key, user id, expiry, name, picture) mirrored in the "userInfo"
 * SharedPreferences. Callers get the instance, then call init, which loads any stored session,
 * creates the async runner and configures the Weibo object; request methods dereference the
 * runner, and authorization methods dereference the Weibo object, so both need init first. A login
 * arrives either through authorize's dialog or through a launch Intent whose URI fragment carries
 * the token, and both paths end in saveData, which persists the session and then fetches name and
 * avatar asynchronously. Request methods put source and session_key into a Bundle, add their own
 * fields, often sign them, and hand the Bundle to WyxAsyncRunner, whose results reach the caller's
 * ResponseListener.
 */
package com.telrifen.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.telrifen.android.http.HttpClient;
import com.telrifen.android.sdk.ui.WyxResource;
import com.telrifen.android.sdk.util.WyxAsyncRunner;
import com.telrifen.android.sdk.util.WyxAsyncRunner.ResponseListener;
import com.telrifen.android.sdk.util.WyxDialog;
import com.telrifen.android.sdk.util.WyxSha1Util;
import com.telrifen.android.sdk.util.WyxUtil;
import com.telrifen.android.statistics.WyxStat;

import java.util.HashMap;
import java.util.Map;

public class Wyx {

    public static final String USE_WEB_BROWSER = "use_web_browser";
    public static final String USE_WEB_VIEW = "use_web_view";
    private static final String TAG = "微游戏SDK";
    /**
     * Lazily created by getInstance; with the private constructor it is the only instance.
     */
    private static Wyx wyx = null;
    /**
     * Assigned only in setupConsumerConfig; useBrowserWhenAuth, authorize and authorizeCallBack
     * dereference it, so they throw NullPointerException before a successful init.
     */
    private static Weibo mWeibo = null;
    /**
     * amount, orderId and desc hold the most recent order built by getToken or
     * getPaymentPrivateKey; each call overwrites them.
     */
    private long amount;
    private WyxAsyncRunner wyxRunner = null;
    private HttpClient httpClient = null;
    private String appKey = null;
    /**
     * Appended to the URL-encoded parameters before digesting to form each "signature", and also
     * the last part of the md5 "sign" strings.
     */
    private String appScrect = null;
    private Context appContext = null;
    private String orderId = null;
    private String payId = null;
    private String desc = null;
    /**
     * Session state: loaded from "userInfo" in setupConsumerConfig, replaced by saveData, wiped by
     * clearSessionKey; isLogin looks only at sessionKey and userId.
     */
    private String sessionKey = null;
    private String expireTime = null;
    private String userId = null;
    private String userName = null;
    private String userPic = null;

    /**
     * Private so instances come only from getInstance.
     */
    private Wyx() {

    }

    /**
     * Creates the client on first use, checking again inside the lock so two racing threads don't
     * both build one; it locks the same Wyx.class monitor as getInstance.
     */
    public HttpClient getHttpClient() {
        if (null == httpClient) {
            synchronized (Wyx.class) {
                if (null == httpClient) {
                    httpClient = new HttpClient();
                }
            }
        }

        return httpClient;
    }

    /**
     * Double-checked lazy creation: the unlocked check skips locking once the instance exists, the
     * locked check stops a second thread from creating another.
     */
    public static Wyx getInstance() {
        if (null == wyx) {
            synchronized (Wyx.class) {
                if (null == wyx) {
                    wyx = new Wyx();
                }
            }
        }

        return wyx;
    }

    /**
     * The context is cast to Activity to read its launch Intent, so a non-Activity context throws
     * ClassCastException. Every occurrence of "payid" is removed from payid, e.g. "payid1234"
     * becomes "1234"; an empty payid is only logged and "" is used. A missing appkey or appsecret
     * logs and returns before setupConsumerConfig, leaving the runner and Weibo object null.
     */
    public void init(Context context, String appkey, String appsecret, String payid) {
        // Runs before any checks, so it happens even when keys are missing.
        WyxStat.onError(context);
        Intent intent = ((Activity) context).getIntent();
        String fpayId = "";
        if (!TextUtils.isEmpty(payid)) {
            fpayId = payid.replace("payid", "");
        } else {
            Log.e(TAG, "无法读取您的PAYID");

        }
        if (TextUtils.isEmpty(appkey)) {
            Log.e(TAG, "无法读取您的APPKEY");
        } else if (TextUtils.isEmpty(appsecret)) {
            Log.e(TAG, "无法读取您的APPSECRET");
        } else {
            setupConsumerConfig(context, appkey, appsecret, fpayId);
            // When the Activity was started with a data URI, its fragment may carry a login; no
            // fragment, or one containing "signal_code=close", leaves the stored session
            // untouched.
            if (null != intent.getData()) {
                Uri uri = intent.getData();
                if (uri.getFragment() == null || uri.getFragment().indexOf("signal_code=close") != -1) {
                    return;
                } else {
                    saveData(intent);
                }
            }
        }
    }

    /**
     * Looks up resources through a class named after the package plus ".R", e.g.
     * "com.example.game.R"; any failure, including a non-Activity context, is printed and
     * swallowed.
     */
    public void registerWyxResource(Context context) {
        WyxResource R = WyxResource.getInstance();
        try {
            R.initialize((Activity) context, context.getPackageName() + ".R");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context changes nothing. Otherwise each call replaces the runner and reconfigures the
     * Weibo singleton, and restores the session saved earlier; "expiresIn" is the same literal key
     * that saveData writes.
     */
    private void setupConsumerConfig(Context context, String appKey, String appScrect, String payId) {
        if (context != null) {
            this.appContext = context;
            this.appKey = appKey;
            this.appScrect = appScrect;
            this.payId = payId;
            // Passes the instance held in the static field, which is this object when it came from
            // getInstance.
            wyxRunner = new WyxAsyncRunner(wyx);
            SharedPreferences sharedata = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            this.sessionKey = sharedata.getString(WyxConfig.SESSIONKEY, null);
            this.userId = sharedata.getString(WyxConfig.USERID, null);
            this.expireTime = sharedata.getString("expiresIn", null);
            this.userName = sharedata.getString(WyxConfig.USERNAME, null);
            this.userPic = sharedata.getString(WyxConfig.USERPIC, null);
            mWeibo = Weibo.getInstance();
            mWeibo.setupConsumerConfig(this.appKey, this.appScrect);
            mWeibo.setRedirectUrl(WyxConfig.REDIRECT_URL);
        }
    }

    /**
     * 授权时是否使用浏览器
     */
    public void useBrowserWhenAuth(boolean isBrowser) {
        mWeibo.setBrowser(isBrowser);
    }

    /**
     * Already logged in: no dialog, and the listener gets a Bundle holding only the session key
     * under WyxConfig.SESSIONKEY. The dialog path passes Weibo's own values instead (token under
     * WyxConfig.TOKEN), so listeners have to handle both key sets.
     */
    public void authorize(Activity activity, WeiboDialogListener listener) {
        if (!isLogin()) {
            mWeibo.authorize(activity, new WeiboDialogListener() {
                @Override
                public void onComplete(Bundle values) {
                    // 登录成功先保存会话，再通知调用方
                    String sessionKey = values.getString(WyxConfig.TOKEN);
                    // The user id is the token's text after its last underscore, e.g.
                    // "2.00abc_1234567" gives "1234567"; with no underscore lastIndexOf is -1 and
                    // the whole token is used.
                    saveData(sessionKey, values.getString(WyxConfig.EXPIRES_IN), sessionKey.substring(sessionKey.lastIndexOf("_") + 1));
                    listener.onComplete(values);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(DialogError e) {
                    listener.onError(e);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    listener.onWeiboException(e);
                }
            });
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(WyxConfig.SESSIONKEY, sessionKey);
            listener.onComplete(bundle);
        }
    }

    /**
     * Expiry is not consulted; any non-empty session key and user id count as logged in.
     */
    public boolean isLogin() {
        if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(userId)) {
            return false;
        }
        return true;
    }

    /**
     * Passes an activity result through to the Weibo object so it can finish a pending
     * authorization.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        mWeibo.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * Does nothing before init has stored a context. editor.clear() empties the whole "userInfo"
     * file, name and picture included, and commit writes it synchronously.
     */
    public void clearSessionKey() {
        if (appContext != null) {
            sessionKey = null;
            expireTime = null;
            userId = null;
            userName = null;
            userPic = null;
            SharedPreferences preferences = appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * The order id is payId followed by WyxUtil.getTimeFlag(). "sign" is md5 of order, amount,
     * description and secret joined by "|", e.g. order "1234X", 100, "gems" gives
     * "1234X|100|gems|<secret>". It is added before the signature is computed, so the signature
     * covers it too.
     */
    public void getToken(long amount, String desc, ResponseListener requestListener) {
        Bundle params = this.request(new Bundle());
        params.putString("timestamp", String.valueOf(WyxUtil.getTimestamp()));

        this.orderId = this.payId + WyxUtil.getTimeFlag();
        this.amount = amount;
        this.desc = desc;
        params.putString("order_id", this.orderId);
        params.putString("amount", String.valueOf(amount));
        params.putString("desc", desc);
        params.putString("sign",
                WyxUtil.md5(this.orderId + "|" + String.valueOf(amount) + "|" + desc + "|" + this.appScrect));

        // Signing: the Bundle is URL-encoded, the secret appended, the bytes (platform default
        // charset) digested by WyxSha1Util and lower-cased; "signature" is added afterwards so it
        // never signs itself.
        String signature = WyxUtil.encodeUrl(params);
        signature = signature + this.appScrect;
        WyxSha1Util wyxSha1Util = new WyxSha1Util();
        signature = wyxSha1Util.getDigestOfString(signature.getBytes()).toLowerCase();
        params.putString("signature", signature);
        wyxRunner.request("http://api.weibo.com/game/1/pay/wap/get_token.json", params, WyxConfig.GET_REQUEST, requestListener);
    }

    /**
     * Unsigned; uses the caller's order id and token, not the fields set by getToken.
     */
    public void registerOrder(String order_id, String order_uid, String token, int amount, String desc,
            ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("order_id", order_id);
        params.putString("order_uid", order_uid);
        params.putString("desc", desc);
        params.putString("amount", String.valueOf(amount));
        params.putString("token", token);
        wyxRunner.request(WyxConfig.REGISTER_ORDER, params, WyxConfig.GET_REQUEST, responseListener);
    }

    /**
     * Same request as the other overload plus a "from" parameter.
     */
    public void registerOrder(String order_id, String order_uid, String token, int amount, String desc, String from,
            ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("order_id", order_id);
        params.putString("order_uid", order_uid);
        params.putString("desc", desc);
        params.putString("amount", String.valueOf(amount));
        params.putString("token", token);
        params.putString("from", from);
        wyxRunner.request(WyxConfig.REGISTER_ORDER, params, WyxConfig.GET_REQUEST, responseListener);
    }

    /**
     * Builds the dialog on the Context stored by init, not one supplied by the caller.
     */
    public void openPaymentWebView(String url, WeiboDialogListener dialogListener) {
        WyxDialog dialog = new WyxDialog(this.appContext, url, dialogListener);
        dialog.show();
    }

    /**
     * Values are stored as they are, so session_key is null when nobody is logged in.
     */
    public HashMap<String, Object> request() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("source", appKey);
        parameters.put("session_key", sessionKey);
        return parameters;
    }

    /**
     * Fills the given Bundle in place, overwriting any existing "source" and "session_key", and
     * returns that same Bundle.
     */
    public Bundle request(Bundle parameters) {
        parameters.putString("source", appKey);
        parameters.putString("session_key", sessionKey);
        return parameters;
    }

    /**
     * Precondition: the data URI has a non-null fragment, which init checks. The fragment is split
     * on "&" and each part at its first "=", e.g. "a=1&b&c=x=y" gives a→1, c→"x=y", and "b" is
     * skipped; a repeated key keeps its last value.
     */
    void saveData(Intent intent) {

        Uri uri = intent.getData();
        String fragment = uri.getFragment();
        String[] parts = fragment.split("&");
        Map<String, String> fragmentMap = new HashMap<String, String>();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            int index = part.indexOf("=");
            if (index != -1) {
                String key = part.substring(0, index);
                String value = part.substring(index + 1);
                fragmentMap.put(key, value);
            }
        }

        String sessionKey = fragmentMap.get(WyxConfig.TOKEN);
        // 出错或取消时返回的链接不带 access_token，没有可保存的登录
        if (sessionKey == null) {
            return;
        }
        String expires_in = fragmentMap.get(WyxConfig.EXPIRES_IN);
        // Same derivation as in authorize: the text after the last underscore of the token.
        String userId = sessionKey.substring(sessionKey.lastIndexOf("_") + 1, sessionKey.length());

        Map<String, String> map = new HashMap<String, String>();
        // A statistics event "2" with the device id and user id is recorded before the session is
        // saved.
        map.put("attrKey", WyxUtil.getDeviceId(this.appContext));
        map.put(WyxConfig.USERID, userId);
        WyxStat.onEvent(this.appContext, "2", map);
        saveData(sessionKey, expires_in, userId);
    }

    /**
     * Preferences are written, then the fields, then the profile request goes out; name and
     * picture arrive later, or never if the request fails. A null appContext throws inside the
     * try, so nothing is saved and the error is only printed.
     */
    public void saveData(String sessionKey, String expires_in, String userId) {
        SharedPreferences preferences;
        try {
            preferences = appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString(WyxConfig.SESSIONKEY, sessionKey);
            editor.putString("expiresIn", expires_in);
            editor.putString(WyxConfig.USERID, userId);
            editor.commit();
            // The fields must be set before getLoginUserInfo, because it builds its parameters
            // from this.sessionKey.
            this.sessionKey = sessionKey;
            this.userId = userId;
            this.expireTime = expires_in;
            getLoginUserInfo(new ResponseListener() {
                @Override
                public void onFail(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete(String response) {
                    try {
                        SharedPreferences preferences = appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        // The response must hold a "data" object with "username" and
                        // "avatarlarge"; a parse error or missing object lands in the catch and
                        // leaves the old name and picture.
                        JSONObject json = JSONObject.parseObject(response);
                        json = json.getJSONObject("data");
                        String userName = json.getString("username");
                        String userPic = json.getString("avatarlarge");
                        Editor editor = preferences.edit();
                        editor.putString(WyxConfig.USERNAME, userName);
                        editor.putString(WyxConfig.USERPIC, userPic);
                        editor.commit();
                        Wyx.this.userName = userName;
                        Wyx.this.userPic = userPic;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * uid is omitted when null; otherwise only source and session_key go with the GET.
     */
    public void showUserInfo(String uid, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        if (uid != null) {
            params.putString("uid", uid);
        }
        wyxRunner.request(WyxConfig.SHOW_USER_INFO_URL, params, WyxConfig.GET_REQUEST, responseListener);
    }

    /**
     * Unsigned GET; page, count and trim are sent as given.
     */
    public void userFriends(int page, int count, int trim, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("page", String.valueOf(page));
        params.putString("count", String.valueOf(count));
        params.putString("trim", String.valueOf(trim));
        wyxRunner.request(WyxConfig.CURENT_USER_FRIENDS_URL, params, WyxConfig.GET_REQUEST, responseListener);
    }

    /**
     * "source" comes from the manifest meta-data "WYX_APPKEY", not from the appKey given to init.
     * The signature covers source, session_key, uid and timestamp; the request is a POST.
     */
    public void focusOnPerson(Context context, String uid, ResponseListener responseListener) {
        Bundle params = new Bundle();
        params.putString("source", WyxUtil.getApplicationMetaData(context, "WYX_APPKEY"));
        params.putString("session_key", this.sessionKey);
        params.putString("uid", uid);
        params.putString("timestamp", String.valueOf(WyxUtil.getTimestamp()));

        String signature = WyxUtil.encodeUrl(params);
        signature = signature + this.appScrect;
        WyxSha1Util wyxSha1Util = new WyxSha1Util();
        signature = wyxSha1Util.getDigestOfString(signature.getBytes()).toLowerCase();
        params.putString("signature", signature);
        wyxRunner.request(WyxConfig.FOCUS_ON_SB_URL, params, WyxConfig.POST_REQUEST, responseListener);
    }

    /**
     * Same signed POST as focusOnPerson, but with the stored userId as uid.
     */
    public void focusOnGameWeibo(Context context, ResponseListener responseListener) {
        Bundle params = new Bundle();
        params.putString("source", WyxUtil.getApplicationMetaData(context, "WYX_APPKEY"));
        params.putString("session_key", this.sessionKey);
        params.putString("uid", this.userId);
        params.putString("timestamp", String.valueOf(WyxUtil.getTimestamp()));

        String signature = WyxUtil.encodeUrl(params);
        signature = signature + this.appScrect;
        WyxSha1Util wyxSha1Util = new WyxSha1Util();
        signature = wyxSha1Util.getDigestOfString(signature.getBytes()).toLowerCase();
        params.putString("signature", signature);
        wyxRunner.request(WyxConfig.FOCUS_ON_GAMEWEIBO_URL, params, WyxConfig.POST_REQUEST,
                responseListener);
    }

    /**
     * Unsigned POST carrying the access token, the app key and the app secret read from manifest
     * meta-data, and the user id.
     */
    public void exchangeSessionKey(Context context, String userId, String accessToken, ResponseListener responseListener) {
        Bundle params = new Bundle();
        params.putString("accessToken", accessToken);
        params.putString("source", WyxUtil.getApplicationMetaData(context, "WYX_APPKEY"));
        params.putString("secret", WyxUtil.getApplicationMetaData(context, "WYX_APPSECRET"));
        params.putString("uid", userId);

        wyxRunner.request(WyxConfig.EXCHANGE_SESSIONKEY, params, WyxConfig.POST_REQUEST, responseListener);
    }

    /**
     * Unsigned GET with paging values and the base parameters.
     */
    public void userFriendIds(int page, int count, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("page", String.valueOf(page));
        params.putString("count", String.valueOf(count));
        wyxRunner.request(WyxConfig.CURENT_USER_FRIENDS_ID_URL, params, WyxConfig.GET_REQUEST, responseListener);
    }

    /**
     * Unsigned GET carrying trim and the base parameters.
     */
    public void userAppFriends(int trim, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("trim", String.valueOf(trim));
        wyxRunner.request(WyxConfig.CURRENT_APP_FRIENDS_INFO_URL, params, WyxConfig.GET_REQUEST, responseListener);
    }

    /**
     * Sends only source and session_key.
     */
    public void userAppFriendIDS(ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        wyxRunner.request(WyxConfig.CURRENT_APP_FRIENDS_ID_URL, params, WyxConfig.GET_REQUEST, responseListener);
    }

    /**
     * Unsigned GET with the two user ids as given.
     */
    public void userIsFriend(String uid1, String uid2, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("uid1", uid1);
        params.putString("uid2", uid2);
        wyxRunner.request(WyxConfig.IS_FRIENDS_URL, params, WyxConfig.GET_REQUEST, responseListener);
    }

    /**
     * POST with only the base parameters, unsigned.
     */
    public void showCurrentUserAchievement(ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        wyxRunner.request(WyxConfig.GET_ACHIEVEMENTS_URL, params, WyxConfig.POST_REQUEST,
                responseListener);
    }

    /**
     * Signature covers source, session_key, achv_id, platform_id and timestamp.
     */
    public void postUserAchievement(int achv_id, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("achv_id", String.valueOf(achv_id));
        params.putString("platform_id", WyxConfig.CLIENT_TYPE);
        params.putString("timestamp", String.valueOf(WyxUtil.getTimestamp()));

        String signature = WyxUtil.encodeUrl(params);
        signature = signature + this.appScrect;
        WyxSha1Util wyxSha1Util = new WyxSha1Util();
        signature = wyxSha1Util.getDigestOfString(signature.getBytes()).toLowerCase();
        params.putString("signature", signature);
        wyxRunner.request(WyxConfig.SET_ACHIEVEMENTS_URL, params, WyxConfig.POST_REQUEST, responseListener);
    }

    /**
     * Signature covers the rank, the value, platform_id and timestamp along with the base
     * parameters.
     */
    public void postLeaderboards(int rank_id, int value, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("rank_id", String.valueOf(rank_id));
        params.putString("value", String.valueOf(value));
        params.putString("platform_id", WyxConfig.CLIENT_TYPE);
        params.putString("timestamp", String.valueOf(WyxUtil.getTimestamp()));

        String signature = WyxUtil.encodeUrl(params);
        signature = signature + this.appScrect;
        WyxSha1Util wyxSha1Util = new WyxSha1Util();
        signature = wyxSha1Util.getDigestOfString(signature.getBytes()).toLowerCase();
        params.putString("signature", signature);

        wyxRunner.request(WyxConfig.SET_LEADERBOARDS_URL, params, WyxConfig.POST_REQUEST, responseListener);
    }

    /**
     * Unsigned, unlike getTotalLeaderboards, which signs its parameters.
     */
    public void getFrendsLeaderboards(int rank_id, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("rank_id", String.valueOf(rank_id));
        wyxRunner.request(WyxConfig.GET_FRIENDS_LEADERBORDS_URL, params, WyxConfig.GET_REQUEST, responseListener);
    }

    /**
     * Signed GET; the overload below adds "limit" before signing.
     */
    public void getTotalLeaderboards(int rank_id, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("rank_id", String.valueOf(rank_id));
        params.putString("timestamp", String.valueOf(WyxUtil.getTimestamp()));

        String signature = WyxUtil.encodeUrl(params);
        signature = signature + this.appScrect;
        WyxSha1Util wyxSha1Util = new WyxSha1Util();
        signature = wyxSha1Util.getDigestOfString(signature.getBytes()).toLowerCase();
        params.putString("signature", signature);

        wyxRunner.request(WyxConfig.GET_TOTAL_LEADERBORDS_URL, params, WyxConfig.GET_REQUEST, responseListener);
    }

    /**
     * "limit" is added before signing, so the signature covers it.
     */
    public void getTotalLeaderboards(int rankID, int limit, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("rank_id", String.valueOf(rankID));
        params.putString("limit", String.valueOf(limit));
        params.putString("timestamp", String.valueOf(WyxUtil.getTimestamp()));

        String signature = WyxUtil.encodeUrl(params);
        signature = signature + this.appScrect;
        WyxSha1Util wyxSha1Util = new WyxSha1Util();
        signature = wyxSha1Util.getDigestOfString(signature.getBytes()).toLowerCase();
        params.putString("signature", signature);

        wyxRunner.request(WyxConfig.GET_TOTAL_LEADERBORDS_URL, params, WyxConfig.GET_REQUEST, responseListener);

    }

    /**
     * The signature covers only source, session_key and timestamp; app_id, order_id, user_id and
     * sign are added after it. "sign" is md5 of order id, "|" and secret, e.g. "1234X|<secret>".
     */
    public void queryOrder(String order_id, String user_id, ResponseListener requestListener) {
        Bundle params = this.request(new Bundle());
        params.putString("timestamp", String.valueOf(WyxUtil.getTimestamp()));

        String signature = WyxUtil.encodeUrl(params);
        signature = signature + this.appScrect;
        WyxSha1Util wyxSha1Util = new WyxSha1Util();
        signature = wyxSha1Util.getDigestOfString(signature.getBytes()).toLowerCase();

        params.putString("signature", signature);
        params.putString("app_id", this.appKey);
        params.putString("order_id", order_id);
        params.putString("user_id", user_id);
        params.putString("sign", WyxUtil.md5(order_id + "|" + this.appScrect));
        wyxRunner.request("http://api.weibo.com/game/1/pay/order_status.json", params, WyxConfig.GET_REQUEST, requestListener);

    }

    /**
     * uid is derived from the session key by WyxUtil.getCurrentUserId rather than taken from
     * userId. The image bytes are added after signing, so they are not part of the signed string.
     */
    public void sendFeed(String status, byte[] image, int secrets, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("timestamp", String.valueOf(WyxUtil.getTimestamp()));
        params.putString("status", status);
        params.putString("secrets", String.valueOf(secrets));
        params.putString("uid", WyxUtil.getCurrentUserId(this.sessionKey));

        String signature = WyxUtil.encodeUrl(params);
        signature = signature + this.appScrect;
        WyxSha1Util wyxSha1Util = new WyxSha1Util();
        signature = wyxSha1Util.getDigestOfString(signature.getBytes()).toLowerCase();

        params.putString("signature", signature);
        params.putByteArray("pic", image);
        wyxRunner.request(WyxConfig.FEED_URL, params, WyxConfig.POST_REQUEST, responseListener);
    }

    /**
     * "source" is overwritten with the manifest app key after request() set it; the POST is
     * unsigned.
     */
    public void sendCustomService(Context context, String message, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("source", WyxUtil.getApplicationMetaData(context, "WYX_APPKEY"));
        params.putString("uid", WyxUtil.getCurrentUserId(this.sessionKey));
        params.putString("text", message);
        params.putString("timestamp", String.valueOf(WyxUtil.getTimestamp()));
        wyxRunner.request(WyxConfig.SEND_SUGGUESTION_CONTENT, params, WyxConfig.POST_REQUEST, responseListener);
    }

    /**
     * Builds the order, sign and signature exactly as getToken does and overwrites the same order
     * fields, but sends to WyxConfig.REQUEST_TOKEN.
     */
    public void getPaymentPrivateKey(long amount, String desc, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("timestamp", String.valueOf(WyxUtil.getTimestamp()));

        this.orderId = this.payId + WyxUtil.getTimeFlag();
        this.amount = amount;
        this.desc = desc;

        params.putString("order_id", this.orderId);
        params.putString("amount", String.valueOf(amount));
        params.putString("desc", desc);
        params.putString("sign",
                WyxUtil.md5(this.orderId + "|" + String.valueOf(amount) + "|" + desc + "|" + this.appScrect));

        String signature = WyxUtil.encodeUrl(params);
        signature = signature + this.appScrect;
        WyxSha1Util wyxSha1Util = new WyxSha1Util();
        signature = wyxSha1Util.getDigestOfString(signature.getBytes()).toLowerCase();

        params.putString("signature", signature);
        wyxRunner.request(WyxConfig.REQUEST_TOKEN, params, WyxConfig.GET_REQUEST, responseListener);
    }

    /**
     * trim_status and is_encoded are added as ints after signing, so the signature doesn't cover
     * them.
     */
    public void showBatch(String uids, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        params.putString("uids", uids);
        params.putString("timestamp", String.valueOf(WyxUtil.getTimestamp()));

        String signature = WyxUtil.encodeUrl(params);
        signature = signature + this.appScrect;
        WyxSha1Util wyxSha1Util = new WyxSha1Util();
        signature = wyxSha1Util.getDigestOfString(signature.getBytes()).toLowerCase();

        params.putString("signature", signature);
        params.putInt("trim_status", 1);
        params.putInt("is_encoded", 1);
        wyxRunner.request(WyxConfig.UID_USER_INFO_URL, params, WyxConfig.GET_REQUEST, responseListener);
    }

    /**
     * saveData calls this with a null uid, so only source and session_key are posted.
     */
    private void getLoginUserInfo(String uid, ResponseListener responseListener) {
        Bundle params = this.request(new Bundle());
        if (uid != null || "".equals(uid)) {
            params.putString("uid", uid);
        }
        wyxRunner.request(WyxConfig.JSON_MYINFO_URL, params, WyxConfig.POST_REQUEST, responseListener);
    }

    private void getLoginUserInfo(ResponseListener responseListener) {
        getLoginUserInfo(null, responseListener);
    }

    /**
     * Ignored until init has stored a context; the same holds for onPause.
     */
    public void onResume() {
        if (appContext != null) {
            WyxStat.onResume(appContext);
        }
    }

    public void onPause() {
        if (appContext != null) {
            WyxStat.onPause(appContext);
        }
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Later request bundles use the new key, but the Weibo object keeps the key set in init.
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppScrect() {
        return appScrect;
    }

    public void setAppScrect(String appScrect) {
        this.appScrect = appScrect;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Changes only memory; "userInfo" keeps the old value, so the next init restores it.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Memory only, like setSessionKey; isLogin sees the change at once.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Overwritten by the next getToken or getPaymentPrivateKey call.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

}
