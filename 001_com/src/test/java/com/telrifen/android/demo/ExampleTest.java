/*
 * Drives the SDK demo activity Example as a user would: it clicks list entries, signs in through
 * the web dialog, and reads the answer each entry shows in an AlertDialog, checking it against the
 * requests the platform server logged. The helpers chain together. start stores the game info and
 * builds the demo, and signedIn adds a sign-in through entry 0. click and answer drive entries by
 * index below the header row, and state reads that row's sign-in text. setUp resets SDK singletons
 * and unlocks MenuBar so that no state carries over. Data kept on the server side accumulates
 * across runs, so some tests accept either of two outcomes.
 */
package com.telrifen.android.demo;

import static com.fendetra.MixFarm.TestSupport.APP_KEY;
import static com.fendetra.MixFarm.TestSupport.USER;
import static com.fendetra.MixFarm.TestSupport.await;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendetra.MixFarm.TestSupport;
import com.telrifen.android.R;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.WyxConfig;
import com.telrifen.android.sdk.ui.WyxResource;
import com.telrifen.android.sdk.ui.menu.MenuBar;
import com.telrifen.android.sdk.ui.rank.RankAct;
import com.telrifen.android.sdk.util.WyxDialog;

import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SDK demo from its launcher: the game info, sign-in, sign-out, each list entry, payment, menu bar. */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

	/**
	 * This must match the secret start stores, because the signature test recomputes signatures
	 * with it.
	 */
	static final String SECRET = "3cd418f4c96198cb335af91c06f592c6";
	/**
	 * The friend ids expected for USER; they are compared as sets, so order does not matter.
	 */
	static final String[] FRIENDS = {"1730336902", "1780426541", "1800000004", "1800000005"};

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// MenuBar.locked is static and outlives a test, so a lock left by one test would block
		// menu clicks in the next.
		MenuBar.locked = false;
	}

	@Test
	public void firstStartAsksForTheGameInfoThenInitsWithIt() throws Exception {
		Example demo = Robolectric.buildActivity(Example.class).setup().get();
		// With no stored game info, Example asks GameInfoActivity for a result, and the SDK has no
		// app key yet.
		ShadowActivity.IntentForResult asked = shadowOf(demo).getNextStartedActivityForResult();
		assertEquals(GameInfoActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertNull(Wyx.getInstance().getAppKey());
		GameInfoActivity info = Robolectric.buildActivity(GameInfoActivity.class, asked.intent).setup().get();
		EditTextPreference secret = (EditTextPreference) info.findPreference("app_secret");
		assertEquals(SECRET, secret.getSummary());
		assertEquals(APP_KEY, info.findPreference("app_key").getSummary());
		// 用户改了密钥, 然后返回
		secret.setText("0123456789abcdef");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0123456789abcdef", secret.getSummary());
		info.finish();
		// Even a RESULT_CANCELED return makes Example initialise the SDK from the stored values,
		// including the edited secret.
		shadowOf(demo).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertEquals(APP_KEY, Wyx.getInstance().getAppKey());
		assertEquals("0123456789abcdef", Wyx.getInstance().getAppScrect());
		click(demo, 0);
		assertTrue(signInWeb().startsWith("http://game.weibo.com/oauth/auth/?source=" + APP_KEY));
	}

	@Test
	public void signInFromTheListKeepsTheSession() throws Exception {
		Example demo = start();
		assertEquals("当期状态：未登录", state(demo));
		click(demo, 0);
		signIn(USER);
		// Sign-in completes asynchronously, so the header row is polled until it shows the
		// signed-in state.
		await(() -> state(demo).contains("已登录"));
		Wyx wyx = Wyx.getInstance();
		assertTrue(wyx.isLogin());
		assertEquals(USER, wyx.getUserId());
		assertTrue(wyx.getSessionKey().endsWith("_" + USER));
		SharedPreferences kept = demo.getSharedPreferences("userInfo", 0);
		assertEquals(wyx.getSessionKey(), kept.getString("sessionKey", null));
		assertEquals(USER, kept.getString("userId", null));
		// The user name is fetched after sign-in and arrives later, so it is awaited rather than
		// read at once.
		assertEquals("林风", await(() -> wyx.getUserName()));
		// Sign-in shows no answer dialog of its own, so the answer for entry 3 is the first; its
		// request must carry the new session key.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		answer(demo, 3);
		assertTrue(logged("friend_ids.json", "session_key=" + wyx.getSessionKey()));
	}

	@Test
	public void signOutFromTheList() throws Exception {
		Example demo = signedIn(USER);
		// the user info fetched after sign-in is stored when it arrives; signing out before that would see it stored later
		await(() -> Wyx.getInstance().getUserName());
		click(demo, 1);
		assertEquals("当期状态：未登录", state(demo));
		assertFalse(Wyx.getInstance().isLogin());
		// Signing out empties the whole "userInfo" preferences file, not just the session key.
		assertTrue(demo.getSharedPreferences("userInfo", 0).getAll().isEmpty());
	}

	@Test
	public void friendEntriesShowTheUsersFriends() throws Exception {
		Example demo = signedIn(USER);
		// Entry 2 lists friends with profiles, 3 lists friend ids, 4 gives app-playing friends
		// keyed by uid, 5 lists their ids, 13 gives user info, 14 follows, and 15 fetches a batch
		// of users.
		JSONObject friends = new JSONObject(answer(demo, 2));
		assertEquals(4, friends.getInt("total_number"));
		assertEquals("苏晴", friends.getJSONArray("users").getJSONObject(0).getString("screen_name"));
		assertEquals(ids(FRIENDS), ids(new JSONObject(answer(demo, 3)).getJSONArray("ids")));
		// 赵鹏 (1800000005) 不玩本游戏
		assertEquals(ids("1730336902", "1780426541", "1800000004"), ids(new JSONObject(answer(demo, 4)).names()));
		assertEquals(ids("1730336902", "1780426541", "1800000004"), ids(new JSONObject(answer(demo, 5)).getJSONArray("ids")));
		assertEquals("王磊", new JSONObject(answer(demo, 13)).getString("screen_name"));
		assertTrue(new JSONObject(answer(demo, 14)).getBoolean("result"));
		assertTrue(logged("follow_dev_blog.json", "uid=" + USER));
		JSONArray batch = new JSONObject(answer(demo, 15)).getJSONArray("users");
		assertEquals("林风", batch.getJSONObject(0).getString("name"));
		assertEquals("苏晴", batch.getJSONObject(1).getString("name"));
	}

	@Test
	public void achievementAndLeaderboardEntriesShowWhatWasPosted() throws Exception {
		Example demo = signedIn("1780426541");
		// Entry 9 sets an achievement and 8 lists this user's achievements; entry 10 posts a
		// leaderboard score of 3, 6 shows the total top list, and 7 shows the friends list for
		// rank 3.
		assertTrue(new JSONObject(answer(demo, 9)).getBoolean("result"));
		JSONArray mine = new JSONObject(answer(demo, 8)).getJSONArray("achievements");
		assertTrue(mine.toString().contains("\"achv_id\":\"3\""));
		assertTrue(new JSONObject(answer(demo, 10)).getBoolean("result"));
		// 前三名里有本用户的 3 分, 或者三个都不低于 3 分 (替身的数据会累积)
		JSONArray total = new JSONObject(answer(demo, 6)).getJSONArray("list");
		boolean listed = false;
		for (int i = 0; i < total.length(); i++)
			listed |= total.getJSONObject(i).getString("uid").equals("1780426541") && total.getJSONObject(i).getLong("value") == 3;
		// Index 2 is the third and lowest entry of a top-three list; if even that one has at least
		// 3, the user's 3 may have been pushed off the list by earlier runs.
		assertTrue(listed || total.length() == 3 && total.getJSONObject(2).getLong("value") >= 3);
		JSONObject friends = new JSONObject(answer(demo, 7));
		assertEquals("3", friends.getString("rank_id"));
		Set<String> circle = ids("1780426541", USER, "1730336902", "1800000006");
		// Every friend-leaderboard entry must belong to the user's circle: the user, USER and two
		// other ids.
		for (int i = 0; i < friends.getJSONArray("list").length(); i++)
			assertTrue(circle.contains(friends.getJSONArray("list").getJSONObject(i).getString("uid")));
	}

	@Test
	public void feedEntryStoresTheFeedAndItsRepeatIsRefused() throws Exception {
		Example demo = signedIn("1800000004");
		boolean sentBefore = false;
		// Looks for an earlier upload with this text under a session for uid 1800000004. The regex
		// requires a space or the end of the line after the uid, so a longer uid cannot match. If
		// such an upload was sent, even the first post is refused.
		for (String line : TestSupport.requests())
			sentBefore |= line.contains("statuses/upload.json") && line.contains("status=发送FEED测试") && line.matches(".*session_key=\\w+_1800000004( .*|$)");
		JSONObject first = new JSONObject(answer(demo, 11));
		if (sentBefore) {
			assertEquals(20019, first.getInt("error_code"));
		} else {
			assertEquals("发送FEED测试", first.getString("text"));
			assertEquals(1800000004L, first.getJSONObject("user").getLong("id"));
		}
		JSONObject again = new JSONObject(answer(demo, 11));
		assertEquals(20019, again.getInt("error_code"));
		// The upload carried a picture, which the request log shows as pic=<...>.
		assertTrue(logged("statuses/upload.json", "pic=<"));
	}

	@Test
	public void paymentEntryOpensThePaymentPageThenTheOrderPage() throws Exception {
		Example demo = signedIn(USER);
		click(demo, 12);
		// Entry 12 registers an order and then shows a payment WyxDialog; the await polls until
		// the latest dialog is one.
		WyxDialog pay = await(() -> ShadowDialog.getLatestDialog() instanceof WyxDialog ? (WyxDialog) ShadowDialog.getLatestDialog() : null);
		String orderId = Wyx.getInstance().getOrderId();
		assertTrue(orderId.startsWith("2001"));
		assertTrue(logged("registerOrder.php", "order_id=" + orderId));
		WebView web = TestSupport.find(pay.getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.startsWith("https://pay.example/pay.php?") && url.contains("order_id=" + orderId));
		// 页面要求清除 cookie：cookie 清掉，改去登录页
		CookieManager.getInstance().setCookie("https://pay.example", "pay=1");
		// The client must claim the cleanCookie URL, clear the page's cookies, and load the
		// landing URL instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/pay.php?cleanCookie=1"));
		assertNull(CookieManager.getInstance().getCookie("https://pay.example"));
		assertEquals(WyxConfig.getLandingUrl(), shadowOf(web).getLastLoadedUrl());
		// 用户在支付页点“确认支付” (替身页用 http 取)
		String page = new String(new URL(url.replace("https:", "http:")).openStream().readAllBytes(), UTF_8);
		Matcher confirm = Pattern.compile("href=\"([^\"]*paymentsuccess=1[^\"]*)\"").matcher(page);
		assertTrue(confirm.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, confirm.group(1));
		// Confirming payment closes the dialog and starts an activity; the intent is resolved
		// through the package manager because it need not name a component.
		assertFalse(pay.isShowing());
		Intent order = shadowOf(demo).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), demo.getPackageManager().resolveActivity(order, 0).activityInfo.name);
		OrderActivity shown = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
		TextView text = shown.findViewById(R.id.textview);
		String result = await(() -> text.getText().length() > 0 ? text.getText().toString() : null);
		assertTrue(result, result.startsWith("操作完成，订单进行中。"));
		// OrderActivity writes a fixed status sentence followed by JSON; the JSON is parsed from
		// the first '{'.
		JSONObject json = new JSONObject(result.substring(result.indexOf('{')));
		assertEquals(orderId, json.getString("order_id"));
		assertEquals(0, json.getInt("order_status"));
		// 只带链接、没有支付状态：不查询，不崩溃
		OrderActivity bare = Robolectric.buildActivity(OrderActivity.class, new Intent(Intent.ACTION_VIEW, order.getData())).setup().get();
		// With only the data URI the activity makes no query, so its progress bar stays visible.
		assertEquals(View.VISIBLE, bare.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void staleSessionShowsTheErrorAndSignsInAgain() throws Exception {
		Example demo = signedIn(USER);
		Dialog before = ShadowDialog.getLatestDialog();
		// A forged session key makes entry 2's request fail. The SDK then shows the error as a
		// toast, signs out, empties "userInfo" and opens a new sign-in dialog instead of an
		// answer.
		Wyx.getInstance().setSessionKey("bad_1");
		click(demo, 2);
		await(() -> "invalid session_key".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Wyx.getInstance().isLogin());
		assertTrue(demo.getSharedPreferences("userInfo", 0).getAll().isEmpty());
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertTrue(signInWeb().startsWith("http://game.weibo.com/oauth/auth/"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuButtonWhileSignedOutSignsInFirstThenOpensItsPage() throws Exception {
		Example demo = start();
		MenuBar bar = demo.getMenuBar();
		bar.getMenu().findViewById(WyxResource.getInstance().id.get("btn_wyxicon_right")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		bar.getInnerLinearLayout().findViewWithTag("rank").performClick();
		assertNull(shadowOf(demo).getNextStartedActivity());
		signIn("1730336902");
		Intent rank = await(() -> shadowOf(demo).getNextStartedActivity());
		assertEquals(RankAct.class.getName(), rank.getComponent().getClassName());
		assertEquals("1", rank.getStringExtra("rankId"));
		assertEquals("1730336902", Wyx.getInstance().getUserId());
		assertFalse(MenuBar.locked);
	}

	/** Branches sign-in rests on: closed, signed-out calls (the feed too) answered 38, a kept session at the next start. */
	@Test
	public void signInBranches() throws Exception {
		Example demo = start();
		click(demo, 0);
		// Cancelling the sign-in dialog must leave the user signed out and the header row
		// unchanged.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Wyx.getInstance().isLogin());
		assertEquals("当期状态：未登录", state(demo));
		// Entries 2 and 11 while signed out must each open the sign-in dialog instead of
		// answering. The dialog shown before each click is captured so that the await waits for a
		// new one.
		for (int entry : new int[] {2, 11}) {
			Dialog before = ShadowDialog.getLatestDialog();
			click(demo, entry);
			await(() -> ShadowDialog.getLatestDialog() != before);
			assertTrue(signInWeb().startsWith("http://game.weibo.com/oauth/auth/"));
			ShadowDialog.getLatestDialog().cancel();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(demo, 0);
		signIn(USER);
		await(() -> state(demo).contains("已登录"));
		// 重新启动: 会话从 userInfo 读回, 登录不再打开登录框
		TestSupport.reset();
		Example again = start();
		assertEquals("当前状态：已登录", state(again));
		Dialog last = ShadowDialog.getLatestDialog();
		click(again, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Entry 0 while signed in opens no dialog: the latest dialog is still the one from before.
		assertEquals(last, ShadowDialog.getLatestDialog());
		assertEquals(USER, Wyx.getInstance().getUserId());
	}

	/** A signed request carries the SHA-1 of its other parameters (as sent) followed by the secret. */
	@Test
	public void signedRequestCarriesItsSignature() throws Exception {
		Example demo = signedIn(USER);
		answer(demo, 10);
		String sent = null;
		for (String line : TestSupport.requests())
			if (line.contains("leaderboards/set.json") && line.contains(Wyx.getInstance().getSessionKey()))
				sent = line;
		List<String> pairs = new ArrayList<String>();
		String signature = null;
		// Parameters are the space-separated k=v pairs after the first space at or past index 5.
		// Every value except signature is re-encoded with URLEncoder, the pairs are joined with &
		// in logged order, and the secret is appended before hashing. For example, a=1 and b=x y
		// give "a=1&b=x+y" followed by SECRET, and the SHA-1 of that string, as lowercase hex,
		// must equal the signature.
		for (String pair : sent.substring(sent.indexOf(' ', 5) + 1).split(" ")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals("signature"))
				signature = kv[1];
			else
				pairs.add(kv[0] + "=" + URLEncoder.encode(kv[1], "UTF-8"));
		}
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((String.join("&", pairs) + SECRET).getBytes(UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : sha1)
			hex.append(String.format("%02x", b));
		assertEquals(hex.toString(), signature);
	}

	/** The demo once its game info is stored, as a person starts it from the launcher. */
	static Example start() {
		// commit writes synchronously, so the key, secret and pay id are stored before the
		// activity is built and Example skips asking for them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("app_key", APP_KEY)
				.putString("app_secret", SECRET).putString("pay_id", "payid2001").commit();
		return Robolectric.buildActivity(Example.class).setup().get();
	}

	/** The demo signed in through its 登录 entry. */
	public static Example signedIn(String uid) throws Exception {
		Example demo = start();
		click(demo, 0);
		signIn(uid);
		await(() -> state(demo).contains("已登录"));
		return demo;
	}

	/** Acts as the user on the sign-in dialog shown last. */
	public static void signIn(String uid) throws Exception {
		// signInWeb first asserts that the latest dialog is showing; the sign-in is then performed
		// on it.
		signInWeb();
		TestSupport.signInOnDialog(uid);
	}

	/** The page the sign-in dialog shown last opened. */
	static String signInWeb() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(TestSupport.find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
	}

	static void click(Example demo, int entry) {
		ListView list = demo.findViewById(R.id.wyx_sdk_example_listview);
		// Header rows come first among adapter positions, so with one header, entry 0 is position
		// 1. The row is built from the adapter because the list need not be laid out, and
		// performItemClick fires the list's item listener.
		int position = entry + list.getHeaderViewsCount();
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** Clicks the entry and returns the answer its dialog shows (titled like the entry). */
	static String answer(Example demo, int entry) throws Exception {
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// An answer dialog still open from the previous entry is confirmed and closed first, so
		// the await below cannot return the stale one.
		if (shown != null && shown.isShowing()) {
			shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(shown.isShowing());
			// Robolectric 只在建框时调 onPrepareDialog (Android 每次都调): 丢掉旧框, 让下一个答案重建
			demo.removeDialog(100);
		}
		click(demo, entry);
		AlertDialog dialog = await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() ? d : null;
		});
		ListView list = demo.findViewById(R.id.wyx_sdk_example_listview);
		TextView title = dialog.findViewById(Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
		// The dialog's title must equal the clicked entry's adapter item; entry + 1 assumes one
		// header row at position 0.
		assertEquals(list.getAdapter().getItem(entry + 1), title.getText().toString());
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static String state(Example demo) {
		ListView list = demo.findViewById(R.id.wyx_sdk_example_listview);
		// Adapter position 0 is the header row, whose text shows the sign-in state.
		return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
	}

	static boolean logged(String path, String part) throws Exception {
		// Each logged request line is checked for both the path and the part; the first line with
		// both returns true.
		for (String line : TestSupport.requests())
			if (line.contains(path) && line.contains(part))
				return true;
		return false;
	}

	static Set<String> ids(Object... ids) {
		Set<String> set = new HashSet<String>();
		for (Object id : ids)
			set.add(String.valueOf(id));
		return set;
	}

	static Set<String> ids(JSONArray array) throws Exception {
		Set<String> set = new HashSet<String>();
		for (int i = 0; i < array.length(); i++)
			set.add(array.getString(i));
		return set;
	}

}
