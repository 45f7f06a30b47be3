/*
 * Launches the splash activity and the SDK demo activity under Robolectric. For each activity it
 * reaches, it prints the class shown, every non-empty text in the visible views, and a PNG of the
 * window under target/screens. game follows the splash screen to the next activity by polling the
 * application for a started intent; demo only waits and idles the main looper. show draws the
 * decor view into a bitmap and relies on collect to walk the view tree depth-first.
 */
package com.fendetra.MixFarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.SplashActivity;
import com.telrifen.android.demo.Example;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start commands (not part of the test run): starts a program from its launcher under
 * Robolectric, prints the activity shown and its visible texts and writes a screenshot PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void game() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash, "splash");
		Intent next = null;
		// Polls up to 50 times at 100 ms each (about 5 s), idling the main looper every time so
		// that work the splash screen posted can run; if nothing is started, next stays null and
		// the following line throws NullPointerException.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// The started intent names the next activity's class, which is loaded by name and built
		// with that same intent so it gets the intent's data and extras.
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		show(main, "game");
	}

	@Test
	public void demo() throws Exception {
		Activity demo = Robolectric.buildActivity(Example.class).setup().get();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		show(demo, "demo");
	}

	static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("== activity shown: " + activity.getClass().getName());
		for (String text : texts)
			System.out.println("   text: " + text);
		// Before layout the decor view can measure 0 by 0, which Bitmap.createBitmap rejects, so a
		// 480 by 800 canvas is used in that case.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/" + name + ".png");
		// mkdirs creates target/screens on the first run; its result is ignored because the
		// directory may already exist.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot: " + png.getAbsolutePath());
	}

	static void collect(View view, List<String> texts) {
		// A view that is hidden, or has a hidden ancestor, is skipped together with all its
		// children, so only text a user could see is printed.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
