/*
 * Shows the user's game friends from a local database in a grid, lets the user filter them by
 * name, pick several, and send them a game invitation. On start the rows in the database are
 * counted. If there are none and the network is up, QueryTask fetches friends from the server, its
 * listener replaces the database contents and reloads the first page, and handler message 10
 * builds the widgets. Otherwise the first page is loaded straight from the database. invitData is
 * rebuilt from cursors on every reload, dataTrueSize counts its real rows, and useridHashMap holds
 * the picked ids that SendTask posts as a comma-joined list.
 */
package com.telrifen.android.sdk.ui.invitation;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telrifen.android.R;
import com.telrifen.android.db.Page;
import com.telrifen.android.http.HttpClient;
import com.telrifen.android.http.HttpException;
import com.telrifen.android.http.JsonConverter;
import com.telrifen.android.http.Response;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.ui.WyxBaseActivity;
import com.telrifen.android.sdk.util.WyxSha1Util;
import com.telrifen.android.sdk.util.WyxUtil;
import com.telrifen.android.task.GenericTask;
import com.telrifen.android.task.TaskAdapter;
import com.telrifen.android.task.TaskListener;
import com.telrifen.android.task.TaskParams;
import com.telrifen.android.task.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 邀请好友主页面
 */
public class InviteAct extends WyxBaseActivity {

	private static final String TAG = "InviteAct";
	/**
	 * Items per row in portrait; setHideAndNullView pads rows to this width when the orientation
	 * is portrait.
	 */
	private static final int gridViewNum = 3; 
	private final String appId = "";
	
	/**
	 * Because the field is static, a page size set by initNum in landscape stays in effect for
	 * later instances in the same process.
	 */
	public static int gameInvitepageSize = 9 ;  //竖屏默认显示9个item，最后一行显示3个
	/**
	 * Only assigned by initNum in landscape; in portrait it stays 0 and gridViewNum is used for
	 * row width instead.
	 */
	public int lineSize;  // 横屏模式下，计算出每行显示的item个数	
	public GridView gridView; //显示数据的GridView
	private Button sendButton;  //发送邀请按钮
	private ImageView imageView;  //点击编辑框中的X，即清空编辑框
	private Button cancleButton;  //取消搜索
	private EditText editText;  //编辑框，用来输入要搜的名字
	private Page page;  
	private InviteAdapter allDataAdapter;   //数据的Adapter
	
	private int loadmore_times = 0; //点击更多按钮的次数  
	public int allInviteDataNum;  //所有邀请好友数
	/**
	 * Counts only rows read from the database, not the padding or null entries, so the item click
	 * handler can tell real items from filler.
	 */
	public int dataTrueSize = 0;  //DB中实际查到的Invite数据条数，搜索数据时初始值为0，
	
