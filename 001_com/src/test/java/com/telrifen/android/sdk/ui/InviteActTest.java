/*
 * Drives the invitation page that the demo's menu bar opens for the signed-in test user, reading
 * the grid only through its adapter. loaded waits until the page has a grid with an adapter. cells
 * maps each adapter position to a friend's name, a blank filler or "more". The tests cover paging
 * with a shrunken static page size, then search, selection across two searches and sending.
 */
package com.telrifen.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fendetra.MixFarm.TestSupport;
import com.telrifen.android.R;
import com.telrifen.android.sdk.ui.invitation.InviteAct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The invitation page as the menu bar opens it, for 林风 whose friends playing the game are 苏晴, 王磊 and 陈雪. */
@RunWith(RobolectricTestRunner.class)
public class InviteActTest {

	private static InviteAct loaded() throws Exception {
		InviteAct page = SignedInDemo.open(SignedInDemo.signIn(SignedInDemo.start(), TestSupport.USER), "invitation", InviteAct.class);
		// The grid and its adapter appear only after the friend list loads in the background, so
		// both are polled for.
		TestSupport.await(() -> page.gridView != null && page.gridView.getAdapter() != null);
		return page;
	}

	/** The names in the grid's cells; "more" for a cell that loads more. */
	private static List<String> cells(InviteAct page) {
		GridView grid = page.gridView;
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.game_invite_gridview_textview);
			// A cell without the name view is a load-more cell. A cell whose name is hidden is
			// filler and counts as "".
			cells.add(name == null ? "more" : name.getVisibility() == View.VISIBLE ? name.getText().toString() : "");
		}
		return cells;
	}

	@Test
	public void loadsTheAppFriendsAndMore() throws Exception {
		int pageSize = InviteAct.gameInvitepageSize;
		// The page size is static and shared by every InviteAct, so it is restored in finally to
		// keep later tests on the real size.
		InviteAct.gameInvitepageSize = 2; // the stand-in's users have at most 3 friends in the game
		try {
			InviteAct page = loaded();
			assertTrue(SignedInDemo.sent("GET https://api.weibo.com/game/1/user/app_friends.json "));
			List<String> first = cells(page);
			// With two friends per page, positions 2 to 5 are one blank filler followed by three
			// load-more cells, so the first list has at least six entries.
			assertEquals(first.toString(), Arrays.asList("", "more", "more", "more"), first.subList(2, 6));
			// Position size-2 is one of the load-more cells; clicking its button fetches the next
			// page.
			page.gridView.getAdapter().getView(first.size() - 2, null, page.gridView).findViewById(R.id.game_invite_button_loadmore).performClick();
			List<String> all = cells(page);
			assertEquals(new HashSet<String>(Arrays.asList("苏晴", "王磊", "陈雪")), new HashSet<String>(all));
			// Once everything is loaded, the grid holds exactly the three friends, with no filler
			// and no load-more cells.
			assertEquals(3, all.size());
			assertTrue(all.containsAll(first.subList(0, 2)));
		} finally {
			InviteAct.gameInvitepageSize = pageSize;
		}
	}

	@Test
	public void searchesSelectsAndSends() throws Exception {
		InviteAct page = loaded();
		((EditText) page.findViewById(R.id.game_invite_edit_search)).setText("王");
		assertEquals(Arrays.asList("王磊"), cells(page));
		View cell = page.gridView.getAdapter().getView(0, null, page.gridView);
		// Clicking an item shows the pick mark on that cell's view.
		page.gridView.performItemClick(cell, 0, 0);
		assertTrue(cell.findViewById(R.id.game_invite_gridview_imageview_pick).getVisibility() == View.VISIBLE);
		// 再搜出另一位：同一格位置上的是另一个人，两人都选中
		((EditText) page.findViewById(R.id.game_invite_edit_search)).setText("陈");
		assertEquals(Arrays.asList("陈雪"), cells(page));
		page.gridView.performItemClick(page.gridView.getAdapter().getView(0, null, page.gridView), 0, 0);
		page.findViewById(R.id.game_invite_send_button).performClick();
		TestSupport.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The order of the selected ids in to_uids is not fixed, so either order is accepted.
		assertTrue(SignedInDemo.sent("POST https://api.weibo.com/game/2/invite/send.json ", "to_uids=1780426541,1800000004 ")
				|| SignedInDemo.sent("POST https://api.weibo.com/game/2/invite/send.json ", "to_uids=1800000004,1780426541 "));
	}
}
