/*
 * 登录库 com.weibo.net 的简单替身（仅供本项目运行和测试使用）：登录结果的监听接口。
 */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {

    public void onComplete(Bundle values);

    public void onCancel();

    public void onError(DialogError e);

    public void onWeiboException(WeiboException e);
}