	public List<Invite> invitData = new ArrayList<Invite>();
	/**
	 * Used as a set of picked ids: key and value are the same uid string, and the send button
	 * joins the values.
	 */
	public HashMap<String, String> useridHashMap = new HashMap<String, String>();
	InviteDBHelper inviteDbHelper;
	SendTask sendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyx_invite_view);

		// The helper must exist before initData, because counting and paging both query it.
		inviteDbHelper = InviteDBHelper.getInstance(this);
		//横屏时重新计算每行个数
		if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			// Runs before initData so that the first page is loaded with the landscape page size.
			initNum();
		}

		// initData must come first: init reads allInviteDataNum to decide whether to build the
		// grid and show the search and send widgets.
		initData();  
		init();
	}
	
	/**
	 * 切换为横屏时，重新定义lineSize(即每行显示的个数)与gameInvitepageSize(每页显示的个数)
	 */
	private void initNum() {
		// Example: a 1280 by 720 screen gives 3.2 * 1280 / 720 = 5.69, truncated to 5 per row, so
		// a page holds 10 items.
		lineSize = (int) (3.2 * screenWidth / screenHeight);
		gameInvitepageSize = 2 * lineSize;
	}
	
	
	/**
	 * 将所有可以初始化的控件清单在这里。initData不算
	 */

	private void init() {
		// With no rows the grid is not created here; handler case 10 creates it after a server
		// load fills the database.
		if(allInviteDataNum>0){
			initGridView();
		}
		initEditText();
		initCancleButton();
		initImageView();
		initSendButton();
	
		initTopLayout();
	}
	
	int getOrientation() {
		return orientation;
	}
	
	/**
	 * 初始化数据，如果数据库为空，则调用联网获取
	 */
	private void initData() {
		getInvitationDataCount();  //从数据库里统计出所有好友数
		if(allInviteDataNum <= 0){
			if (WyxUtil.isNetAvailable(this)) {
				//获取网络数据
				getInviteDataFromServer();
			}else {
				// Message what 0 goes to the handler case that dismisses the progress dialog and
				// shows the text as a toast.
				Message msg = handler.obtainMessage(0,getString(R.string.common_network_not_available));
				handler.sendMessage(msg);
			}
		}else{
			//加载第一页数据
			getInvitData(gameInvitepageSize);
		}
	}
	
	/**
	 * 获取好友列表总数
	 */
	private void getInvitationDataCount(){
		Cursor numCursor = inviteDbHelper.getDataFromDB();
		// The count covers every row returned by getDataFromDB, and setHideAndNullView later
		// compares the loaded rows against it.
		allInviteDataNum = numCursor.getCount();
		numCursor.close();
	}
	
	/**
	 * 发送邀请按钮
	 */
	private Button.OnClickListener sendButtonOnClickListener = new Button.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (useridHashMap!= null && useridHashMap.size()>0 ) {					
				StringBuilder sb = new StringBuilder();						
				Iterator<Map.Entry<String, String>> iterator =  useridHashMap.entrySet() .iterator();					
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					String uid = entry.getValue();
					sb.append( uid + ",");						
				}
				// Drops the trailing comma, so picks "11" and "22" give "11,22"; HashMap iteration
				// order decides the order of the ids.
				String uids = sb.substring(0, sb.length()-1);
				
				// A new send starts only when no earlier send is running; taps during a running
				// send are ignored.
				if(sendTask==null || sendTask.getStatus()!=AsyncTask.Status.RUNNING ){
					sendTask = new SendTask();
					sendTask.setListener(sendTaskListener);
					TaskParams taskParams = new TaskParams("to_uids", uids);
					sendTask.execute(taskParams);
				}
			}else if(System.currentTimeMillis() - toastLastTime >=2000){				
				toastLastTime = System.currentTimeMillis();
				showToast(getResources().getString(R.string.thi_game_invite_toast_text), Toast.LENGTH_SHORT);
			}
			
		}
	};
	
	/**
	 * 初始化发送按钮，如果没有数据则gone掉     
	 */
	private void initSendButton() {
		sendButton = (Button) findViewById(R.id.game_invite_send_button);
		// The button is hidden and left without a listener when the database has no friends.
		if(allInviteDataNum == 0){
			sendButton.setVisibility(View.GONE);
		}else{
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setOnClickListener(sendButtonOnClickListener );
		}
	}
	
	private void initTopLayout() {

		Button backButton = (Button) findViewById(R.id.custom_head_back_btn);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InviteAct.this.finish();				
			}			
		});
		
		Button refreshButton = (Button) findViewById(R.id.custom_head_refresh_btn);
		refreshButton .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the search watcher, when one is registered, which
				// reloads the paged data.
				setEditTextEmpty();
				if (WyxUtil.isNetAvailable(InviteAct.this)) {
					// The real-row count is reset before the server reload; the query listener
					// then refills the list from the database.
					dataTrueSize = 0;
					// Without a network the refresh does nothing and shows no message.
					getInviteDataFromServer();
				}				
			}
		});
		
		TextView titleText = (TextView) findViewById(R.id.custom_head_title_tv);
		titleText.setText("邀请好友");
		
	}

	/**
	 * 请求服务器获取游戏好友数据
	 */
	QueryTask queryTask;
	private void getInviteDataFromServer() {
		// Starts a query only when none is running, so repeated refreshes do not stack requests.
		if(queryTask==null || queryTask.getStatus()!=AsyncTask.Status.RUNNING ){
			queryTask = new QueryTask();
			queryTask.setListener(queryTaskListener);
			queryTask.execute();			
		}

	}
	
	/**
	 * 每次重新加载数据时，清空编辑框内容，防止影响下次搜索
	 */
	private void setEditTextEmpty(){
		// Only resets non-empty text, which avoids firing the watcher and reloading when nothing
		// would change.
		if(!"".equals(editText.getText().toString())){
			editText.setText("");
		}		
	}

	/**
	 * 初始化搜索内容清空按钮功能
	 */
	private void initImageView() {
		imageView = (ImageView) findViewById(R.id.game_invite_imageview_clear);
		// Starts hidden; the text watcher shows it once the trimmed search text is non-empty.
		imageView.setVisibility(View.GONE);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditTextEmpty();
				imageView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 初始化取消按钮
	 */
	private void initCancleButton() {
		cancleButton = (Button)findViewById(R.id.game_invite_button_cancle);
		if(allInviteDataNum == 0){
			cancleButton.setVisibility(View.GONE);
		}else{
			cancleButton.setVisibility(View.VISIBLE);
			cancleButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {				
					// Setting empty text makes the watcher reload the paged list.
					editText.setText("");
					imageView.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(),  0);
					
					//清空已选中的item
					useridHashMap.clear();
					allDataAdapter.notifyDataSetChanged();		//动态刷新GrideView所有Item的状态									
				}	
			});
		}
		
	}

	/**
	 * 初始化输入框
	 */
	private void initEditText() {
		editText = (EditText)findViewById(R.id.game_invite_edit_search);
		if(allInviteDataNum == 0){
			editText.setVisibility(View.GONE);			
		}else{
			editText.setVisibility(View.VISIBLE);	
			/**
			 * 输入框内容改变时，首先获取输入框内容key，
			 * 根据key从DB中查询数据；内容为空时重新加载分页数据
			 */
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The key is trimmed, so text made only of spaces counts as empty and restores
					// the paged list.
					String key = editText.getText().toString().trim();
					if(key .length()>0){
						imageView.setVisibility(View.VISIBLE);	
					}
					// A search fills the list only with matching rows and adds no padding or null
					// entries, so the load-more filler is absent while searching.
					if(key != null && !"".equals(key)){
						invitData.clear();
						dataTrueSize = 0;
						getSearchData(key); 	
						allDataAdapter.notifyDataSetChanged();		//动态刷新GrideView所有Item的状态
					}else{   					
						//获取不同数量的分页数据
						int end = (loadmore_times + 1) * gameInvitepageSize;		
						invitData.clear();
						dataTrueSize = 0;
						getInvitData(end);
						allDataAdapter.notifyDataSetChanged();		//动态刷新GrideView所有Item的状态
					}							
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}

	}
	
	/**
	 * 从数据库里获取指定名称数据
	 */
	private void getSearchData(String key){
		// Each matching row is appended to invitData and counted in dataTrueSize; the caller
		// clears both first.
		Cursor c = inviteDbHelper.getInviteDataByInviteName(key);
		if(c.moveToFirst()){
			do {
				addDataToList(c);  //获取数据
			} while (c.moveToNext());

		}
		c.close();
	}

	/**
	 * 1、从数据库中获取前num条数据
	 * 2、根据返回的条数补充隐藏item和空item
	 **/
	private void getInvitData(int num) {
		
		// Reads at most num rows from the start, then pads the list when more rows remain in the
		// database.
		Cursor c = inviteDbHelper.getLimitInviteData(num);
		if(c.moveToFirst()){

			do {
				addDataToList(c);  //获取数据
			} while (c.moveToNext());

		}
		c.close();
		setHideAndNullView();
	}
	
	
	/**
	 * 分页数据未取完时，用隐藏item补齐最后一行，再追加一行null item
	 */
	private void setHideAndNullView(){
		// Filler is added only when the database holds more rows than were loaded, so a fully
		// loaded list ends with no filler.
		if(dataTrueSize< allInviteDataNum){					
			int num;
			if(orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT){
				num = gridViewNum;
			}else{
				num = lineSize;
			}
															
			// Example: in portrait with 7 rows loaded, the remainder is 1, so 2 placeholder items
			// complete the last row of 3, then 3 null entries follow, for 12 entries in all.
			int remainder = dataTrueSize%num;
			if(remainder != 0){
				for(int i=0; i<(num - remainder); i++){	
					Invite data = new Invite();
					// Placeholder items carry these marker values instead of database data and
					// have no id.
					data.setName("hidename");
					data.setProfile_image_url("hideurl");
					invitData.add(data);			
				}
			}
			for(int i=0; i<num; i++){					
				// A full row of null entries is always appended after the padded rows whenever
				// more data remains.
				invitData.add(null);
			}
		}	
	}

	/**
	 * 封装将数据库中数据存储到Invite对象中
	 */
	private void addDataToList(Cursor c){
		Invite data = new Invite();
		// Reads the id, name and profile_image_url columns by name, so the helper's queries must
		// return all three.
		data.setId(c.getLong(c.getColumnIndex("id")));
		data.setName(c.getString(c.getColumnIndex("name")));
		data.setProfile_image_url(c.getString(c.getColumnIndex("profile_image_url")));
		invitData.add(data);
		// Keeps dataTrueSize equal to the number of real rows in invitData; the filler added later
		// does not count.
		dataTrueSize++;
	}
	
	/**
	 * 初始化GridView，设置Adapter，用来显示数据
	 */
	private void initGridView() {
		gridView = (GridView)findViewById(R.id.game_invite_gridview);
		allDataAdapter = new InviteAdapter(this);
		gridView.setAdapter(allDataAdapter);	
		gridViewItemClickListener();
	}	

	/**
	 * GridView item点击事件
	 */
	private void gridViewItemClickListener(){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the real rows are placeholder or null entries and are ignored.
				if(position <= dataTrueSize -1){
					try {
						//获取点击到item的对象数据
						Invite wyxGameInvite = invitData.get(position);
						String uid = String.valueOf(wyxGameInvite.getId());
						//根据点击到的ImageView控件对象，动态变换图片状态
						ImageView pickImage = (ImageView)view.findViewById(R.id.game_invite_gridview_imageview_pick);	
						//已选中则取消选中，否则选中并保存在HashMap中
						if(!useridHashMap.containsKey(uid)){
							pickImage.setVisibility(View.VISIBLE);
							useridHashMap.put(uid, uid);
						}else{
							pickImage.setVisibility(View.INVISIBLE);
							useridHashMap.remove(uid);
						}
												
					} catch (Exception e) {
						e.printStackTrace();
					}		
				}
			}
		});
	}
	
	
	/**
	 * Raises the page count and reloads from the first row with a larger limit, so the first tap
	 * loads 2 * 9 = 18 rows in portrait.
	 */
	public void getLoadMoreData(){
		//获取不同数量的分页数据		
		loadmore_times++;		
		int end = (loadmore_times + 1) * gameInvitepageSize;	
		invitData.clear();
		dataTrueSize = 0;
		getInvitData(end);
		allDataAdapter.notifyDataSetChanged();		//动态刷新GrideView所有Item的状态
	}
	
	/**
	 * 后台请求获取游戏好友数据的Task
	 */

	private class QueryTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			HttpClient httpClient = Wyx.getInstance().getHttpClient();
			TaskResult taskResult = null;
			try {
				// sign
				BasicNameValuePair bAppKey = new BasicNameValuePair("source", Wyx.getInstance().getAppKey());// getAppKey填微游戏appkey
				// The timestamp is in milliseconds and is part of the signed parameters.
				BasicNameValuePair bTime = new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis()));
				BasicNameValuePair bSessionKey = new BasicNameValuePair("session_key", Wyx.getInstance().getSessionKey());
				
				List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
				postParams.add(bAppKey);
				postParams.add(bTime);
				postParams.add(bSessionKey);
				// The signature base is the URL-encoded parameters in the order they were added,
				// followed by the app secret; its SHA-1 digest is lowercased and added last, so it
				// is not part of its own base.
				String signBase = WyxUtil.encodeUrl(postParams) + Wyx.getInstance().getAppScrect();	// app_secret填微游戏相关appsecret
				String newSignStr = new WyxSha1Util().getDigestOfString(signBase.getBytes());
				BasicNameValuePair signBNVP = new BasicNameValuePair("signature", newSignStr.toLowerCase());
				postParams.add(signBNVP);
				
				// Sends the signed parameters as a GET query.
				Response res = httpClient.get("https://api.weibo.com/game/1/user/app_friends.json", HttpClient.createParams(postParams));
					
					// The converter flattens the top-level JSON object into an array of its
					// values, dropping the keys, so {"a":{...},"b":{...}} becomes [{...},{...}]
					// for InviteJson to parse.
					taskResult = res.asTaskResult(InviteJson.class, new JsonConverter() {						
						@Override
						public String convertJson(String jsonString) throws JSONException {
							JSONArray jsonArray = new JSONArray();
							JSONObject jsonObject = JSONObject.parseObject(jsonString);
							
							Iterator<String> iterator = jsonObject.keySet().iterator();
							while(iterator.hasNext()){
								JSONObject jObject = (JSONObject) jsonObject.get(iterator.next());
								jsonArray.add(jObject);
							}
						return jsonArray.toJSONString();										
						}
					});
			} catch (HttpException e) {
				e.printStackTrace();
				taskResult = new TaskResult();
				taskResult.resultCode = TaskResult.FAILED;
			}
			return taskResult;
		}	
	}
	private final TaskListener queryTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
			// The dialog stays up until the handler dismisses it, in case 10 on success or case 0
			// on failure.
			progressDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {	
			if(result.resultCode == TaskResult.OK){
				
				// The parsed list replaces invitData before the database is rewritten from it.
				invitData = ((InviteJson)result.resultObject).getData();
				//将数据插入数据库中
				inviteDbHelper.deleteDBData();							
				inviteDbHelper.insert(invitData);
				// Removing the list from itself empties it, so the first page can be rebuilt from
				// the database.
				invitData.removeAll(invitData);
				// The total is recounted before paging, so the padding check compares against the
				// new row count.
				getInvitationDataCount();
				getInvitData(gameInvitepageSize);			
				// Message 10 makes the handler rebuild the widgets now that the database has rows.
				handler.sendEmptyMessage(10);				
							
			}else{
				String msg;
				// Only this exact error message selects the no-data toast; every other failure
				// shows the general request error.
				if("无响应数据".equals(result.errorMsg)){
					msg = getString(R.string.thi_game_nodata_toast_text);	
				}else{
					msg = getString(R.string.common_request_empty);
				}
				Message msgg = handler.obtainMessage(0, msg);
				handler.sendMessage(msgg);
			}
			
		}

		@Override
		public String getName() {
			return "QueryTask";
		}
	};
	
	private class SendTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			HttpClient httpClient = Wyx.getInstance().getHttpClient();
			TaskResult taskResult = new TaskResult();          
			try {
				// sign
				BasicNameValuePair bAppKey = new BasicNameValuePair("source", Wyx.getInstance().getAppKey());// getAppKey填微游戏appkey
				BasicNameValuePair bTime = new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis()));
				BasicNameValuePair bSessionKey = new BasicNameValuePair("session_key", Wyx.getInstance().getSessionKey());
				// The comma-joined ids come from the TaskParams built by the send button.
				BasicNameValuePair bToUids = new BasicNameValuePair("to_uids", params[0].getString("to_uids"));
				BasicNameValuePair bPlatForm = new BasicNameValuePair("platform", "4");
				
				List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
				postParams.add(bAppKey);
				postParams.add(bTime);
				postParams.add(bSessionKey);
				postParams.add(bToUids);
				postParams.add(bPlatForm);
				// Signed the same way as QueryTask, but the base also covers to_uids and platform.
				String signBase = WyxUtil.encodeUrl(postParams) + Wyx.getInstance().getAppScrect();	// app_secret填微游戏相关appsecret
				String newSignStr = new WyxSha1Util().getDigestOfString(signBase.getBytes());
				BasicNameValuePair signBNVP = new BasicNameValuePair("signature", newSignStr.toLowerCase());
				postParams.add(signBNVP);
				
				Response res = httpClient.post("https://api.weibo.com/game/2/invite/send.json", HttpClient.createParams(postParams));
				String result = res.asString();	
					// A JSON array body counts as success, an object counts as success unless it
					// has an error_code, and any other body is a failure.
					if (result.startsWith("[") && result.endsWith("]")) {
						taskResult.resultCode = TaskResult.OK;
					} else if(result.startsWith("{") && result.endsWith("}")) {
						JSONObject jsonObj = JSONObject.parseObject(result);
						String errorCode = jsonObj.getString("error_code");
						if( errorCode== null){
							taskResult.resultCode = TaskResult.OK;
						}else{
							taskResult.resultCode = TaskResult.FAILED;
						}
					}else{
						taskResult.resultCode = TaskResult.FAILED;						
					}
			} catch (HttpException e) {
				e.printStackTrace();
				taskResult.resultCode = TaskResult.FAILED;
			}
			return taskResult;
		}	
	}
	private final TaskListener sendTaskListener = new TaskAdapter() {
		
		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
			progressDialog.show();			
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			String msg;
			if(result.resultCode == TaskResult.OK){
				msg = getString(R.string.common_send_successed);	
			}else{
				msg = getString(R.string.common_send_fail);
			}
			// Both outcomes reach handler case 0, which dismisses the progress dialog and shows
			// the result toast.
			Message msgg = handler.obtainMessage(0, msg);
			handler.sendMessage(msgg);				
		}

		@Override
		public String getName() {
			return "SendTask";
		}
	};

	private final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			// Rebuilds the search, cancel, clear and send widgets against the updated
			// allInviteDataNum; the grid and its adapter are created only the first time.
			case 10:
				progressDialog.dismiss();
				initEditText();
				initCancleButton();
				initImageView();
				initSendButton();
				if(allDataAdapter==null){
					initGridView();
				}
				allDataAdapter.notifyDataSetChanged();
				break;
			case 0:
				progressDialog.dismiss();				
				showToast((String)msg.obj, Toast.LENGTH_SHORT);				
				break;
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * Time of the last nothing-picked toast, used by the send button to space those toasts 2000 ms
	 * apart.
	 */
	private long toastLastTime = 0;	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}			
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both tasks are passed to GenericTask.cancelTask when the activity is destroyed,
		// including when a task was never started and the field is still null.
		QueryTask.cancelTask(queryTask);
		SendTask.cancelTask(sendTask);
	}
}
