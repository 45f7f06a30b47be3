/*
 * 登录库 com.weibo.net 的简单替身（仅供本项目运行和测试使用）：登录页加载出错。
 */
package com.weibo.net;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
