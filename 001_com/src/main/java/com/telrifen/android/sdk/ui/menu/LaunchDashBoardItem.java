/*
 * Starts the platform's screens from a game Activity, and each launcher passes the current
 * orientation as a String extra named "orientation". The rank screen also gets rankId "1". The
 * capture path first screenshots the caller's window with the menu bar hidden, hands the image to
 * CaptureWeiboAct through a static setter, and then starts that screen.
 */
package com.telrifen.android.sdk.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;

import com.telrifen.android.sdk.ui.capture.CaptureWeiboAct;
import com.telrifen.android.sdk.ui.customservice.CServiceAct;
import com.telrifen.android.sdk.ui.invitation.InviteAct;
import com.telrifen.android.sdk.ui.rank.RankAct;
import com.telrifen.android.sdk.ui.recommend.RecommendAct;

/**
 * 
 * @ClassName: LaunchDashBoardItem
 * @Description: 此类封装了游戏平台上各个页面的启动方法
 */
public final class LaunchDashBoardItem {

	/**
	 * 启动客服页面
	 * 
	 * @param context
	 */
	public static void launchCustomService(Activity context) {
		final Intent it = new Intent(context, CServiceAct.class);
		// Sent as a String such as "1" for portrait or "2" for landscape, so the receiver must
		// parse it back.
		it.putExtra("orientation", String.valueOf(context.getResources()
                .getConfiguration().orientation));
		context.startActivity(it);
	}

	/**
	 * 启动游戏中心页面
	 * 
	 * @param context
	 */
	public static void launchRecommend(Activity context) {
		Intent it = new Intent(context, RecommendAct.class);
		it.putExtra("orientation", String.valueOf(context.getResources()
				.getConfiguration().orientation));
		context.startActivity(it);
	}

	/**
	 * 启动排行榜页面
	 * 
	 * @param activity
	 */
	public static void launchRank(Activity activity) {
		final Intent rankIntent = new Intent(activity, RankAct.class);
		rankIntent.putExtra("orientation", String.valueOf(activity.getResources()
                .getConfiguration().orientation));
		rankIntent.putExtra("rankId", "1");
		activity.startActivity(rankIntent);
	}

	/**
	 * 启动好友邀请页面
	 * 
	 * @param activity
	 */
	public static void launchInvitation(Activity activity) {
		final Intent invitationIntent = new Intent(activity, InviteAct.class);
		invitationIntent.putExtra("orientation", String.valueOf(activity.getResources()
                .getConfiguration().orientation));
		activity.startActivity(invitationIntent);
	}

	/**
	 * 启动微博截屏页面
	 * 
	 * @param activity
	 * @param menuBar
	 */
	public static void launchCapture(Activity activity, View menuBar) {
		// Hidden so the shot leaves the menu bar out; it is shown again right after the activity
		// start is requested.
		menuBar.setVisibility(View.INVISIBLE);
		
		Intent captureIntent = new Intent(activity, CaptureWeiboAct.class);
		captureIntent.putExtra("orientation", String.valueOf(activity.getResources()
                .getConfiguration().orientation));
		// The shot is taken and stored before startActivity, while the menu bar is still hidden.
		CaptureWeiboAct.setBitmap(shot(activity));
		activity.startActivity(captureIntent);
		
		menuBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 传入某个Activity的实例，对此Activity进行截屏，并返回截到的图片。
	 * 
	 * @param activity
	 * @return
	 */
	private static Bitmap shot(Activity activity) {
		// 获取windows中最顶层的view
		View view = activity.getWindow().getDecorView();
		Display display = activity.getWindowManager().getDefaultDisplay();

		// 按屏幕尺寸重新布局
		view.layout(0, 0, display.getWidth(), display.getHeight());

		// 允许当前窗口保存缓存信息
		view.setDrawingCacheEnabled(true);
		// Builds the returned Bitmap from the decor view's drawing cache, which stays enabled on
		// that view afterwards.
		return Bitmap.createBitmap(view.getDrawingCache());
	}
}
