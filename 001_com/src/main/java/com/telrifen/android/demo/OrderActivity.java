/*
 * Shows the server-side state of a paid order. It acts only when started with a data URI and a
 * paymentStatus extra of "1". It then queries the order by order_id and order_uid. The async
 * result goes through sendMessage to mHandler, which hides the progress bar and prints a status
 * line followed by the raw JSON.
 */
package com.telrifen.android.demo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrifen.android.R;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.util.WyxAsyncRunner;
import com.telrifen.android.sdk.util.WyxUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity {

	private TextView textView = null;

	private ProgressBar progressBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		textView = (TextView) findViewById(R.id.textview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		Uri uri = getIntent().getData();
		// Without a URI nothing is queried and the progress bar stays visible.
		if (null != uri) {
			Bundle bundle = getIntent().getExtras();
			String paymentStatus = bundle == null ? null : bundle.getString("paymentStatus");
			// Compared as a string because Example stores the status as String.valueOf(1).
			if (String.valueOf(1).equals(paymentStatus)) {
				String order_id = bundle.getString("order_id");
				String order_uid = bundle.getString("order_uid");
				Wyx.getInstance().queryOrder(order_id, order_uid, new WyxAsyncRunner.ResponseListener() {

					@Override
					public void onComplete(String response) {
						Bundle bundle = new Bundle();
						bundle.putString("response", response);
						sendMessage(bundle);
					}

					@Override
					public void onFail(Exception e) {
						e.printStackTrace();
						// 查询失败也要收起进度条并显示结果
						Bundle bundle = new Bundle();
						bundle.putString("response", String.valueOf(e));
						sendMessage(bundle);
					}
				});
			}
		}
	}

	/**
	 * Created on the main thread with the activity, so the query callback's message is handled
	 * where views may be touched.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String response = msg.getData().getString("response");
			JSONObject jsonObject = WyxUtil.parseToJSON(response);
			StringBuffer retBuffer = new StringBuffer();
			// A null result means the response did not parse as JSON.
			if (jsonObject == null) {
				retBuffer.append("操作失败！！");
			} else {
				retBuffer.append("操作完成，");
				try {
					// Only 0 and 1 add a status line; any other value or a missing field leaves
					// just the prefix.
					int order_status = jsonObject.getInt("order_status");
					if (order_status == 0) {
						retBuffer.append("订单进行中。\n");
					} else if (order_status == 1) {
						retBuffer.append("订单支付成功。\n");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			progressBar.setVisibility(View.GONE);
			textView.setText(retBuffer.toString() + "JSON 数据：" + response);
		}
	};

	/**
	 * Wraps the bundle in a new Message with the default what, which the handler does not check.
	 */
	private void sendMessage(Bundle bundle) {
		Message msg = new Message();
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
