/*
 * Robolectric tests of the recommended-games page that the signed-in demo's "notice" menu button
 * opens. Each test starts a fresh demo and signs in TestSupport.USER. It then waits in loaded
 * until the six name labels read SIX, before checking the images, an offline reopen or the links
 * that a tap starts.
 */
package com.telrifen.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendetra.MixFarm.TestSupport;
import com.telrifen.android.R;
import com.telrifen.android.demo.Example;
import com.telrifen.android.sdk.ui.recommend.RecommendAct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The recommended-games page as the menu bar's last button opens it. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActTest {

	/**
	 * These follow the slot order of the server's recommend "list", which holds GAMES entries 1 to
	 * 6. Entry 0 is sent separately as "big".
	 */
	private static final List<String> SIX = Arrays.asList("星际矿工", "水果连连看", "疯狂赛车", "三国战记", "海底寻宝", "魔法小镇");
	private static final int[] NAMES = { R.id.recommand1_name, R.id.recommand2_name, R.id.recommand3_name, R.id.recommand4_name,
			R.id.recommand5_name, R.id.recommand6_name };

	private static List<String> names(RecommendAct page) {
		List<String> names = new ArrayList<String>();
		for (int id : NAMES)
			names.add(((TextView) page.findViewById(id)).getText().toString());
		return names;
	}

	private static RecommendAct loaded(Example demo) throws Exception {
		RecommendAct page = SignedInDemo.open(demo, "notice", RecommendAct.class);
		// The labels are polled through TestSupport.await instead of being read once after setup,
		// so labels that fill in later still count.
		TestSupport.await(() -> SIX.equals(names(page)));
		return page;
	}

	@Test
	public void showsTheBigGameAndSixMore() throws Exception {
		RecommendAct page = loaded(SignedInDemo.signIn(SignedInDemo.start(), TestSupport.USER));
		TestSupport.await(() -> page.findViewById(R.id.recommand01).getBackground() != null);
		TestSupport.await(() -> ((ImageButton) page.findViewById(R.id.recommand6)).getDrawable() != null);
	}

	@Test
	public void offlineShowsTheSavedAnswer() throws Exception {
		Example demo = SignedInDemo.signIn(SignedInDemo.start(), TestSupport.USER);
		loaded(demo).finish();
		// The first page was loaded online and then finished. With no active network, the reopened
		// page is compared at once, without await, so it must already show the names kept from
		// that load.
		shadowOf((ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(SIX, names(SignedInDemo.open(demo, "notice", RecommendAct.class)));
	}

	@Test
	public void tappingAGameOpensItsPage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RecommendAct page = loaded(SignedInDemo.signIn(SignedInDemo.start(), TestSupport.USER));
		// Each url ends in its GAMES index, so the second list slot is index 2 and the big slot
		// recommand01 is index 0, as the two assertions expect.
		page.findViewById(R.id.recommand2).performClick();
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://game.weibo.com/game/2", browser.getDataString());
		page.findViewById(R.id.recommand01).performClick();
		assertEquals("http://game.weibo.com/game/0", shadowOf(page).getNextStartedActivity().getDataString());
	}
}
