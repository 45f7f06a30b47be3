/*
 * Shows a ranking screen for the rank id passed in the intent: the current user's own row at the
 * top and a paged list of friends below. With a network connection, RankTask downloads entries 0
 * to 200, the listener stores them through RankDBHelper, and both views are then filled from that
 * database. Without a connection, previously stored rows are shown. page holds the row total and
 * the current page number, which loadFriendDataToView uses to append one slice at a time. The
 * load-more footer and the refresh button move that page.
 */
package com.telrifen.android.sdk.ui.rank;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrifen.android.R;
import com.telrifen.android.cache.LazyImageLoader;
import com.telrifen.android.cache.LazyImageLoader.ImageLoaderCallback;
import com.telrifen.android.db.Page;
import com.telrifen.android.http.HttpClient;
import com.telrifen.android.http.HttpException;
import com.telrifen.android.http.Response;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.ui.UiConfig;
import com.telrifen.android.sdk.ui.WyxBaseActivity;
import com.telrifen.android.sdk.util.WyxUtil;
import com.telrifen.android.task.GenericTask;
import com.telrifen.android.task.TaskAdapter;
import com.telrifen.android.task.TaskListener;
import com.telrifen.android.task.TaskParams;
import com.telrifen.android.task.TaskResult;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RankAct extends WyxBaseActivity implements OnClickListener {

	private Page page;

	private Button backButton;
	private Button refreshButton;
	private ListView listView;
	private RankListViewAdapter adapter;
	private View loadmore;
	private String rankId;
	private GenericTask rankTask;
	private RankJson gamerankjson;
	private String appId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyx_rank_page_layout);

		// rankId keys both the server request and every database read; appId is sent as the source
		// parameter.
		rankId = getIntent().getStringExtra("rankId");
		appId = Wyx.getInstance().getAppKey();
		Wyx.getInstance().getUserId();

		RankDBHelper.getInstance(this);
		page = new Page(5, 1, 0);
		initViews();

		adapter = new RankListViewAdapter(this, listView);
		listView.setAdapter(adapter);
		loadData(this);
	}

	void loadData(Context context) {
		// Starts a download only when none is running, so repeated calls during a fetch are
		// ignored. Offline, it renders whatever the database holds, uses the stored count as the
		// row total and warns only when that count is zero.
		if (WyxUtil.isNetAvailable(context)) {
			if (rankTask == null
					|| rankTask.getStatus() != AsyncTask.Status.RUNNING) {
				rankTask = new RankTask();
				rankTask.setListener(rankTaskListener);
				rankTask.execute();
			}
		} else {
			int count = RankDBHelper.getInstance(context).getGameRankCount();
			if (count == 0) {
				showToast(getString(R.string.common_network_not_available),
						Toast.LENGTH_SHORT);
			}
			page.setRowCount(count);
			loadUserDataToView();
			loadFriendDataToView();
		}
	}

	private class RankTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Requests offsets 0 to 200 in a single call. An HttpException becomes a FAILED
			// result; otherwise asTaskResult parses the response into a RankJson.
			HttpClient client = Wyx.getInstance().getHttpClient();
			TaskResult taskResult = new TaskResult();
			try {
				Response response = client
						.get(UiConfig.RANK_PAGE_DATA_URL,
								HttpClient
										.createParams(new BasicNameValuePair(
												"source", appId),
												new BasicNameValuePair(
														"session_key", Wyx.getInstance().getSessionKey()),
												new BasicNameValuePair(
														"rank_id", rankId),
												new BasicNameValuePair(
														"begin", 0 + ""),
												new BasicNameValuePair("end",
														200 + "")));
				taskResult = response.asTaskResult(RankJson.class);
			} catch (HttpException e) {
				e.printStackTrace();
				taskResult.resultCode = TaskResult.FAILED;
			}
			return taskResult;
		}
	}

	private final TaskListener rankTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "rank";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// Shows the base activity's progress dialog unless it is already visible;
			// onPostExecute dismisses it after either outcome.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			gamerankjson = (RankJson) result.resultObject;
			// On success, the server's item count becomes the row total used for paging. Data is
			// stored and rendered only when the user info list is non-empty; otherwise the
			// empty-friends message appears and the list is left unchanged. On failure, the
			// result's error message is shown.
			if (result.resultCode == TaskResult.OK) {
				page.setRowCount(gamerankjson.getData().getUserInfo()
						.getRankItemNumber());
				if (gamerankjson.getData().getUserInfo().getData().size() != 0) {
					RankDBHelper.getInstance(RankAct.this).insertInfo(
							gamerankjson, rankId);
					loadUserDataToView();
					loadFriendDataToView();
				} else {
					showToast(
							getString(R.string.wyxsdk_rank_page_myfriend_empty),
							Toast.LENGTH_SHORT);
				}
			} else {
				showToast(result.errorMsg, Toast.LENGTH_SHORT);
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}
	};

	public void initViews() {
		backButton = (Button) findViewById(R.id.rank_back_button);
		backButton.setOnClickListener(this);
		refreshButton = (Button) findViewById(R.id.rank_refresh_button);
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards the adapter rows and resets to page 1 before reloading, so appending
				// starts over.
				adapter.clearDataSource();
				page.setNum(1);
				loadData(RankAct.this);

			}
		});
		listView = (ListView) findViewById(R.id.rank_ListView);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadmore = inflater.inflate(R.layout.wyx_loadmore_button, null, false);
		// The footer starts hidden; updateLoadMoreVisibility shows it while fewer rows are
		// displayed than the row total.
		loadmore.setVisibility(View.GONE);
		listView.addFooterView(loadmore);
		loadmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advances the page and appends the next slice from the database only; no network
				// request is made.
				page.setNum(page.getNext());
				loadFriendDataToView();
			}
		});

	}

	public void updateLoadMoreVisibility() {
		// For example, with a row total of 12 and 10 rows in the adapter, the footer stays
		// visible; once the adapter holds 12 rows, it is hidden.
		if (adapter.getCount() >= this.page.getRowCount()) {
			loadmore.setVisibility(View.GONE);
		} else {
			loadmore.setVisibility(View.VISIBLE);// 点击加载更多
		}
	}

	private void loadUserDataToView() {
		final RankDBHelper helper = RankDBHelper.getInstance(RankAct.this);
		String userId = Wyx.getInstance().getUserId();
		Rank currentUserInfo = helper.getCurrentUserInfoById(userId, rankId);
		// Does nothing if the database has no row for this user and rank.
		if (currentUserInfo != null) {
			TextView ranktitle = (TextView) findViewById(R.id.rank_name);
			ranktitle.setText("排行");
			final ImageView my_image = (ImageView) this
					.findViewById(R.id.my_image);
			String imgurl = currentUserInfo.getHeadPic();
			// The URL is stored as the view's tag. The loader's return value is set at once, and
			// the callback replaces it when the image arrives.
			my_image.setTag(imgurl);
			Bitmap imgBitmap = LazyImageLoader.getInstance(this).get(imgurl,
					new ImageLoaderCallback() {
						@Override
						public void refresh(String url, Bitmap bitmap) {
							my_image.setImageBitmap(bitmap);
						}
					});
			my_image.setImageBitmap(imgBitmap);
			final TextView my_rank = (TextView) this.findViewById(R.id.my_rank);

			// The server's not-ranked marker is displayed as ∞.
			if (currentUserInfo.getRank().equals("未进榜")) {
				currentUserInfo.setRank("∞");
			}
			my_rank.setText(currentUserInfo.getRank());
			my_rank.setBackgroundColor(Color.rgb(213, 88, 19));
			final TextView my_name = (TextView) this.findViewById(R.id.my_name);
			my_name.setText(currentUserInfo.getUserName());
			final TextView my_score = (TextView) this
					.findViewById(R.id.my_score);
			my_score.setText(currentUserInfo.getScore());
		}
	}

	private void loadFriendDataToView() {
		try {
			String userId = Wyx.getInstance().getUserId();
			RankDBHelper helper = RankDBHelper.getInstance(this);
			// Reads one slice starting at page.getStartRow() and appends it, so rows accumulate
			// across load-more clicks until refresh clears them. Errors are printed and leave the
			// list as it was.
			List<Rank> list = helper.getGameRankList(userId, rankId,
					page.getStartRow(), page.getSize());
			adapter.appendDataSource(list);
			adapter.notifyDataSetChanged();
			updateLoadMoreVisibility();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.rank_back_button) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final boolean handled;
		// 返回键退出
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a download still running when the screen is destroyed, passing true so the
		// worker thread may be interrupted.
		if (rankTask != null
				&& rankTask.getStatus() == AsyncTask.Status.RUNNING) {
			rankTask.cancel(true);
		}
	}

}
