/*
 * Shows a full-screen dialog whose WebView loads a given URL and reports the outcome to a
 * listener. onCreate builds a RelativeLayout with a colored backdrop, then setUpWebView adds the
 * WebView below a top strip and a close button over that strip. WyxWebViewClient checks each
 * navigation for callback markers built from the app key. A success marker parses the URL's
 * parameters into a Bundle for onComplete, the cancel marker and the close button call onCancel,
 * and a payment marker reports a fixed payment status, each then dismissing the dialog. A cookie
 * marker clears cache and cookies and reloads the landing page while the dialog stays open.
 */
package com.telrifen.android.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weibo.net.WeiboDialogListener;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.WyxConfig;

public class WyxDialog extends Dialog {
	
	private WebView mWebView;
	private RelativeLayout mContent;
	private final WeiboDialogListener mListener;
	private final String mUrl;
	private final Context context;
	private WyxWebViewClient wyxWebViewClient;

	public WyxDialog(Context context, String url, WeiboDialogListener listener) { 
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.context = context;
		mUrl = url;
		mListener = listener; 
	}

	
	@Override    
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setCancelable(true);
		// mContent must exist before setUpWebView runs, because that method adds the WebView and
		// the button to it.
		mContent = new RelativeLayout(getContext());
		final Display display = getWindow().getWindowManager()
				.getDefaultDisplay();
		ImageView backImageView = new ImageView(getContext());
		// The backdrop is sized to the display's pixel width and height and added first, so the
		// WebView and the button draw over it.
		backImageView.setLayoutParams(new LinearLayout.LayoutParams(display
				.getWidth(), display.getHeight()));
		backImageView.setBackgroundColor(Color.rgb(19, 145, 197));
		mContent.addView(backImageView);
		setUpWebView();
		setContentView(mContent);
	}
	
	
	/**
	 * Called when the dialog is canceled.
	 */
	@Override
	public void cancel() {
		// The back key reaches this method because the dialog is cancelable; the listener is told
		// before the dialog closes.
		mListener.onCancel();
		super.cancel();
	}
	
    public static int dip2px(Context context, float dpValue)  
    {
    	float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 33 dp at density 1.5 gives
        // 49.5 + 0.5 = 50 px.
        return (int)(dpValue * scale + 0.5f);  
    }  
   
	private void setUpWebView(){
		mWebView = new WebView(getContext());
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// leave room at the top for the close button
		float dpValue = 33.0f;
		lp1.setMargins(0, dip2px(getContext(), dpValue), 0, 0);
		mContent.addView(mWebView, lp1);
		
		Button button = new Button(getContext());
		
		Drawable drawable = getContext().getResources().getDrawable(android.R.drawable.ic_delete);
		// SRC_ATOP paints white only over the icon's opaque pixels, so its shape is kept.
		drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		button.setBackgroundDrawable(drawable); // android.R.drawable.ic_delete 
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		fp.gravity = Gravity.TOP;
		// Added after the WebView, so the button draws above it in the strip left free by the top
		// margin.
		mContent.addView(button, fp);
		
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				// This uses dismiss rather than cancel(), so the listener gets exactly one
				// onCancel from this path.
				mListener.onCancel();
				WyxDialog.this.dismiss();
			}
			
		});
		
		wyxWebViewClient=new WyxWebViewClient();
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.setWebViewClient(wyxWebViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 支持缩放
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.loadUrl(mUrl);
	}
	
	/**
	 * Centers the window at 90% of the screen width and 80% of the height; with a 720 px wide
	 * screen, x = (720/10)/16 = 4 and width = 648.
	 */
	protected void setDialogSize() { 
		int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth() ;
		int margin_x_=(screenWidth/10)/16;

		WindowManager.LayoutParams layoutParams_ = getWindow().getAttributes();
		layoutParams_.gravity = Gravity.CENTER;
		layoutParams_.x = margin_x_;
		layoutParams_.width = screenWidth*9/10;
		layoutParams_.height = getWindow().getWindowManager().getDefaultDisplay().getHeight()*8/10;
		
		getWindow().setAttributes(layoutParams_); 
		addContentView(mContent, layoutParams_);
	}
	
	
	private class WyxWebViewClient 	extends WebViewClient
	{
		/**
		 * Returning true stops the WebView from loading the URL itself, and false lets it navigate
		 * normally. Markers are matched as substrings in this order, and the first match wins.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean result = true;
			if (url.contains("wyx" + Wyx.getInstance().getAppKey() +"://success"))
			{
                // Query and fragment parameters are merged, and a fragment value replaces a query
                // value with the same key.
                Bundle values = WyxUtil.getBrowseUrl(url);             
				mListener.onComplete(values);
				WyxDialog.this.dismiss();
			}
			
			else 
			if (url.contains("wyx" + Wyx.getInstance().getAppKey() +"://cancle"))
			{
				mListener.onCancel();
				WyxDialog.this.dismiss();
			}
			else if(url.contains("cleanCookie")){
				// The dialog stays open here; only the cache and cookies are reset before the
				// landing page loads again.
				view.clearCache(true);
				CookieManager.getInstance().removeAllCookie();
				view.loadUrl(WyxConfig.getLandingUrl());
			}
			else if(url.contains("paymentsuccess=1")){
				// The payment Bundle holds only paymentStatus, not the URL's own parameters.
				Bundle values = new Bundle();
				values.putInt("paymentStatus", WyxConfig.PAYMENT_DONE);
				mListener.onComplete(values);
				WyxDialog.this.dismiss();
			}
			else
				result = false;
			
			return result;
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		public void onPageStarted(WebView view,String url,Bitmap favicon ){
			super.onPageStarted(view,url,favicon);
		}
		
		public void onPageFinished(WebView view,String url ){
			super.onPageFinished(view, url);
		}
	}
	
	public interface DialogListener{
		public void onComplete(Bundle values);
		public void onCancel();
	}

}
