/*
 * Saves a session key the platform no longer accepts, then opens the rank, invitation and notice
 * pages in turn and checks the toast each page shows. The toast helper waits until the latest
 * toast differs from the text passed in, so each check is given the previous page's toast.
 */
package com.telrifen.android.sdk.ui;

import static org.junit.Assert.assertEquals;

import com.fendetra.MixFarm.TestSupport;
import com.telrifen.android.demo.Example;
import com.telrifen.android.sdk.ui.invitation.InviteAct;
import com.telrifen.android.sdk.ui.rank.RankAct;
import com.telrifen.android.sdk.ui.recommend.RecommendAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the three loading pages tell when the platform refuses the session. */
@RunWith(RobolectricTestRunner.class)
public class PageErrorsTest {

	private static String toast(String before) throws Exception {
		// Returning null while the toast is unchanged keeps await polling. For example, after the
		// rank page shows "invalid session_key", the invitation check waits for anything other
		// than that text.
		return TestSupport.await(() -> before.equals(ShadowToast.getTextOfLatestToast()) ? null : ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSessionThePlatformNoLongerKnowsIsReported() throws Exception {
		// saved by an earlier run; the platform has forgotten it
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("sessionKey", "expired" + System.nanoTime() + "_" + TestSupport.USER)
				.putString("userId", TestSupport.USER).commit();
		Example demo = SignedInDemo.start();
		SignedInDemo.open(demo, "rank", RankAct.class);
		assertEquals("invalid session_key", toast(""));
		SignedInDemo.open(demo, "invitation", InviteAct.class);
		// The invitation page shows a generic failure message rather than the platform's error
		// text.
		assertEquals("获取数据失败，请稍后再试", toast("invalid session_key"));
		SignedInDemo.open(demo, "notice", RecommendAct.class);
		assertEquals("invalid session_key", toast("获取数据失败，请稍后再试"));
	}
}
