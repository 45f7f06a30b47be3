/*
 * Tests what the ranking page shows: posted scores among friends, paging behind a "load more"
 * footer, rows kept per rank list for offline use, and refresh. post submits a score through
 * Wyx.postLeaderboards and blocks until the answer is {"result":true}. as switches the SDK's
 * session key to another test user, so several users can post before the demo signs in. rows reads
 * the adapter's views without the footer, and more takes the last adapter position as that footer.
 * list builds RankAct from the intent the menu tap records, with rankId overridden.
 */
package com.telrifen.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fendetra.MixFarm.TestSupport;
import com.telrifen.android.R;
import com.telrifen.android.demo.Example;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.ui.rank.RankAct;
import com.telrifen.android.sdk.util.WyxAsyncRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ranking page as the menu bar opens it (rank 1), for 苏晴 whose mutual friends are 林风 and 王磊. */
@RunWith(RobolectricTestRunner.class)
public class RankActTest {

	private static final String SU_QING = "1730336902";

	private static void post(int value) throws Exception {
		// Rank list 1 is the list the menu bar opens.
		post(1, value);
	}

	private static void post(int rankId, int value) throws Exception {
		final AtomicReference<String> answer = new AtomicReference<String>();
		Wyx.getInstance().postLeaderboards(rankId, value, new WyxAsyncRunner.ResponseListener() {
			public void onComplete(String response) {
				answer.set(response);
			}

			public void onFail(Exception e) {
				answer.set(e.toString());
			}
		});
		// A failure is stored as exception text, so it fails this equality instead of hanging.
		assertEquals("{\"result\":true}", TestSupport.await(answer::get));
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The rows shown: "name score". */
	private static List<String> rows(RankAct page) {
		ListView list = (ListView) page.findViewById(R.id.rank_ListView);
		List<String> rows = new ArrayList<String>();
		// Footer views are excluded so that only score rows are counted.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.friend_name)).getText() + " " + ((TextView) row.findViewById(R.id.friend_score)).getText());
		}
		return rows;
	}

	/** The SDK acts for one of 刘静 (1800000006) and her six friends (…07 to …12). */
	private static void as(int i) throws Exception {
		// The id is padded to two digits: i=6 gives "1800000006", and i=12 gives "1800000012".
		String location = TestSupport.signInPage(TestSupport.APP_KEY, "18000000" + (i < 10 ? "0" : "") + i);
		// 13 is the length of "access_token=". The key runs up to the first '&' in the URL.
		Wyx.getInstance().setSessionKey(location.substring(location.indexOf("access_token=") + 13, location.indexOf('&')));
	}

