/*
 * Exercises the SinaWyxClient bridge against a MixFarmActivity built fresh for each test: sign-in
 * through the SDK's web dialog, cancelling it, reusing and clearing the session, the payment page,
 * and feed posting. Answers reach the engine asynchronously as "clientCallback <name> <json>"
 * lines in the engine log, and callback polls that log for them. The web dialogs are driven by
 * handing URLs to the WebView's client, as if the page had navigated there. setUp must reset the
 * SDK singletons before the activity is built, or state from an earlier test leaks into the new
 * one.
 */
package com.fendetra.SinaWyxClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.fendetra.MixFarm.MixFarmActivity;
import com.fendetra.MixFarm.TestSupport;
import com.telrifen.android.sdk.Wyx;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SinaWyxClientTest {

	/**
	 * Built after the reset so that it initialises the SDK with the app's keys; tests use it for
	 * its files directory and shared preferences.
	 */
	private MixFarmActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		activity = Robolectric.buildActivity(MixFarmActivity.class).setup().get();
	}

	/** 引擎记下的 clientCallback &lt;name&gt; 的第 n 个（从 1 起）结果 */
	private static String callback(String name, int n) throws Exception {
		return TestSupport.await(() -> {
			// Counts matches from the start of the log on every poll, so the nth answer is found
			// even when later ones have already arrived. Returning null keeps await polling for up
			// to 10 s. For example, callback("sendFeed", 2) skips the first "clientCallback
			// sendFeed " line and returns the text after that prefix on the second.
			int seen = 0;
			for (String line : TestSupport.engineLog())
				if (line.startsWith("clientCallback " + name + " ") && ++seen == n)
					return line.substring(("clientCallback " + name + " ").length());
			return null;
		});
	}


	/** 对话框里的网页跳到 url（就像用户在页面上点了那一下） */
	private static void navigate(Dialog dialog, String url) {
		WebView web = TestSupport.find(dialog.getWindow().getDecorView(), WebView.class);
		// The client must claim the URL (return true), handling it itself instead of letting the
		// WebView load it; idling then runs whatever that handling posted to the main thread.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog openLogin() {
		SinaWyxClient.openLoginWebView();
		// openLoginWebView shows its dialog through the main looper, so the looper must run before
		// getLatestDialog can return it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void signIn() throws Exception {
		// signInPage returns the Location of the login POST's redirect, and the dialog's client
		// reads that URL as the sign-in result.
		navigate(openLogin(), TestSupport.signInPage(TestSupport.APP_KEY, TestSupport.USER));
	}

	@Test
	public void initReachesTheEngineWithTheAppsKeys() throws Exception {
		assertTrue(TestSupport.engineLog().contains("init"));
		assertEquals(TestSupport.APP_KEY, Wyx.getInstance().getAppKey());
		assertEquals("3c5e0d9b7a214f68b1e2c4d6f8a0b2c4", Wyx.getInstance().getAppScrect());
	}

	@Test
	public void signInAnswersTheEngineAndLeavesTheSession() throws Exception {
		signIn();
		assertEquals("{\"result\":true}", callback("openLoginWebView", 1));
		assertEquals(TestSupport.USER, SinaWyxClient.getCurrentUserId());
		assertTrue(SinaWyxClient.getSessionKey().endsWith("_" + TestSupport.USER));
	}

	@Test
	public void cancelledSignInAnswersFalse() throws Exception {
		Dialog dialog = openLogin();
		// The first Button found in the dialog's view tree is its close control; clicking it must
		// answer false, close the dialog and leave no session key.
		TestSupport.find(dialog.getWindow().getDecorView(), Button.class).performClick();
		assertEquals("{\"result\":false}", callback("openLoginWebView", 1));
		assertFalse(dialog.isShowing());
		assertNull(SinaWyxClient.getSessionKey());
	}

	@Test
	public void signedInAnswersAtOnceUntilTheSessionIsCleared() throws Exception {
		signIn();
		callback("openLoginWebView", 1);
		// Comparing the count of shown dialogs before and after the second call proves that a kept
		// session is answered at once, with no new dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		SinaWyxClient.openLoginWebView();
		assertEquals("{\"result\":true}", callback("openLoginWebView", 2));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		SinaWyxClient.clearSessionKey();
		assertNull(SinaWyxClient.getSessionKey());
		assertNull(SinaWyxClient.getCurrentUserId());
		// Clearing must also remove the key persisted in the "userInfo" preferences, not only the
		// in-memory session.
		assertFalse(activity.getSharedPreferences("userInfo", 0).contains("sessionKey"));
		openLogin();
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void paymentPageSuccessAndCancel() throws Exception {
		// nanoTime gives each run a new order id.
		String order = "2001" + System.nanoTime();
		String show = "http://pay.example/pay.php?source=" + TestSupport.APP_KEY + "&order_id=" + order + "&amount=100&desc=seeds";
		// 用户在支付页上：取“确认支付”与“取消”两个链接
		InputStream in = new URL(show).openStream();
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		// The first two href links on the page are taken in order as confirm and then cancel, so
		// the test depends on that order in the page.
		Matcher links = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		assertTrue(links.find());
		String pay = links.group(1);
		assertTrue(links.find());
		String cancel = links.group(1);

		// Each payment is opened with its own id, and the answer echoes it back as payment_id,
		// which tells the two callbacks apart.
		SinaWyxClient.openPayment("pay-1", show);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		navigate(dialog, pay);
		JSONObject paid = new JSONObject(callback("openPayment", 1));
		assertTrue(paid.getBoolean("result"));
		assertEquals("pay-1", paid.getString("payment_id"));
		assertFalse(dialog.isShowing());

		SinaWyxClient.openPayment("pay-2", show);
		shadowOf(Looper.getMainLooper()).idle();
		navigate(ShadowDialog.getLatestDialog(), cancel);
		JSONObject cancelled = new JSONObject(callback("openPayment", 2));
		assertFalse(cancelled.getBoolean("result"));
		assertEquals("pay-2", cancelled.getString("payment_id"));
	}

	@Test
	public void sendFeedFromHttpLocalFileAndAsset() throws Exception {
		signIn();
		File local = new File(activity.getFilesDir(), "shot.png");
		Files.write(local.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		// Each row is a picture source and the byte count expected in the answer's pic field,
		// where null means any positive count. The rows cover an http URL, an https URL, the
		// 7-byte local file written above, and an asset path.
		String[][] sends = {
				{"http://game.weibo.com/pic/" + TestSupport.USER + ".png", null},
				{"https://game.weibo.com/pic/" + TestSupport.USER + ".png", null},
				{local.getPath(), "7"},
				{"image/feed.png", "99"}};
		for (int i = 0; i < sends.length; i++) {
			// The text is made unique for each send so that it is not refused as a repeat post.
			String text = "丰收 " + i + " " + System.nanoTime();
			SinaWyxClient.sendFeed(text, sends[i][0], 0);
			JSONObject feed = new JSONObject(callback("sendFeed", i + 1));
			assertEquals(text, feed.getString("text"));
			assertEquals(TestSupport.USER, feed.getString("uid"));
			if (sends[i][1] != null)
				assertEquals("<" + sends[i][1] + " bytes>", feed.getString("pic"));
			else
				assertTrue(feed.getString("pic").matches("<[1-9]\\d* bytes>"));
		}
	}

	@Test
	public void sendFeedAnswersRepeatsAndMissingFiles() throws Exception {
		signIn();
		String text = "重复 " + System.nanoTime();
		SinaWyxClient.sendFeed(text, "image/feed.png", 0);
		callback("sendFeed", 1);
		SinaWyxClient.sendFeed(text, "image/feed.png", 0);
		// Posting the same text twice is answered with error_code 20019, and a missing local file
		// is answered with an error that names its path.
		assertEquals(20019, new JSONObject(callback("sendFeed", 2)).getInt("error_code"));
		SinaWyxClient.sendFeed(text, "/no/such/shot.png", 0);
		assertTrue(new JSONObject(callback("sendFeed", 3)).getString("error").contains("/no/such/shot.png"));
	}
}
