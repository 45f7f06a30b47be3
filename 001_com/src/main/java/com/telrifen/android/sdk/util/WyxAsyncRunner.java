/*
 * Runs an HTTP request on a new background thread and reports the body or the failure to a
 * ResponseListener. The public request starts the thread and logs the URL, parameters and method.
 * The private overload then sends the feed URL through WyxUtil.upLoadPhoto as multipart and every
 * other URL through WyxUtil.openUrl. Listener callbacks run on that background thread, not on the
 * caller's thread.
 */
package com.telrifen.android.sdk.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.WyxConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import org.apache.http.conn.ConnectTimeoutException;

public class WyxAsyncRunner {

	private Wyx wyx;
	private final String TAG = "WyxAsyncRunner->run()";
	
	public WyxAsyncRunner(Wyx wyx) {
		this.wyx = wyx;	
	}
	
	
	/**
	 * Each call starts its own thread, and calls are not ordered relative to each other; params
	 * must be non-null because it is logged with toString before the request is sent.
	 */
	public void request(final String url, final Bundle params, final String httpMethod, final ResponseListener listener) {
		new Thread() {
			@Override 
			public void run() {
				
				WyxLog.e(TAG, url);
				WyxLog.e(TAG, params.toString());
				WyxLog.e(TAG, httpMethod);
				
				try {
					String resp = request(url, httpMethod, params);
					// A null or empty body is passed on as "", so onComplete never receives null.
					if(TextUtils.isEmpty(resp))
						resp ="";
					listener.onComplete(resp);
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					listener.onFail(e);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					listener.onFail(e);
				} catch (ProtocolException e) {
					e.printStackTrace();
					listener.onFail(e);
				} catch (IOException e) {
					e.printStackTrace();
					listener.onFail(e);
				}	
			}
		}.start();
	}
	
	
	private String request(String url, String httpMethod, Bundle params) throws ConnectTimeoutException, MalformedURLException, ProtocolException, IOException {
		// Only an exact string match with the feed URL takes the multipart path; a URL that
		// differs even by a query string goes through openUrl.
		if(WyxConfig.FEED_URL.equals(url))
		{
			return WyxUtil.upLoadPhoto(url, httpMethod, params);
		}
		
		return WyxUtil.openUrl(url, httpMethod, params);
	}
	
	public interface ResponseListener {
		public void onComplete(String response);
		
		public void onFail(Exception e);
	}
}
