/*
 * Checks the Wyx singleton's account, friend, payment, order and customer-service calls for a
 * signed-in demo, and checks that launching MixFarmActivity with a view intent on the app's
 * "wyx"+APP_KEY scheme either stores a sign-in or leaves the SDK signed out. Each test starts from
 * TestSupport.reset. The call helper turns each callback-style request into a blocking JSONObject:
 * an AtomicReference is filled by the listener and polled through TestSupport.await.
 */
package com.telrifen.android.sdk;

import static com.fendetra.MixFarm.TestSupport.APP_KEY;
import static com.fendetra.MixFarm.TestSupport.USER;
import static com.fendetra.MixFarm.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fendetra.MixFarm.MixFarmActivity;
import com.fendetra.MixFarm.TestSupport;
import com.telrifen.android.demo.Example;
import com.telrifen.android.demo.ExampleTest;
import com.telrifen.android.sdk.util.WyxAsyncRunner.ResponseListener;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Wyx calls the demo's list does not reach, and a sign-in returned through the activity's intent. */
@RunWith(RobolectricTestRunner.class)
public class WyxTest {

	@Before
	public void setUp() throws Exception {
		// Wyx is reached through getInstance, so state left by an earlier test would carry over
		// without this reset.
		TestSupport.reset();
	}

	@Test
	public void callsOutsideTheDemoListAnswerForTheSession() throws Exception {
		Example demo = ExampleTest.signedIn(USER);
		Wyx wyx = Wyx.getInstance();
		String token = wyx.getSessionKey();
		// The exchange must hand back the same key it was given, and the request log must show
		// that key in a POST to checkaccesstoken.
		assertEquals(token, call(l -> wyx.exchangeSessionKey(demo, USER, token, l)).getString("session_key"));
		assertTrue(TestSupport.requests().stream().anyMatch(line -> line.startsWith("POST https://game.weibo.com/oauth/auth/checkaccesstoken ") && line.contains(token)));
		assertEquals("苏晴", call(l -> wyx.showUserInfo("1730336902", l)).getString("screen_name"));
		// A null user id still yields a profile, and it differs from the one returned for the
		// explicit id above.
		assertEquals("林风", call(l -> wyx.showUserInfo(null, l)).getString("screen_name"));
		assertTrue(call(l -> wyx.userIsFriend(USER, "1730336902", l)).getBoolean("is_friend"));
		assertFalse(call(l -> wyx.userIsFriend(USER, "1800000006", l)).getBoolean("is_friend"));
		JSONObject pay = call(l -> wyx.getPaymentPrivateKey(5, "金币礼包", l));
		// The order id is read only after the payment answer has arrived, and it must equal that
		// answer's order_id.
		String orderId = wyx.getOrderId();
		assertTrue(orderId.startsWith("2001"));
		assertEquals(orderId, pay.getString("order_id"));
		assertEquals(USER, pay.getString("order_uid"));
		JSONObject order = call(l -> wyx.queryOrder(orderId, USER, l));
		assertEquals(orderId, order.getString("order_id"));
		// A freshly created order reports status 0.
		assertEquals(0, order.getInt("order_status"));
		// The nanoTime suffix makes the text unique per run, so the echoed message cannot be one
		// left from an earlier run.
		String text = "客服留言 " + System.nanoTime();
		JSONObject message = call(l -> wyx.sendCustomService(demo, text, l));
		assertEquals(text, message.getString("text"));
		assertEquals(USER, message.getString("sender_id"));
		assertEquals(APP_KEY, message.getString("source"));
	}

	@Test
	public void initStoresASignInReturnedThroughTheIntent() throws Exception {
		// A cancel URI whose fragment carries signal_code=close must not sign anyone in.
		Intent closed = new Intent(Intent.ACTION_VIEW, Uri.parse("wyx" + APP_KEY + "://cancle#signal_code=close"));
		Robolectric.buildActivity(MixFarmActivity.class, closed).setup();
		assertFalse(Wyx.getInstance().isLogin());
		// 不带片段、或片段里没有 access_token（出错时返回）：不登录
		for (String none : new String[] {"://success", "://success#error=access_denied"}) {
			Robolectric.buildActivity(MixFarmActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("wyx" + APP_KEY + none))).setup();
			assertFalse(Wyx.getInstance().isLogin());
		}
		String url = TestSupport.signInPage(APP_KEY, "1730336902");
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		Activity game = Robolectric.buildActivity(MixFarmActivity.class, back).setup().get();
		// This confirms that the intent filter routes the sign-in URL to MixFarmActivity, so the
		// sign-in really arrives through the launch intent.
		assertEquals(MixFarmActivity.class.getName(), game.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		Wyx wyx = Wyx.getInstance();
		assertTrue(wyx.isLogin());
		assertEquals("1730336902", wyx.getUserId());
		// 13 is the length of "access_token=". The token ends at the first '&' in the whole URL,
		// so this relies on access_token being the first parameter.
		assertEquals(url.substring(url.indexOf("access_token=") + 13, url.indexOf('&')), wyx.getSessionKey());
		// The sign-in is also persisted in the "userInfo" preferences, which are opened with mode
		// 0 (private).
		SharedPreferences kept = game.getSharedPreferences("userInfo", 0);
		assertEquals(wyx.getSessionKey(), kept.getString("sessionKey", null));
		assertEquals("86400", kept.getString("expiresIn", null));
		// The user name is filled in asynchronously after sign-in, so it is awaited rather than
		// read directly.
		assertEquals("苏晴", await(wyx::getUserName));
	}

	/** Runs one call and waits for its answer. */
	static JSONObject call(Consumer<ResponseListener> request) throws Exception {
		// The test blocks until the listener has stored an answer.
		AtomicReference<String> answer = new AtomicReference<String>();
		request.accept(new ResponseListener() {
			public void onComplete(String response) {
				answer.set(response);
			}

			public void onFail(Exception e) {
				// A failure is stored as its exception text, which is not JSON. Parsing it then
				// throws, so the test fails instead of waiting forever.
				answer.set(String.valueOf(e));
			}
		});
		return new JSONObject(await(answer::get));
	}
}