	/** The "load more" footer. */
	private static View more(RankAct page) {
		ListView list = (ListView) page.findViewById(R.id.rank_ListView);
		// The footer is the adapter's last position.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The ranking page as the menu bar starts it, for the rank list given. */
	private static RankAct list(Example demo, String rankId) throws Exception {
		SignedInDemo.tap(demo, "rank");
		// Robolectric only records the started intent, so the page is built from that intent with
		// a different rankId put in.
		return Robolectric.buildActivity(RankAct.class, shadowOf(demo).getNextStartedActivity().putExtra("rankId", rankId)).setup().get();
	}

	private static RankAct loaded(Example demo, final String score) throws Exception {
		final RankAct page = SignedInDemo.open(demo, "rank", RankAct.class);
		// my_score is filled only after the load finishes, and the expected score marks that
		// point.
		TestSupport.await(() -> score.equals(text(page, R.id.my_score)));
		return page;
	}

	@Test
	public void showsThePostedValueAmongTheFriends() throws Exception {
		Example demo = SignedInDemo.signIn(SignedInDemo.start(), SU_QING);
		// The value falls between 1,000,000 and 1,999,999 and differs between runs, so a score
		// left by an earlier run is not mistaken for this one.
		int value = 1000000 + (int) (System.nanoTime() % 1000000);
		post(value);
		RankAct page = loaded(demo, String.valueOf(value));
		assertEquals("苏晴", text(page, R.id.my_name));
		List<String> rows = rows(page);
		assertTrue(rows.toString(), rows.contains("苏晴 " + value));
		for (String row : rows)
			assertTrue(row, row.startsWith("苏晴 ") || row.startsWith("林风 ") || row.startsWith("王磊 "));
		// my_rank is 1-based: rank 3 must be the row at index 2.
		assertEquals(rows.get(Integer.parseInt(text(page, R.id.my_rank)) - 1), "苏晴 " + value);
	}

	@Test
	public void offlineShowsTheRowsOfTheLastLoad() throws Exception {
		Example demo = SignedInDemo.signIn(SignedInDemo.start(), SU_QING);
		// The range starting at 2,000,000 keeps this value apart from the other test's 1,000,000
		// range.
		int value = 2000000 + (int) (System.nanoTime() % 1000000);
		post(value);
		List<String> online = rows(loaded(demo, String.valueOf(value)));
		// A null active network makes the device look offline, so the second page must show what
		// the previous load kept.
		shadowOf((ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RankAct offline = SignedInDemo.open(demo, "rank", RankAct.class);
		assertEquals(String.valueOf(value), text(offline, R.id.my_score));
		assertEquals(online, rows(offline));
	}

	@Test
	public void loadMoreShowsTheNextPage() throws Exception {
		// 刘静 and her six friends post values: five rows a page, the other two behind "load more"
		Example demo = SignedInDemo.start();
		// Users ending 06 to 12 post 600 to 1200 on list 1, which is seven rows.
		for (int i = 6; i <= 12; i++) {
			as(i);
			post(i * 100);
		}
		SignedInDemo.signIn(demo, "1800000006");
		// The demo's own user ends in 06 and scored 600.
		RankAct page = loaded(demo, "600");
		// The first page shows five rows.
		assertEquals(5, rows(page).size());
		View more = more(page);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// 王磊 too when the demo's own post reached the stand-in before
		assertTrue(rows(page).toString(), rows(page).containsAll(Arrays.asList("朱琳 1200", "马超 1100", "孙悦 1000", "郑凯 900", "吴倩 800", "周航 700", "刘静 600")));
		// The footer hides once no rows remain to load.
		assertEquals(View.GONE, more(page).getVisibility());
	}

	@Test
	public void rowsInRankOrderKeptPerListAndRefreshStartsOver() throws Exception {
		// lists 2 and 3: 刘静 and five friends in the same order on both; six rows, five a page
		Example demo = SignedInDemo.start();
		for (int i = 6; i <= 11; i++) {
			as(i);
			post(2, i * 10);
			post(3, i * 10);
		}
		SignedInDemo.signIn(demo, "1800000006");
		RankAct page = list(demo, "2");
		List<String> first = Arrays.asList("马超 110", "孙悦 100", "郑凯 90", "吴倩 80", "周航 70");
		// Rows arrive asynchronously in descending score order, so the first page is polled for.
		TestSupport.await(() -> rows(page).equals(first));
		assertEquals(View.VISIBLE, more(page).getVisibility());
		more(page).performClick();
		assertEquals("刘静 60", rows(page).get(5));
		assertEquals(View.GONE, more(page).getVisibility());
		// list 3 loaded too; offline, list 2 still shows its own rows
		RankAct three = list(demo, "3");
		TestSupport.await(() -> rows(three).size() == 5);
		ConnectivityManager net = (ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		// While offline, list 2 must show its own kept rows, not those of list 3, which loaded
		// last.
		assertEquals(first, rows(list(demo, "2")));
		// The network is restored so the refresh below can fetch.
		shadowOf(net).setActiveNetworkInfo(online);
		// 朱琳 posts and everyone moves down one: refresh shows the first page again, "load more" back
		as(12);
		post(2, 120);
		// as(12) changed the session key, so the demo user's key is restored before refreshing.
		as(6);
		page.findViewById(R.id.rank_refresh_button).performClick();
		List<String> again = Arrays.asList("朱琳 120", "马超 110", "孙悦 100", "郑凯 90", "吴倩 80");
		TestSupport.await(() -> rows(page).equals(again));
		assertEquals(View.VISIBLE, more(page).getVisibility());
		more(page).performClick();
		// After refresh, the second page continues from the new first page: positions 5 and on
		// hold the remaining two rows.
		assertEquals(Arrays.asList("周航 70", "刘静 60"), rows(page).subList(5, rows(page).size()));
	}
}
