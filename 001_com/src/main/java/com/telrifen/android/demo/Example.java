/*
 * Drives a demo of the Wyx SDK from one landscape, full-screen activity. onCreate reads the app
 * key, secret and pay id from default shared preferences. If the key or secret is empty it opens
 * GameInfoActivity with request code 201 and initializes the SDK only in onActivityResult;
 * otherwise it initializes at once. Each list entry calls one SDK method, and async results go to
 * listeners that run sessionInvalid and then post to mHandler. mHandler shows the JSON in a
 * dialog, updates the login state or opens the payment page, and a paid order is handed to
 * OrderActivity through an intent.
 */
package com.telrifen.android.demo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.net.DialogError;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.telrifen.android.R;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.WyxConfig;
import com.telrifen.android.sdk.ui.WyxActivity;
import com.telrifen.android.sdk.ui.menu.MenuBar;
import com.telrifen.android.sdk.util.WyxAsyncRunner;
import com.telrifen.android.sdk.util.WyxUtil;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微游戏SDK-Demo
 */

public class Example extends WyxActivity {

    /**
     * Singleton from Wyx.getInstance(), assigned at the start of onCreate; every later method
     * assumes it is set.
     */
    private Wyx mWyx = null;
    /**
     * Preference keys, the same strings GameInfoActivity writes and onActivityResult reads back.
     */
    private static final String APP_KEY = "app_key";
    private static final String APP_SECRET = "app_secret";
    private static final String PAY_ID = "pay_id";

    /**
     * Passed to registerOrder as its last string argument in the payment chain.
     */
    private static final String TEST_FROM ="7884";
   
    
    /**
     * Holds the login-state header row followed by the API entries.
     */
    private ListView listView;

    // 显示登录状态
    private TextView loginState;

    // 唯一请求码
    private final int DIALOGID = 100;

    // 要在dialog现实的消息内容
    private String dialogMsg = null;

    // 要显示的提示框的标题
    private String dialogTitle = null;

    // 认证成功
    private final int ONCOMPLETE = 1;

    // 认证失败
    private final int ONERROR = 2;

    /**
     * Message what for the payment step; mHandler dispatches it together with ONCOMPLETE and
     * ONERROR.
     */
    private final int PAY = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 讲UI设为横屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // 全屏显示，隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setTitle("微游戏SDK 2.0");

         mWyx = Wyx.getInstance();

        //创建Wyx sdk对象,初始化appKey


        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        String appKey = preference.getString(APP_KEY, "");
        String appSecret = preference.getString(APP_SECRET, "");
        String payId = preference.getString(PAY_ID, "");

        // Empty defaults mean the keys were never stored, so init is postponed until the
        // request-201 result arrives in onActivityResult.
        if ("".equals(appKey) || "".equals(appSecret)) {
            // 当SharedPreferences中期望的值不存在时,暂时改值存储到SharedPreferences中,下次启动时读取
            Intent intent = new Intent();
            intent.setClass(this, GameInfoActivity.class);
            // 201 is what onActivityResult uses to tell this result apart from an authorization
            // callback.
            startActivityForResult(intent, 201);
        } else {
            mWyx.init(this, appKey, appSecret, payId);
            mWyx.useBrowserWhenAuth(false);
        }
        // Runs on both branches, before the layout and the menu bar are set up.
        mWyx.registerWyxResource(this);
        // 载入程序界面布局
        setContentView(R.layout.main);
        // The menu bar gets its own AuthDialogListener, so a login started from it reports through
        // mHandler just like list entry 0.
        initMenuBar(this, new AuthDialogListener(), true, Gravity.TOP | Gravity.RIGHT);
        // 初始化各种ui控件
        listView = (ListView) findViewById(R.id.wyx_sdk_example_listview);
        // Header row built in code. Its text reflects isLogin() at creation and is later changed
        // by the logout entry and by ONCOMPLETE.
        loginState = new TextView(this);
        loginState.setPadding(10, 10, 10, 10);
        loginState.setTextSize(18f);
        if (mWyx.isLogin()) {
            loginState.setText("当前状态：已登录");
            loginState.setTextColor(Color.GREEN);
        } else {
            loginState.setText("当期状态：未登录");
            loginState.setTextColor(Color.GRAY);
        }
        // Added before initApiList sets the adapter, because older platform versions reject
        // headers added after setAdapter.
        listView.addHeaderView(loginState);
        
