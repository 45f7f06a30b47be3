package com.telrifen.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.telrifen.android.R;
import com.fendetra.MixFarm.TestSupport;
import com.telrifen.android.demo.Example;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.ui.menu.MenuBar;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The SDK demo as a person starts it (its keys in its preferences), its sign-in, and the pages its menu bar opens. */
public final class SignedInDemo {

	private SignedInDemo() {
	}

	/** Fresh SDK state and the demo's keys in its preferences; the demo built with the intent, not started yet. */
	public static ActivityController<Example> demo(Intent intent) throws Exception {
		TestSupport.reset();
		MenuBar.locked = false;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("app_key", TestSupport.APP_KEY)
				.putString("app_secret", "3c5e0d9b7a214f68b1e2c4d6f8a0b2c4").putString("pay_id", "payid2001").commit();
		return Robolectric.buildActivity(Example.class, intent);
	}

	static Example start() throws Exception {
		return demo(null).setup().get();
	}

	/** The demo's first entry "登录", then the user signs in on the page. */
	static Example signIn(Example demo, String uid) throws Exception {
		ListView list = (ListView) demo.findViewById(R.id.wyx_sdk_example_listview);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		TestSupport.signInOnDialog(uid);
		return demo;
	}

	/** Opens the menu bar, taps one of its buttons and starts the page it asks for, which must be the page given. */
	static <T extends Activity> T open(Example demo, String button, Class<T> page) throws Exception {
		tap(demo, button);
		Intent intent = shadowOf(demo).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		assertEquals(String.valueOf(demo.getResources().getConfiguration().orientation), intent.getStringExtra("orientation"));
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	static void tap(Example demo, String button) {
		demo.getMenuBar().getMenu().findViewById(R.id.btn_wyxicon_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		demo.getMenuBar().getInnerLinearLayout().findViewWithTag(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether this session sent the stand-in a request starting so, carrying all the fields. */
	static boolean sent(String request, String... fields) throws Exception {
		String session = " session_key=" + Wyx.getInstance().getSessionKey() + " ";
		return TestSupport.requests().stream().anyMatch(line -> line.startsWith(request) && line.contains(session)
				&& Arrays.stream(fields).allMatch(field -> line.contains(" " + field)));
	}
}
