/*
 * 登录库 com.weibo.net 的简单替身（仅供本项目运行和测试使用）：打开平台替身的登录页
 * （浏览器或带 WebView 的对话框），把登录结果交给 WeiboDialogListener。
 */
package com.weibo.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class Weibo {

    private static final String AUTHORIZE_URL = "http://game.weibo.com/oauth/auth/";
    private static Weibo weibo = null;
    private String appKey = null;
    private boolean isBrowser = false;

    public static synchronized Weibo getInstance() {
        if (weibo == null) {
            weibo = new Weibo();
        }
        return weibo;
    }

    /**
     * The secret is ignored in this stub, whereas the public Weibo SDK stores it alongside the
     * key.
     */
    public void setupConsumerConfig(String appKey, String appSecret) {
        this.appKey = appKey;
    }

    // 登录页经 wyx<appkey>:// 返回，不用回调地址
    public void setRedirectUrl(String redirectUrl) {
    }

    public void setBrowser(boolean isBrowser) {
        this.isBrowser = isBrowser;
    }

    public void authorize(Activity activity, final WeiboDialogListener listener) {
        String url = AUTHORIZE_URL + "?source=" + appKey + "&response_type=android";
        if (isBrowser) {
            // 登录结果经 wyx<appkey> 的 intent 回到应用
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        final String scheme = "wyx" + appKey + "://";
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancel();
            }
        });
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(scheme + "success")) {
                    dialog.dismiss();
                    listener.onComplete(parseFragment(url));
                    return true;
                }
                if (url.startsWith(scheme + "cancle")) {
                    dialog.cancel();
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dialog.dismiss();
                listener.onError(new DialogError(description + ": " + failingUrl));
            }
        });
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(close);
        content.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setContentView(content);
        dialog.show();
        webView.loadUrl(url);
    }

    // 替身不走 SSO，没有要处理的 activity 结果
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    // wyx<appkey>://success#access_token=…_<uid>&expires_in=… → access_token, expires_in, uid
    private static Bundle parseFragment(String url) {
        Bundle values = new Bundle();
        for (String part : Uri.parse(url).getFragment().split("&")) {
            int index = part.indexOf("=");
            if (index != -1) {
                values.putString(part.substring(0, index), part.substring(index + 1));
            }
        }
        String token = values.getString("access_token");
        values.putString("uid", token.substring(token.lastIndexOf("_") + 1));
        return values;
    }
}
