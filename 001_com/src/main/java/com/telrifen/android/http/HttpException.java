/*
 * Checked exception for failed requests or rejected responses; it can carry a message, a cause and
 * a status code.
 */
package com.telrifen.android.http;

/**
 * 网络请求或响应处理失败
 */
public class HttpException extends Exception {

    /**
     * Stays -1 unless one of the constructors that take statusCode is used.
     */
    private int statusCode = -1;

    public HttpException(Exception cause) {
        super(cause);
    }

    public HttpException(String message, Exception cause, int statusCode) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public HttpException(String message, Exception cause) {
        super(message, cause);
    }

    public HttpException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public HttpException(String message) {
        super(message);
    }

}
