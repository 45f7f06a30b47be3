/*
 * Wraps one Apache DefaultHttpClient for the app's request tasks. get appends URL-encoded
 * parameters to the URL and post sends them as a UTF-8 form body. Both go through execute, which
 * reads the whole body as a UTF-8 string into a Response and turns IO failures into
 * HttpRequestException.
 */
package com.telrifen.android.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 页面任务共用的HTTP客户端: GET参数拼在url后, POST参数以表单提交
 */
public class HttpClient {

    private final DefaultHttpClient client;

    public HttpClient() {
        HttpParams params = new BasicHttpParams();
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe connection manager lets several tasks share this client at once; the
        // registry maps http to port 80 and https to port 443.
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    }

    public Response get(String url, List<BasicNameValuePair> params) throws HttpException {
        // The pairs [a=1, b="x y"] give url?a=1&b=x+y, and an empty list leaves a bare trailing
        // "?".
        return execute(new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8")));
    }

    public Response post(String url, List<BasicNameValuePair> params) throws HttpException {
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        return execute(post);
    }

    private Response execute(HttpUriRequest request) throws HttpException {
        try {
            HttpResponse response = client.execute(request);
            // The body is read in full whatever the status code, so error pages also become a
            // Response.
            return new Response(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public static List<BasicNameValuePair> createParams(BasicNameValuePair... params) {
        // Arrays.asList is fixed-size; copying it into an ArrayList lets callers add more pairs.
        return new ArrayList<BasicNameValuePair>(Arrays.asList(params));
    }

    public static List<BasicNameValuePair> createParams(List<BasicNameValuePair> params) {
        // Returns a separate list, so adding to the copy leaves the caller's list unchanged.
        return new ArrayList<BasicNameValuePair>(params);
    }
}
