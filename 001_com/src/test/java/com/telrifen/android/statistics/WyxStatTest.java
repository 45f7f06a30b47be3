/*
 * Robolectric tests of WyxStat, hosted by the SDK demo. start builds the demo through
 * SignedInDemo.demo, gives the device this instance's ANDROID_ID and sets it up; sessionOver
 * pauses, sleeps and resumes to end a session. Uploads are read from the request log, filtered by
 * that device id. The local wyx_event_table is queried through WyxDBHelper to see that rows stay
 * until their upload is answered and leave after it.
 */
package com.telrifen.android.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.fendetra.MixFarm.TestSupport;
import com.telrifen.android.demo.Example;
import com.telrifen.android.sdk.ui.SignedInDemo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** WyxStat as a game calls it, hosted by the SDK demo; this run's uploads are told apart by its device id. */
@RunWith(RobolectricTestRunner.class)
public class WyxStatTest {

	/**
	 * Custom events are all rows except crash reports (syserr) and session ends (sessionover).
	 */
	private static final String CUSTOM = "eventID <> 'syserr' AND eventID <> 'sessionover'";
	/**
	 * JUnit creates a new instance for each test method, so each test gets its own device id.
	 */
	private final String device = "dev" + System.nanoTime();
	private ActivityController<Example> demo;

	private Example start(Intent intent) throws Exception {
		demo = SignedInDemo.demo(intent);
		// The id is written after demo() and before setup(), so it is in place when the activity
		// is created.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
		return demo.setup().get();
	}

	/** The player leaves for over a second and comes back: the session is over and the queue is uploaded. */
	private void sessionOver() throws Exception {
		demo.pause();
		Thread.sleep(1100);
		demo.resume();
	}

	/** The json fields of this device's posts to stat/&lt;path&gt;, the latest last. */
	private String[] posts(String path) throws Exception {
		// The json value is cut out between " json=" and " sendTime=", so this relies on the log
		// listing those two fields in that order. For example, "json=[{…}] sendTime=9" gives
		// "[{…}]".
		return TestSupport.requests().stream().filter(line -> line.startsWith("POST http://stats.example/stat/" + path + " ") && line.contains(" deviceID=" + device + " "))
				.map(line -> line.substring(line.indexOf(" json=") + 6, line.indexOf(" sendTime="))).toArray(String[]::new);
	}

	private String posted(String path) throws Exception {
		return TestSupport.await(() -> posts(path).length == 0 ? null : posts(path)[posts(path).length - 1]);
	}