        // 初始化api列表
        initApiList();

        // 为界面component添加监听器
        bindOnClickListener();
    }

    /**
     * 初始化api列表
     */
    private void initApiList() {
        // The order is the contract with onItemClick: each item id is the index into this array,
        // so inserting or moving an entry means renumbering the switch cases.
        String[] list = {"登录", "注销", "互粉好友信息", "互粉好友ID","当前应用互粉好友", "当前应用互粉好友ID","总排行榜","好友排行","成就信息","上传成就","上传排行","发送FEED","支付测试","关注某用户","关注游戏官方微博","批量获取用户信息"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
    }

    /**
     * 为每个api条目绑定各自的监听器，使之实现单击后调用API接口的功能
     */
    private void bindOnClickListener() {

        // 绑定listitem条目单击监听事件,以在单击后获取相应的api调用
        listView.setOnItemClickListener(new OnItemClickListener() {

            // A single toast is shared across clicks. It is shown on every click and cancelled
            // only by responseListener.
            Toast toast = Toast.makeText(Example.this, "请稍后...", 2000);

            //实例化一个http请求监听
            WyxAsyncRunner.ResponseListener responseListener = new WyxAsyncRunner.ResponseListener() {
                // Shared by every entry except payment. It stores the raw response as the dialog
                // text and, unless sessionInvalid has started a new login, posts an empty DIALOGID
                // message. That message's obj is null, which is what makes mHandler open the
                // dialog.
                public void onComplete(final String response) {
                    toast.cancel();
                    dialogMsg = response;
                    //设置Dialog显示
                    JSONObject jsonobj = WyxUtil.parseToJSON(response);
                    boolean invalid = sessionInvalid(jsonobj);
                    if (!invalid) {
                        mHandler.sendEmptyMessage(DIALOGID);
                    }
                }

                @Override
                public void onFail(Exception ex) {
                    // Only hides the toast; a failure shows no dialog.
                    toast.cancel();
                }
            };
            
            // Receives the getToken response and reads order_uid and token from it. It registers
            // the order under Wyx's current order id, and only when that registration answers code
            // 0 does it post PAY carrying the original token response, which mHandler parses again
            // to build the payment URL.
            WyxAsyncRunner.ResponseListener responseListenerForPayment = new WyxAsyncRunner.ResponseListener() {
                public void onComplete(final String response) {
                	// Kept for the nested callback, which forwards this token response rather than
                	// its own.
                	final String getTokenResponse=response;
                    JSONObject jsonobj = WyxUtil.parseToJSON(response);
                    boolean invalid = sessionInvalid(jsonobj);
                    if (!invalid) {
                        String order_id = Wyx.getInstance().getOrderId();
                        String order_uid;
						try {
							order_uid = jsonobj.getString("order_uid");
							String token=jsonobj.getString("token");
	                        // The 1 and the description match the getToken call and the amount and
	                        // desc placed in the PAY bundle, so they change together.
	                        Wyx.getInstance().registerOrder(order_id, order_uid, token, 1, "支付测试", TEST_FROM,new WyxAsyncRunner.ResponseListener() {
	
	                			@Override
	                			public void onComplete(String response) {
	                				JSONObject jsonObject = WyxUtil.parseToJSON(response);
	                				// Starts non-zero so that a missing or unreadable code counts
	                				// as failure and no PAY message is sent.
	                				int errorCode = 1;
	                				try {
	                					errorCode = jsonObject.getInt("code");
	                				} catch (JSONException e) {
	                					e.printStackTrace();
	                				}
	                				if (errorCode == 0) {
	                					Bundle data = new Bundle();
	                					data.putString("response", getTokenResponse);
	                					Message message = new Message();
	                					message.what = PAY;
	                					message.setData(data);
	                					// A non-null obj stops mHandler from opening the JSON
	                					// dialog for this message.
	                					message.obj = "payment";
	                					mHandler.sendMessage(message);
	                				}
	                			}
	
	                			@Override
	                			public void onFail(Exception e) {
	                			}
	
	                		});
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                }

				@Override
				public void onFail(Exception e) {
				}

            };
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // The next dialog's title is the clicked row's text. The cast holds for
                // simple_list_item_1 rows and for the TextView header.
                dialogTitle = ((TextView) arg1).getText().toString();
                toast.show();
                // With a header added, ListView wraps the adapter: data rows report the
                // ArrayAdapter id, which is their array index, and the header reports -1. That
                // value matches no case, though the toast still shows.
                switch ((int) id) {
                    case 0://登陆
                        mWyx.authorize(Example.this, new AuthDialogListener());
                        break;
                    case 1://注销
                        // Logout only clears the session locally and resets the header. No request
                        // is made, so the toast simply times out.
                        mWyx.clearSessionKey();
                        loginState.setText("当期状态：未登录");
                        loginState.setTextColor(Color.GRAY);
                        break;
                    case 2://互粉好友信息
                        mWyx.userFriends(1, 20, 0, responseListener);
                        break;
                    case 3://互粉好友ID
                        mWyx.userFriendIds(1, 10, responseListener);
                        break;
                    case 4://当前应用互粉好友
                        mWyx.userAppFriends(2, responseListener);
                        break;
                    case 5://当前应用互粉好友ID
                        mWyx.userAppFriendIDS(responseListener);
                        break;
                    case 6://总排行榜
                    	mWyx.getTotalLeaderboards(1, 3, responseListener);
                    	break;
                    case 7://好友排行
                    	mWyx.getFrendsLeaderboards(3, responseListener);
                    	break;
                    case 8://成就信息
                    	mWyx.showCurrentUserAchievement(responseListener);
                    	break;
                    case 9://上传成就
                    	mWyx.postUserAchievement(3, responseListener);
                    	break;
                    case 10://上传积分
                    	mWyx.postLeaderboards(1, 3, responseListener);
                    	break;
                    case 11://发送FEED
	            		// Encodes the bundled drawable as a PNG at quality 100 and sends the bytes
	            		// with the feed text.
	            		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.wyx_image);
	            		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	            		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    	mWyx.sendFeed("发送FEED测试", baos.toByteArray(), 0, responseListener);
                    	break;
                    case 12://支付测试
                    	// Starts the payment chain: getToken, then registerOrder, then the payment
                    	// page opened from mHandler.
                    	Wyx.getInstance().getToken(1L, "支付测试", responseListenerForPayment);
                    	break;
	                case 13://关注某用户
	                    mWyx.focusOnPerson(Example.this, "1780426541", responseListener);
	                    break;
	                case 14://关注游戏官方微博
	                    mWyx.focusOnGameWeibo(Example.this, responseListener);
	                    break;
	                case 15://批量获取用户信息
	                    mWyx.showBatch("1647200593,1730336902", responseListener);
	                    break;
                }
            }
        });
    }

    /**
     * Returns true only for error_code 38 or 39. In that case it shows the "error" text, clears
     * the stored session and starts authorization again, so callers skip their own result
     * handling. Null input, a missing error_code (read as 0) or a JSON read failure all give
     * false.
     */
    private boolean sessionInvalid(JSONObject jsonObj) {
        if (jsonObj != null) {
            int errCode;
            try {
                if (jsonObj.has("error_code")) {
                    errCode = jsonObj.getInt("error_code");
                } else {
                    errCode = 0;
                }
                if (errCode == 38 || errCode == 39) {
                    final String error = jsonObj.getString("error");
                    // 回调在后台线程，提示和重新登录回到界面线程
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Example.this, error, Toast.LENGTH_LONG).show();
                            Wyx.getInstance().clearSessionKey();
                            mWyx.authorize(Example.this, new AuthDialogListener());
                        }
                    });
                    return true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 创建提示框
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Built once per DIALOGID by the activity-managed dialog mechanism; onPrepareDialog fills
        // in the real text and title before every showing.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        Dialog mDialog = dialog.setTitle("JSON").setCancelable(true).setMessage("").setPositiveButton("确定", new OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // dismissDialog keeps the instance cached, so the next showDialog reuses it and
                // only onPrepareDialog runs again.
                dismissDialog(DIALOGID);
            }
        }).create();
        return mDialog;
    }

    // 动态设置提示框显示的内容和标题
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showDialog(DIALOGID), copying the fields last written by onItemClick
        // and responseListener.
        AlertDialog textDialog = (AlertDialog) dialog;
        textDialog.setMessage(dialogMsg);
        textDialog.setTitle(dialogTitle);
    }

    // 处理sso认证的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 201 is the GameInfoActivity started in onCreate: the keys it stored are read
        // back and the SDK is initialized. Any other request code is handed to the SDK as an
        // authorization result.
        if (201 == requestCode) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
            String appKey = preference.getString(APP_KEY, "");
            String appSecret = preference.getString(APP_SECRET, "");
            String payId = preference.getString(PAY_ID, "");
            Wyx.getInstance().init(this, appKey, appSecret, payId);
            mWyx.useBrowserWhenAuth(false);
        } else {
            mWyx.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Turns auth callbacks into mHandler messages whose obj is "nodialog", so a login result
     * updates the state without opening the JSON dialog. Cancel and exceptions are ignored.
     */
    class AuthDialogListener implements WeiboDialogListener {

        @Override
        public void onComplete(Bundle values) {
            Message msg = mHandler.obtainMessage(ONCOMPLETE, "nodialog");
            mHandler.sendMessage(msg);
        }

        @Override
        public void onError(DialogError e) {
            Message msg = mHandler.obtainMessage(ONERROR, "nodialog");
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCancel() {

        }

		@Override
		public void onWeiboException(WeiboException e) {
		}
    }

    /**
     * Created on the main thread with the activity, so posts from background listeners are handled
     * on the UI thread. A message with a null obj (the DIALOGID one) opens the JSON dialog first.
     * The switch then handles login success, login failure and payment.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.obj == null) {
                showDialog(DIALOGID);
            }
            switch (msg.what) {
                case ONCOMPLETE:
                    loginState.setText("当期状态：已登录");
                    loginState.setTextColor(Color.GREEN);
                    // If MenuBar was locked waiting for a login, it is unlocked and the button
                    // found by tag is clicked, so the pending menu action runs without another
                    // tap.
                    if (MenuBar.locked) {
                        MenuBar.locked = false;//重置MenuBar的locked标识,消除之前因为没有认证而造成的MenuBar锁定.
                        ImageButton view = (ImageButton) getMenuBar().getInnerLinearLayout().findViewWithTag(tag);
                        view.performClick();//模拟一次点击,直接触发View的onClick事件,避免用户再次单击底部菜单

                    }
                    break;
                case ONERROR:
                    Toast.makeText(Example.this, "登录失败,稍后重试", 1000).show();
                    break;
                case PAY: {
                	
					// Re-parses the getToken response carried in the message data to get order_uid
					// and token.
					String response = msg.getData().getString("response");
					JSONObject jsonObject = WyxUtil.parseToJSON(response);
					Bundle data = new Bundle();
					data.putString("order_id", Wyx.getInstance().getOrderId());
					try {
						data.putString("order_uid", jsonObject.getString("order_uid"));
						data.putString("token", jsonObject.getString("token"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					data.putString("desc", "支付测试");
					data.putString("source", Wyx.getInstance().getAppKey());
					data.putString("amount", "1");
					data.putString("ru", "http://www.weibo.cn");
					// The query string is built by WyxUtil.encodeUrl from the bundle: order id,
					// order uid, token, desc, the app key as source, amount and ru.
					String paymentUrl = "https://pay.example/pay.php?" + WyxUtil.encodeUrl(data);
					Wyx.getInstance().openPaymentWebView(paymentUrl, new WeiboDialogListener() {
						@Override
						public void onComplete(Bundle values) {
							// Only paymentStatus 1 continues. The intent's action and
							// wyxandroidsdk URI bring up OrderActivity, which reads these extras.
							int paymentStatus = values.getInt("paymentStatus");
							if (paymentStatus == WyxConfig.PAYMENT_DONE) {
								Uri uri = Uri.parse("wyxandroidsdk://OrderActivity");
								Intent intent = new Intent("com.telrifen.android.demo.ORDERACTION", uri);
								// Sent as the string "1" because OrderActivity compares it with
								// String.valueOf(1).
								intent.putExtra("paymentStatus", String.valueOf(1));
								intent.putExtra("ru", values.getString("ru"));
								intent.putExtra("order_id", data.getString("order_id"));
								intent.putExtra("order_uid", data.getString("order_uid"));
								intent.putExtra("amount", data.getString("amount"));
								startActivity(intent);
							}
						}
						

						@Override
						public void onCancel() {
							
						}

						@Override
						public void onWeiboException(WeiboException e) {
							System.out.print(e.toString());
						}

						@Override
						public void onError(DialogError e) {
							
						}
					});
                	break;
                }
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded to the SDK after the framework's own handling.
        mWyx.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWyx.onPause();
    }
}
