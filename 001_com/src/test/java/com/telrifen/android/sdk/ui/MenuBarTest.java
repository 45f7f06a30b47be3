/*
 * Checks where the SDK's menu icon lands and how it behaves. The demo places it at the top right.
 * A bare WyxActivity that passes null to initMenuBar gets the top left. Tapping the icon swaps it
 * for the bar, and the bar's back button swaps them back. A tap made while signed out locks the
 * menu until sign-in, then starts the requested page. Positions are measured relative to the
 * content view by place.
 */
package com.telrifen.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.fendetra.MixFarm.TestSupport;
import com.telrifen.android.R;
import com.telrifen.android.demo.Example;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.ui.menu.MenuBar;
import com.telrifen.android.sdk.ui.rank.RankAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuBarTest {

	/** A game screen that takes the menu bar's default place. */
	public static class DefaultPlaceActivity extends WyxActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Wyx.getInstance().registerWyxResource(this);
			setContentView(R.layout.main);
			// Passing null for the place is what puts the icon at the default top-left corner that
			// defaultMenuSitsAtTheTopLeft expects.
			initMenuBar(this, null, true);
		}
	}

	/** x and y of a view relative to the activity's content area. */
	private static int[] place(Activity activity, View view) {
		int[] content = new int[2], at = new int[2];
		activity.findViewById(android.R.id.content).getLocationOnScreen(content);
		view.getLocationOnScreen(at);
		// Subtracting the content view's origin removes any offset from bars above the content, so
		// 0,0 means the content's top-left corner.
		return new int[] { at[0] - content[0], at[1] - content[1] };
	}

	@Test
	public void demoMenuSitsAtTheTopRight() throws Exception {
		Example demo = SignedInDemo.start();
		View icon = demo.findViewById(R.id.btn_wyxicon_right);
		assertTrue(icon.isShown());
		int width = demo.findViewById(android.R.id.content).getWidth();
		// An x equal to the content width minus the icon width means the icon sits flush with the
		// right edge.
		assertEquals(width - icon.getWidth(), place(demo, icon)[0]);
		assertEquals(0, place(demo, icon)[1]);
	}

	@Test
	public void defaultMenuSitsAtTheTopLeft() throws Exception {
		// The demo is started first so the SDK is set up before the bare activity registers with
		// it.
		SignedInDemo.start();
		Activity game = Robolectric.buildActivity(DefaultPlaceActivity.class).setup().get();
		View icon = game.findViewById(R.id.btn_wyxicon_left);
		assertTrue(icon.isShown());
		assertEquals(0, place(game, icon)[0]);
		assertEquals(0, place(game, icon)[1]);
	}

	@Test
	public void iconOpensTheBarAndBackClosesIt() throws Exception {
		Example demo = SignedInDemo.start();
		View icon = demo.findViewById(R.id.btn_wyxicon_right);
		View bar = demo.findViewById(R.id.includemenu_right);
		icon.performClick();
		// Visibility changes are posted to the main looper, so they must run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bar.isShown() && !icon.isShown());
		// The opened bar holds five entries.
		assertEquals(5, demo.getMenuBar().getInnerLinearLayout().getChildCount());
		demo.findViewById(R.id.btn_bar_back_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!bar.isShown() && icon.isShown());
	}

	@Test
	public void signedOutTapSignsInFirstThenOpensThePage() throws Exception {
		Example demo = SignedInDemo.start();
		SignedInDemo.tap(demo, "rank");
		assertTrue(MenuBar.locked);
		// While signed out the tap starts nothing and only locks the menu.
		assertEquals(null, shadowOf(demo).getNextStartedActivity());
		TestSupport.signInOnDialog("1730336902");
		assertTrue(Wyx.getInstance().isLogin() && !MenuBar.locked);
		Intent page = shadowOf(demo).getNextStartedActivity();
		assertEquals(RankAct.class.getName(), page.getComponent().getClassName());
		// The menu opens rank list "1".
		assertEquals("1", page.getStringExtra("rankId"));
	}
}
