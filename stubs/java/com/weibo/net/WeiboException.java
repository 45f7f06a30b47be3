/*
 * 登录库 com.weibo.net 的简单替身（仅供本项目运行和测试使用）：登录接口的异常类型。
 */
package com.weibo.net;

public class WeiboException extends Exception {
}
