package com.telrifen.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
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
import org.robolectric.RobolectricTestRunner;

/** The ranking page as the menu bar opens it (rank 1), for 苏晴 whose mutual friends are 林风 and 王磊. */
@RunWith(RobolectricTestRunner.class)
public class RankActTest {

	private static final String SU_QING = "1730336902";

	private static void post(int value) throws Exception {
		final AtomicReference<String> answer = new AtomicReference<String>();
		Wyx.getInstance().postLeaderboards(1, value, new WyxAsyncRunner.ResponseListener() {
			public void onComplete(String response) {
				answer.set(response);
			}

			public void onFail(Exception e) {
				answer.set(e.toString());
			}
		});
		assertEquals("{\"result\":true}", TestSupport.await(answer::get));
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The rows shown: "name score". */
	private static List<String> rows(RankAct page) {
		ListView list = (ListView) page.findViewById(R.id.rank_ListView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.friend_name)).getText() + " " + ((TextView) row.findViewById(R.id.friend_score)).getText());
		}
		return rows;
	}

	private static RankAct loaded(Example demo, final String score) throws Exception {
		final RankAct page = SignedInDemo.open(demo, "rank", RankAct.class);
		TestSupport.await(() -> score.equals(text(page, R.id.my_score)));
		return page;
	}

	@Test
	public void showsThePostedValueAmongTheFriends() throws Exception {
		Example demo = SignedInDemo.signIn(SignedInDemo.start(), SU_QING);
		int value = 1000000 + (int) (System.nanoTime() % 1000000);
		post(value);
		RankAct page = loaded(demo, String.valueOf(value));
		assertEquals("苏晴", text(page, R.id.my_name));
		List<String> rows = rows(page);
		assertTrue(rows.toString(), rows.contains("苏晴 " + value));
		for (String row : rows)
			assertTrue(row, row.startsWith("苏晴 ") || row.startsWith("林风 ") || row.startsWith("王磊 "));
		assertEquals(rows.get(Integer.parseInt(text(page, R.id.my_rank)) - 1), "苏晴 " + value);
	}

	@Test
	public void offlineShowsTheRowsOfTheLastLoad() throws Exception {
		Example demo = SignedInDemo.signIn(SignedInDemo.start(), SU_QING);
		int value = 2000000 + (int) (System.nanoTime() % 1000000);
		post(value);
		List<String> online = rows(loaded(demo, String.valueOf(value)));
		shadowOf((ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RankAct offline = SignedInDemo.open(demo, "rank", RankAct.class);
		assertEquals(String.valueOf(value), text(offline, R.id.my_score));
		assertEquals(online, rows(offline));
	}

	@Test
	public void loadMoreShowsTheNextPage() throws Exception {
		// 刘静 and her six friends post values: five rows a page, the other two behind "load more"
		Example demo = SignedInDemo.start();
		for (int i = 6; i <= 12; i++) {
			String location = TestSupport.signInPage(TestSupport.APP_KEY, "18000000" + (i < 10 ? "0" : "") + i);
			Wyx.getInstance().setSessionKey(location.substring(location.indexOf("access_token=") + 13, location.indexOf('&')));
			post(i * 100);
		}
		SignedInDemo.signIn(demo, "1800000006");
		RankAct page = loaded(demo, "600");
		assertEquals(5, rows(page).size());
		ListView list = (ListView) page.findViewById(R.id.rank_ListView);
		View more = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// 王磊 too when the demo's own post reached the stand-in before
		assertTrue(rows(page).toString(), rows(page).containsAll(Arrays.asList("朱琳 1200", "马超 1100", "孙悦 1000", "郑凯 900", "吴倩 800", "周航 700", "刘静 600")));
		assertEquals(0, list.getFooterViewsCount());
	}
}