	/** Each event's eventAttr by its eventID, with the event's object (if any) put in. */
	private static Map<String, JSONObject> byId(String json) throws Exception {
		Map<String, JSONObject> events = new HashMap<String, JSONObject>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++)
			events.put(array.getJSONObject(i).getString("eventID"), array.getJSONObject(i).getJSONObject("eventAttr").put("object", array.getJSONObject(i).opt("object")));
		return events;
	}

	private String column(String sql) {
		Cursor c = WyxDBHelper.getInstance(demo.get()).database.rawQuery(sql, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private int rows(String where) {
		return Integer.parseInt(column("select count(*) from wyx_event_table where " + where));
	}

	@Test
	public void customEventsAreUploadedWithTheirAttributes() throws Exception {
		// signed in through the browser: the page returns to the app through its intent (sign-in event "2")
		Example game = start(new Intent(Intent.ACTION_VIEW, Uri.parse(TestSupport.signInPage(TestSupport.APP_KEY, TestSupport.USER))));
		String label = "label" + System.nanoTime();
		Map<String, String> map = new HashMap<String, String>();
		map.put("level", "3");
		// These are the three overloads. A map is sent as the attributes themselves, a string
		// becomes {"attrKey": label}, and no argument gives an empty object, as asserted below.
		WyxStat.onEvent(game, "1001", map);
		WyxStat.onEvent(game, "1002", label);
		WyxStat.onEvent(game, "1003");
		sessionOver();
		Map<String, JSONObject> events = byId(posted("actionStat"));
		assertEquals("{\"level\":\"3\"}", events.get("1001").toString());
		assertEquals("{\"attrKey\":\"" + label + "\"}", events.get("1002").toString());
		assertEquals("{}", events.get("1003").toString());
		assertEquals("{\"attrKey\":\"" + device + "\",\"object\":\"" + TestSupport.USER + "\"}", events.get("2").toString());
		TestSupport.await(() -> rows(CUSTOM) == 0);
	}

	@Test
	public void timedEventUploadsItsDuration() throws Exception {
		Example game = start(null);
		long begun = System.currentTimeMillis();
		WyxStat.onEventBegin(game, "1004");
		Thread.sleep(1100);
		WyxStat.onEventEnd(game, "1004");
		// Measured after onEventEnd and cut by integer division, this bounds the reported duration
		// from above. The 1100 ms sleep makes 1 s the least value; for example, 1150 ms gives 1.
		long seconds = (System.currentTimeMillis() - begun) / 1000;
		sessionOver();
		int duration = byId(posted("actionStat")).get("1004").getInt("eventDu");
		assertTrue(duration + " s", 1 <= duration && duration <= seconds);
	}

	@Test
	public void sessionOverUploadsTheSessionTimes() throws Exception {
		long before = System.currentTimeMillis();
		start(null);
		demo.pause();
		long paused = System.currentTimeMillis();
		Thread.sleep(1100);
		demo.resume();
		JSONObject run = new JSONArray(posted("runStat")).getJSONObject(0);
		// The session ends at the pause, not at the resume, so runEnd must not be later than
		// paused.
		assertTrue(before <= run.getLong("runStart") && run.getLong("runStart") <= run.getLong("runEnd") && run.getLong("runEnd") <= paused);
		TestSupport.await(() -> rows("eventID = 'sessionover'") == 0);
	}

	@Test
	public void mobileInfoIsUploadedOnce() throws Exception {
		Example game = start(null);
		JSONObject info = new JSONObject(posted("baseStat"));
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals("1.0", info.getString("appVersion"));
		assertEquals("320*470", info.getString("resolution"));
		TestSupport.await(() -> game.getSharedPreferences("wyx_timestamp_file", 0).contains("sendmobileinfo"));
		// A second session end is made, and the test waits for its runStat post and then 300 ms
		// more. The saved sendmobileinfo flag must keep baseStat from being posted a second time.
		sessionOver();
		posted("runStat");
		Thread.sleep(300);
		assertEquals(1, posts("baseStat").length);
	}

	@Test
	public void uncaughtExceptionIsLoggedAndUploadedAtTheNextStart() throws Exception {
		// the crash handler the game had before is still called, once
		List<Throwable> before = new CopyOnWriteArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> before.add(e));
		start(null);
		start(null);
		String marker = "crash" + System.nanoTime();
		IllegalStateException crash = new IllegalStateException(marker);
		// The current default handler is called directly on the test thread instead of an
		// exception being thrown.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(Arrays.asList(crash), before);
		assertEquals(1, rows("eventID = 'syserr'"));
		String message = new JSONObject(column("select eventAttr from wyx_event_table where eventID = 'syserr'")).getString("errorMessage");
		assertTrue(message, message.startsWith("java.lang.IllegalStateException: " + marker + "\n\tat " + getClass().getName()));
		TestSupport.await(() -> ShadowProcess.wasKilled(Process.myPid()));
		// the process ends; the game is started again later
		Thread.sleep(1100);
		// On the next start, the saved syserr row is expected in an errorStat post with the same
		// message, and the row is then deleted.
		start(null);
		assertEquals(message, new JSONArray(posted("errorStat")).getJSONObject(0).getString("errorMessage"));
		TestSupport.await(() -> rows("eventID = 'syserr'") == 0);
	}

	@Test
	public void rowsStayUntilAnUploadIsAnsweredAndAShortPauseKeepsTheSession() throws Exception {
		Example game = start(null);
		long started = System.currentTimeMillis();
		WyxStat.onEvent(game, "1005", "kept");
		Field url = StatEventHelper.class.getDeclaredField("SELFDEFINEEVENTURL");
		url.setAccessible(true);
		Object actionStat = url.get(null);
		// Port 1 on the loopback address refuses the connection. The private static field is
		// swapped by reflection and restored in finally, so the later upload in this test reaches
		// the log again.
		url.set(null, "http://127.0.0.1:1/stat/actionStat"); // refused: the post gets no answer
		try {
			demo.pause();
			demo.resume();
			sessionOver();
			// one session from the start: the short pause did not end it
			assertTrue(new JSONArray(posted("runStat")).getJSONObject(0).getLong("runStart") <= started);
			assertEquals(1, posts("runStat").length);
			// The 1005 row stays because its upload got no answer.
			assertEquals(1, rows("eventID = '1005'"));
		} finally {
			url.set(null, actionStat);
		}
		// With the address restored, the next session end uploads the kept row, and the row is
		// then expected to leave the table.
		sessionOver();
		assertEquals("kept", byId(posted("actionStat")).get("1005").getString("attrKey"));
		TestSupport.await(() -> rows(CUSTOM) == 0);
	}
}
