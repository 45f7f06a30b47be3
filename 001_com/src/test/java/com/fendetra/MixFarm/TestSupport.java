package com.fendetra.MixFarm;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;

/**
 * Shared by the tests: fresh SDK singletons for each test (they outlive a test inside one Robolectric sandbox), the
 * logs of the stand-ins, acting as the user on the stand-in's sign-in page, and waiting for background work.
 */
public final class TestSupport {

	public static final String APP_KEY = "8a26304f15";
	public static final String USER = "1647200593";

	private TestSupport() {
	}

	/** Drops the SDK's singletons and starts a fresh engine log; call from each test's @Before. */
	public static void reset() throws Exception {
		// uploads still queued by an earlier test would bind the new SDK singletons to that test's app
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute().get(10, TimeUnit.SECONDS);
		clear("com.telrifen.android.sdk.Wyx", "wyx", "mWeibo");
		clear("com.weibo.net.Weibo", "weibo");
		clear("com.telrifen.android.statistics.StatEventHelper", "eventdao", "dbHelper", "httpClient");
		clear("com.telrifen.android.statistics.WyxDBHelper", "dbHelper");
		clear("com.telrifen.android.cache.LazyImageLoader", "instance");
		clear("com.telrifen.android.sdk.ui.WyxResource", "mInstance");
		clear("com.telrifen.android.sdk.ui.invitation.InviteDBHelper", "instance");
		clear("com.telrifen.android.sdk.ui.rank.RankDBHelper", "instance");
		File log = File.createTempFile("engine", ".log");
		log.deleteOnExit();
		System.setProperty("game.engine.log", log.getPath());
	}

	private static void clear(String className, String... fields) throws Exception {
		Class<?> c = Class.forName(className);
		for (String name : fields) {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Lines the native engine stand-in recorded since reset(). */
	public static List<String> engineLog() throws Exception {
		return Files.readAllLines(new File(System.getProperty("game.engine.log")).toPath(), StandardCharsets.UTF_8);
	}

	/** Lines the platform stand-in logged, one a request. */
	public static List<String> requests() throws Exception {
		File log = new File(System.getProperty("stubs.work"), "requests.log");
		return new ArrayList<String>(Files.readAllLines(log.toPath(), StandardCharsets.UTF_8));
	}

	/** Acts as the user on the stand-in's sign-in page: returns the URL it sends back (wyx&lt;key&gt;://success#…). */
	public static String signInPage(String appKey, String uid) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL("http://game.weibo.com/oauth/auth/?source=" + appKey + "&response_type=android").openConnection();
		InputStream in = page.getInputStream();
		in.readAllBytes();
		in.close();
		HttpURLConnection post = (HttpURLConnection) new URL("http://game.weibo.com/oauth/auth/login").openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write(("source=" + appKey + "&uid=" + uid).getBytes(StandardCharsets.UTF_8));
		return post.getHeaderField("Location");
	}

	/** Runs the main looper while background work goes on, until the condition holds (10 s at most). */
	public static <T> T await(Callable<T> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** The first view of the type in the tree. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Acts as the user on the sign-in dialog the SDK shows last. */
	public static void signInOnDialog(String uid) throws Exception {
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signInPage(APP_KEY, uid));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
