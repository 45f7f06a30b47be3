/*
 * Robolectric tests that build MixFarmActivity and check the game shell's wiring: the splash
 * timer, pause and resume reaching the engine and sound, renderer and touch forwarding, and the
 * back-key quit dialog. They also cover device and network info from Tools and ActivityDelegate's
 * URL, extras and exit helpers. Each test starts with TestSupport.reset, and engine calls are
 * checked through TestSupport.engineLog.
 */
package com.android.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.base.tools.ActivityDelegate;
import com.android.base.tools.Tools;
import com.fendetra.MixFarm.MixFarmActivity;
import com.fendetra.MixFarm.TestSupport;
import com.fendetra.jni.sound.JniSound;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Robolectric's MediaPlayer needs media info for a source before it can be prepared; this
		// provider gives every source a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static ActivityController<MixFarmActivity> game(Intent intent) {
		// setup drives create, start, resume and visible, so each test gets a running game.
		return Robolectric.buildActivity(MixFarmActivity.class, intent).setup();
	}

	private static void idle() {
		// Runs the tasks posted to the main thread, such as showing dialogs and running button
		// handlers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void splashStartsTheGameAfterItsTime() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("from", "push");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// time_elapse 1500 ms（真实的 Timer）
		Thread.sleep(700);
		idle();
		// Partway through the splash time, nothing has started yet.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Each attempt sleeps 100 ms and returns null until the splash timer has fired and started
		// the game.
		Intent next = TestSupport.await(() -> {
			Thread.sleep(100);
			return shadowOf(splash).getNextStartedActivity();
		});
		assertEquals(MixFarmActivity.class.getName(), next.getComponent().getClassName());
		// The launch extras are forwarded to the game intent, and the splash finishes itself.
		assertEquals("push", next.getStringExtra("from"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void pauseAndResumeReachEngineSoundAndGlView() throws Exception {
		ActivityController<MixFarmActivity> controller = game(null);
		// JniSound's static player, whose state the pause and resume checks read.
		MediaPlayer music = ReflectionHelpers.getStaticField(JniSound.class, "mediaPlayer");
		JniSound.play("sound/music.ogg", -1, 0);
		// 暂停/恢复交给这个 GL 视图（Robolectric 的 GLSurfaceView 不跑 GL 线程）
		GLSurfaceView view = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "activityDelegate"), "glSurfaceview");
		assertTrue(view instanceof GameView);
		// The GL view must already be attached under the activity's decor view.
		assertSame(controller.get().getWindow().getDecorView(), view.getRootView());

		controller.pause();
		assertTrue(TestSupport.engineLog().contains("onAppPause"));
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
		controller.resume();
		assertTrue(TestSupport.engineLog().contains("onAppResume"));
		// Resume alone leaves the music paused; it restarts only when the window regains focus in
		// the next step.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
		controller.windowFocusChanged(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
	}

	@Test
	public void rendererAndTouchesReachTheEngine() throws Exception {
		GameView view = (GameView) ReflectionHelpers.getField(game(null).get(), "view");
		// The view is registered as its own renderer, so the direct calls below reach the engine.
		assertSame(view, ReflectionHelpers.getField(view, "mRenderer"));
		// GL 线程会做的调用
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 800, 480);
		view.onDrawFrame(null);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		// 第二个手指按下只报它自己，移动报全部触点
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 300, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 22, 310, 45));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
		String log = String.join("\n", TestSupport.engineLog());
		// The codes are MotionEvent actions: 0 down, 5 pointer down, 2 move and 1 up. Move reports
		// both pointers, while the others report one.
		assertTrue(log, log.contains("nativeInit\nnativeResize 800 480\nnativeRender\nnativeTouch 0 0 10 20\nnativeTouch 5 1 300 40\n"
				+ "nativeTouch 2 0 12 22\nnativeTouch 2 1 310 45\nnativeTouch 1 0 12 22"));
	}

	private static MotionEvent touch(int action, float... xy) {
		// xy holds x,y pairs, and pointer i gets id i, so ids match indices.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Builds an event with n pointers, unit precision and zero times, with no meta state,
		// buttons or flags.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		MixFarmActivity activity = game(null).get();
		AlertDialog dialog = back(activity);
		// The back key is reported to the engine and also opens the confirmation dialog.
		assertTrue(TestSupport.engineLog().contains("backPress"));
		assertEquals("确定要退出游戏吗？", shadowOf(dialog).getTitle().toString());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Cancel keeps the game running; the positive button on a fresh dialog then finishes it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		back(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	private static AlertDialog back(MixFarmActivity activity) {
		// Both down and up are sent, then the main looper idles so the dialog is showing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void deviceInfoIsJson() throws Exception {
		game(null);
		JSONObject info = new JSONObject(Tools.getDeviceInfo());
		assertEquals("1", info.getString("m_os_type"));
		assertEquals("1.0", info.getString("client_version"));
		assertEquals(android.os.Build.MODEL, info.getString("device_type"));
		assertEquals(android.os.Build.VERSION.RELEASE, info.getString("os_version"));
		// Device ids are prefixed "A_"; the next test pins the exact value.
		assertTrue(info.getString("device_id").startsWith("A_"));
	}

	@Test
	public void deviceIdIsThePhonesElseTheMacWhenAllZero() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		game(null);
		// The id is set before the activity is built, and the expected value carries the "A_"
		// prefix.
		assertEquals("A_356938035643809", new JSONObject(Tools.getDeviceInfo()).getString("device_id"));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
		game(null);
		String mac = ((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// With the second id set, the expected value is the Wi-Fi MAC address with the same
		// prefix.
		assertEquals("A_" + mac, new JSONObject(Tools.getDeviceInfo()).getString("device_id"));
	}

	@Test
	public void networkStateFollowsTheActiveNetwork() throws Exception {
		game(null);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Connected Wi-Fi counts as connected; no active network, or a disconnected mobile one,
		// does not.
		assertTrue(Tools.isConnectNetwork());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Tools.isConnectNetwork());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse(Tools.isConnectNetwork());
	}

	@Test
	public void displayMetricsDescribeTheScreen() throws Exception {
		MixFarmActivity activity = game(null).get();
		android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		String text = Tools.getDisplayMetrics(activity);
		// Checks the start of the text and one density line against the real metrics.
		assertTrue(text, text.startsWith("The absolute width:" + dm.widthPixels + "pixels\nThe absolute heightin:" + dm.heightPixels + "pixels\n"));
		assertTrue(text, text.contains("The logical density of the display.:" + dm.density + "\n"));
	}

	@Test
	public void deleteDirRemovesAFolderWithItsContents() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saves");
		new File(dir, "slot1/deep").mkdirs();
		Files.write(new File(dir, "a.dat").toPath(), new byte[] {1});
		Files.write(new File(dir, "slot1/b.dat").toPath(), new byte[] {2});
		Files.write(new File(dir, "slot1/deep/c.dat").toPath(), new byte[] {3});
		// Removes the nested files, the subfolders and the folder itself.
		Tools.delete_dir(dir.getPath());
		assertFalse(dir.exists());
	}

	@Test
	public void requestUrlOpensTheBrowser() throws Exception {
		MixFarmActivity activity = game(null).get();
		ActivityDelegate.requestURL("http://game.weibo.com/game/1");
		Intent view = shadowOf(activity).getNextStartedActivity();
		// requestURL starts a VIEW intent for the given address from the running activity.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://game.weibo.com/game/1", view.getDataString());
	}

	@Test
	public void intentExtrasAsJson() throws Exception {
		game(new Intent().putExtra("from", "push").putExtra("level", 3));
		JSONObject extras = new JSONObject(ActivityDelegate.getActivityIntentBundles());
		assertEquals("push", extras.getString("from"));
		assertEquals(3, extras.getInt("level"));
		// Exactly the two extras appear, with the int kept as a number; without an intent the
		// result is null.
		assertEquals(2, extras.length());
		game(null);
		assertNull(ActivityDelegate.getActivityIntentBundles());
	}

	@Test
	public void exitAppFinishes() throws Exception {
		MixFarmActivity activity = game(null).get();
		ActivityDelegate.exitApp();
		// exitApp finishes the game activity built just before.
		assertTrue(activity.isFinishing());
	}
}
