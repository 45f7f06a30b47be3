/*
 * Exception type for failed HTTP requests, built on HttpException; each constructor hands its
 * message, cause and optional status code straight to the matching superclass constructor without
 * changing them.
 */
package com.telrifen.android.http;

public class HttpRequestException extends HttpException {
    
    public HttpRequestException(Exception exception){
        super(exception);
    }
    
    public HttpRequestException(String message,Exception exception,int statusCode){
        super(message,exception,statusCode);
    }
    
    public HttpRequestException(String message,Exception exception){
        super(message,exception);
    }
    
    public HttpRequestException(String detailMessage, int statusCode){
        super(detailMessage,statusCode);
    }
    
    public HttpRequestException(String detailMessage){
        super(detailMessage);
    }
    
}
