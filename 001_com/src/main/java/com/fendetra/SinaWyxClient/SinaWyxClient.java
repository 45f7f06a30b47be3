/*
 * Bridges native game code to the SDK. init sets up the activity and SDK, builds a Handler, then
 * calls the native init. Login and payment requests are queued as Messages and run on the thread
 * that called init. Their listeners, like sendFeed, report JSON results back through the native
 * clientCallback under the request's name. Session and user queries pass straight through to the
 * SDK.
 */
package com.fendetra.SinaWyxClient;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.util.WyxAsyncRunner;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWyxClient {
	/**
	 * Set by init and used by sendFeed to open assets; it is null until init runs.
	 */
	static Context  context;
	/**
	 * Created in init, so openLoginWebView and openPayment throw NullPointerException if they are
	 * called before init.
	 */
	static Handler  m_handler;
	private static final int HANDLER_MESSAGE_ID_LOGIN       = 1;
	private static final int HANDLER_MESSAGE_ID_OPENPAYMENTVIEW = 3;
	
	static native void  init();
	
	static native void triggerTest();
	static native String confirmPaymentSuccess(String paymentId);
	static native String getServerURL();
	static native String getUserId();
    /**
     * Each asynchronous result returns here: callbackName is the requesting method's name
     * ("openLoginWebView", "openPayment" or "sendFeed") and result is a JSON string.
     */
    static native void clientCallback(String callbackName,String result);
	
	/**
     * 初始化Wyx SDK，并通知本地层
     * @param actContext  Activity引用
     * @param appKey 游戏Key
     * @param appSecret 游戏秘钥
	 * @param payID 支付ID
     */
	public static void init(final Activity actContext,String appKey, String appSecret,String payID){
		actContext.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		actContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Wyx.getInstance().init(actContext, appKey, appSecret, payID);
		SinaWyxClient.context = actContext;
		// The no-argument Handler binds to the current thread's Looper, so init must run on a
		// thread that has one, and the SDK dialogs open on that thread.
		m_handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		switch(msg.what){
        		case HANDLER_MESSAGE_ID_LOGIN:{       			
        			Wyx wyx = Wyx.getInstance();
        			// Both outcomes send only {"result":true} or {"result":false}; the Bundle and
        			// the failure reason are discarded.
        			wyx.authorize(actContext, new MoWeiboDialogListener(){
        				@Override
        				public void on_Complete(Bundle arg0) {				
        					  JSONObject  ret_v=new JSONObject();
	       					   try {
	       						   ret_v.put("result", true);
							} catch (JSONException e) {
								e.printStackTrace();
								// If the JSON cannot be built, no callback is sent at all.
								return;
							}
	       					Log.i("MOLOG","on_Complete");
						    SinaWyxClient.clientCallback("openLoginWebView", ret_v.toString());
					   }
       			
       				   @Override
       				   public void on_Failed(Object arg0) {
       					    Log.i("MOLOG","login on_Failed");
       					   JSONObject  ret_v=new JSONObject();
	       					   try {
	       						   ret_v.put("result", false);
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
						    SinaWyxClient.clientCallback("openLoginWebView", ret_v.toString());
					   }
       			
        			});
        			}
        			break;			
        		case HANDLER_MESSAGE_ID_OPENPAYMENTVIEW:{
        			Bundle  bd      =msg.getData();
        			// Kept final so both listeners can echo it back, letting the caller match a
        			// result such as {"payment_id":"p1","result":false} to its request.
        			final String  payment_id=bd.getString("payment_id");
        			String show_url      =bd.getString("show_url");
        			Wyx wyx=Wyx.getInstance();
        			wyx.openPaymentWebView(show_url,new MoWeiboDialogListener(){
					@Override
				    public void on_Complete(Bundle arg0) {
  				    JSONObject  ret_v=new JSONObject();
   					try {
   						ret_v.put("payment_id", payment_id);
   						ret_v.put("result", true);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
   					Log.i("MOLOG","payment onComplete");
				    SinaWyxClient.clientCallback("openPayment", ret_v.toString());
				   }
					@Override
					public void on_Failed(Object arg0) {
                      JSONObject  ret_v=new JSONObject();
  					try {
  						ret_v.put("payment_id", payment_id);
  						ret_v.put("result", false);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
  					Log.i("MOLOG","payment onCancel");
				    SinaWyxClient.clientCallback("openPayment", ret_v.toString()); 
					}});
        	    }
        		break;
        		default:
        			  break;
        		}
	    	  
        	}
		};
		// Native init runs last, after m_handler exists, so any request the native side makes from
		// it finds the handler set.
		SinaWyxClient.init();
	}
	
	static public void openLoginWebView(){
		Message   msg=new Message();
		msg.what=HANDLER_MESSAGE_ID_LOGIN;		
		Log.i("MOLOG","openLoginWebView");
		// Returns at once; the outcome arrives later through clientCallback.
		m_handler.sendMessage(msg);
	}

	static public void openPayment(String payment_id,String show_url){
		Message   msg=new Message();
		msg.what=HANDLER_MESSAGE_ID_OPENPAYMENTVIEW;
		Bundle bd=new Bundle();
		bd.putString("payment_id", payment_id);
		bd.putString("show_url",show_url);
		// Both strings travel in the Message's data Bundle and are read back under the same keys
		// in handleMessage.
		msg.setData(bd);
		m_handler.sendMessage(msg);		
	}
	
	static public String getSessionKey(){
		Log.i("MOLOG","getSessionKey");
		return Wyx.getInstance().getSessionKey();
	}

	static public void clearSessionKey(){
		Log.i("MOLOG","clearSessionKey");
		Wyx.getInstance().clearSessionKey();
	}
	
	static public String getCurrentUserId(){
		return Wyx.getInstance().getUserId();
	}
	/**
     * 发送动态，结果通过clientCallback("sendFeed", ...)返回
     * @param content  动态内容
     * @param image_fullpath 图片路径(http地址 或assets下面的路径 或者本地路径)
     * @param secrets 权限值
     */	
	public static void sendFeed(String content, String image_fullpath,int secrets){
		InputStream in_stream = null;
		try {
			// Backslashes become forward slashes for file and asset lookup, e.g. img\a.png becomes
			// img/a.png; the URL check below uses the unchanged path.
			String  filename=image_fullpath.replaceAll("\\\\", "/");
			// The scheme check ignores case. HTTP(S) paths are streamed from the network, paths
			// starting with / are local files, and anything else opens from the app's assets.
			if(image_fullpath.toLowerCase().startsWith("http://") || image_fullpath.toLowerCase().startsWith("https://")){
				URL url = new URL(image_fullpath);
				in_stream = url.openStream();
			}else{
				if(filename.startsWith("/")){
					in_stream=new FileInputStream(filename);
				}else{
					in_stream=SinaWyxClient.context.getAssets().open(filename);
				}
			}
			byte[]      temp=new byte[1024];
			ByteArrayOutputStream out_str=new ByteArrayOutputStream();
			// Reads 1024-byte chunks until read returns -1, so a 2500-byte image arrives as 1024,
			// 1024 and 452 bytes.
			while(true){
				int readIndex=in_stream.read(temp,0, temp.length);
				if(-1==readIndex)
					break;
				out_str.write(temp, 0,readIndex);
			}
			byte[] buffer= out_str.toByteArray();
			out_str.close();
			in_stream.close();
			// Sending is asynchronous: on success the SDK's raw response string is forwarded, and
			// on failure {"error": message} is sent.
			Wyx.getInstance().sendFeed(content, buffer, secrets,new WyxAsyncRunner.ResponseListener(){
				@Override
				public void onFail(Exception e) {
			        JSONObject json = new JSONObject();
					try {
					    json.put("error", e.getMessage());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					SinaWyxClient.clientCallback("sendFeed", json.toString());
				}
				@Override
				public void onComplete(String response) {
				    SinaWyxClient.clientCallback("sendFeed", response);
				}});
		} catch (Exception e) {
			// 读取中途失败时也关闭输入流
			if (in_stream != null)
				try {
					in_stream.close();
				} catch (IOException e2) {
				}
		    // Failures before the SDK call, such as a bad URL, a missing file or a read error, are
		    // reported in the same {"error": message} form.
		    JSONObject json = new JSONObject();
			try {
			    json.put("error", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			SinaWyxClient.clientCallback("sendFeed", json.toString());
		}
	}
}
