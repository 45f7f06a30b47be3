/*
 * Static helpers on top of the statistics WyxUtil. They store a message flag and a recommendation
 * JSON string in SharedPreferences, fit text to a pixel width, hash with MD5, and encode and
 * decode URL parameters. For HTTP, openUrl and upLoadPhoto each build an HttpUriRequest and pass
 * it to execute, which uses a new client for each call and shuts it down afterwards. Bundles are
 * turned into request fields in the Bundle's key iteration order.
 */
package com.telrifen.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WyxUtil extends com.telrifen.android.statistics.WyxUtil {
    private static final String CUSTOM_SERVER_CONFIG = "custom_server_config";
    private static final String CUSTOM_SERVER_IS_HAS_MESSAGE = "is_has_message";

    public static void saveIsHasMessage(Context mContext, boolean isHasMessage) {
        SharedPreferences.Editor editor = WyxUtil.getSharedPreferencesByFileName(mContext, CUSTOM_SERVER_CONFIG).edit();
        // clear() drops every other key in this preferences file, so after commit it holds only
        // this flag.
        editor.clear();
        editor.putBoolean(CUSTOM_SERVER_IS_HAS_MESSAGE, isHasMessage);
        editor.commit();
    }

    public static boolean getIsHasMessage(Context mContext) {
        // Returns false when the flag was never saved.
        return WyxUtil.getSharedPreferencesByFileName(mContext, CUSTOM_SERVER_CONFIG).getBoolean(
                CUSTOM_SERVER_IS_HAS_MESSAGE, false);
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

        // The text is returned unchanged when it already fits.
        float textWidth = paintOfText.measureText(text);
        if (textWidth <= Width)
            return text;

        float temWidth;
        // Tries ever shorter prefixes with the suffix appended. For "abcdef" it tries "abcdef...",
        // then "abcde...", and so on, returning the first that fits. Each new text keeps the first
        // i original characters, so the next substring still cuts the original prefix.
        for (int i = text.length(); i > 0; i--) {
            text = text.substring(0, i) + dot;
            temWidth = paintOfText.measureText(text);
            if (temWidth <= Width)
                return text;
        }
        // Reached only if no prefix fits; this is the first character plus the suffix, which can
        // still be wider than Width.
        return text;
    }

    public static void saveRecommandJson(Context mContext, String json) {
        SharedPreferences.Editor editor = getSharedPreferencesByFileName(mContext, "wyx_recommend_json").edit();
        // As with the message flag, clear() leaves this file holding only the JSON string.
        editor.clear();
        editor.putString("wyx_recommend_json", json);
        editor.commit();
    }

    public static String getRecommandJson(Context mContext) {
        return getSharedPreferencesByFileName(mContext, "wyx_recommend_json").getString("wyx_recommend_json", "");
    }

    /**
     * 当前时间戳(秒)
     */
    public static long getTimestamp() {
        // Whole seconds since the epoch, with the fraction truncated.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 订单号用的时间标记(毫秒)
     */
    public static String getTimeFlag() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 字符串UTF-8字节的MD5, 小写十六进制
     */
    public static String md5(String string) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff reads the byte as unsigned and %02x pads to two digits, so the result
                // is always 32 lowercase hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The platform always provides MD5 and UTF-8, so these checked exceptions are rethrown
            // unchecked rather than declared.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 按Bundle中键的顺序拼成 key1=value1&key2=value2 (UTF-8 URL编码)
     */
    public static String encodeUrl(Bundle parameters) {
        return encodeUrl(toNameValuePairs(parameters));
    }

    /**
     * 按列表顺序拼成 key1=value1&key2=value2 (UTF-8 URL编码)
     */
    public static String encodeUrl(List<BasicNameValuePair> parameters) {
        return URLEncodedUtils.format(parameters, "UTF-8");
    }

    private static List<BasicNameValuePair> toNameValuePairs(Bundle parameters) {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            // Non-string values are turned into text with String.valueOf, and a null value stays
            // null in the pair.
            pairs.add(new BasicNameValuePair(key, value == null ? null : String.valueOf(value)));
        }
        return pairs;
    }

    /**
     * session key的最后一个"_"之后是用户id
     */
    public static String getCurrentUserId(String sessionKey) {
        // Keeps the text after the last "_": "abc_def_42" gives "42". With no "_" the index is -1,
        // so the whole key is returned.
        return sessionKey == null ? null : sessionKey.substring(sessionKey.lastIndexOf("_") + 1);
    }

    /**
     * GET时参数拼在url后, POST时参数以表单提交; 返回响应内容
     */
    public static String openUrl(String url, String method, Bundle params) throws IOException {
        HttpUriRequest request;
        // The match is exact and case-sensitive; "post", null or any other method sends a GET.
        if ("POST".equals(method)) {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(toNameValuePairs(params), "UTF-8"));
            request = post;
        } else {
            // An empty Bundle leaves the URL ending in "?".
            request = new HttpGet(url + "?" + encodeUrl(params));
        }
        return execute(request);
    }

    /**
     * multipart/form-data方式POST: 字符串参数为普通字段, pic字节数组为文件
     */
    public static String upLoadPhoto(String url, String method, Bundle params) throws IOException {
        // The current time in the boundary makes it unlikely to occur inside the field data.
        String boundary = "----WyxFormBoundary" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            // Byte arrays become file parts whose filename is the key. Every other value is
            // written by string concatenation, so null is sent as "null".
            if (value instanceof byte[]) {
                body.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                body.write((byte[]) value);
                body.write("\r\n".getBytes("UTF-8"));
            } else {
                body.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                        + value + "\r\n").getBytes("UTF-8"));
            }
        }
        // The boundary followed by "--" closes the multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        return execute(post);
    }

    private static String execute(HttpUriRequest request) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient(new BasicHttpParams());
        try {
            // The body is returned whatever the HTTP status, so error pages reach callers like
            // normal responses.
            HttpResponse response = client.execute(request);
            // UTF-8 is used only when the response declares no charset of its own.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } finally {
            // The finally block shuts the client down whether the request succeeds or throws,
            // releasing its connections.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 把url中?后和#后的参数解析到Bundle
     */
    public static Bundle getBrowseUrl(String url) {
        Uri uri = Uri.parse(url);
        // A missing query or fragment gives null, which decodeUrl turns into an empty Bundle;
        // putAll runs after the query, so fragment values win.
        Bundle values = decodeUrl(uri.getEncodedQuery());
        values.putAll(decodeUrl(uri.getEncodedFragment()));
        return values;
    }

    private static Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            for (String parameter : s.split("&")) {
                // The limit of 2 keeps later "=" in the value: "a=b=c" gives a = "b=c", and "flag"
                // alone gives flag = "".
                String[] v = parameter.split("=", 2);
                try {
                    params.putString(URLDecoder.decode(v[0], "UTF-8"),
                            v.length > 1 ? URLDecoder.decode(v[1], "UTF-8") : "");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return params;
    }

    /**
     * 解析为JSONObject, 不是JSON时返回null
     */
    public static JSONObject parseToJSON(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            // Text that is not a JSON object gives null, so callers must check for null.
            return null;
        }
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false when there is no active network.
        return info != null && info.isAvailable();
    }

}
