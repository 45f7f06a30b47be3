/*
 * Shows seven recommended games, one featured entry and six regular ones, each an image with a
 * name, using different layouts for portrait and landscape. onCreate picks the layout and icon
 * sizes from the orientation. initView then collects the seven image views and their name views
 * into parallel lists indexed 0 to 6. loadData fetches the recommendations in a background request
 * and caches the reply, or parses the cached reply when there is no network. loadDataToView places
 * the featured entry at index 0 and records each game's link in the same order, so clicking slot n
 * opens link n in a browser.
 */
package com.telrifen.android.sdk.ui.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telrifen.android.R;
import com.telrifen.android.cache.LazyImageLoader;
import com.telrifen.android.http.HttpClient;
import com.telrifen.android.http.HttpException;
import com.telrifen.android.http.Response;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.ui.WyxBaseActivity;
import com.telrifen.android.sdk.util.WyxUtil;
import com.telrifen.android.task.GenericTask;
import com.telrifen.android.task.TaskAdapter;
import com.telrifen.android.task.TaskListener;
import com.telrifen.android.task.TaskParams;
import com.telrifen.android.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 推荐游戏页面
 */
public class RecommendAct extends WyxBaseActivity implements View.OnClickListener {

    private Button backButton;
    private Button refreshButton;
    TextView custom_head_title_tv;

    ImageView recommand01; // 竖屏
    // 横，竖屏
    RelativeLayout recommand0_layout;
    ImageButton recommand0; // 横屏
    ImageButton recommand1;
    ImageButton recommand2;
    ImageButton recommand3;
    ImageButton recommand4;
    ImageButton recommand5;
    ImageButton recommand6;

    // 横，竖屏
    TextView recommand0_name; // 横屏
    TextView recommand1_name;
    TextView recommand2_name;
    TextView recommand3_name;
    TextView recommand4_name;
    TextView recommand5_name;
    TextView recommand6_name;

    /**
     * Parallel to recommandNameArray and recommandGameUrlArray: index 0 is the featured slot, and
     * 1 to 6 are the regular ones.
     */
    ArrayList<ImageView> recommandArray;
    ArrayList<TextView> recommandNameArray;

    /**
     * Filled only by loadDataToView, so a click resolves to a link only after data has loaded.
     */
    ArrayList<String> recommandGameUrlArray;

    String headImageUrl;

    private GenericTask recommendTask;
    /**
     * Icon edge in pixels for regular slots; scale1 (the landscape featured icon edge) and
     * relativeWidth (the landscape featured panel width) are set only in landscape.
     */
    int scale;
    int scale1;
    int relativeWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // orientation, screenWidth, screenHeight and density come from WyxBaseActivity. The sizes
        // are computed before initView because it reads relativeWidth. In portrait, a
        // 480-pixel-wide screen gives scale 480*12/64 = 90.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 若屏幕为竖屏
            setContentView(R.layout.recommend_portrait);
            scale = screenWidth * 12 / 64;
        } else {
            setContentView(R.layout.recommend_landscape);
            scale = screenHeight * 12 / 64;
            // An 854-pixel-wide screen gives relativeWidth 300; density 1.5 gives scale1
            // 160*(1.0+1.5-1.5) = 160, and density 2.0 gives 240.
            relativeWidth = screenWidth * 300 / 854;
            scale1 = (int) (160.0 * (1.0F + density - 1.5));
        }
        initView();

        loadData(this);
    }

    public void initView() {

        // 横，竖屏
        recommand0_layout = (RelativeLayout) findViewById(R.id.recommand0_layout);

        recommandArray = new ArrayList<ImageView>();
        // Slot 0 is a plain ImageView in portrait and an ImageButton in landscape, and
        // setImageBitmap picks background or image by that type.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            recommand01 = (ImageView) findViewById(R.id.recommand01);
            recommandArray.add(recommand01);
        } else {
            recommand0 = (ImageButton) findViewById(R.id.recommand0);
            recommandArray.add(recommand0);
            // In landscape the featured panel gets the computed width and sits below the top view.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    relativeWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.BELOW, R.id.wyx_invite_topview);
            recommand0_layout.setLayoutParams(p);
        }
        recommand1 = (ImageButton) findViewById(R.id.recommand1);
        recommandArray.add(recommand1);
        recommand2 = (ImageButton) findViewById(R.id.recommand2);
        recommandArray.add(recommand2);
        recommand3 = (ImageButton) findViewById(R.id.recommand3);
        recommandArray.add(recommand3);
        recommand4 = (ImageButton) findViewById(R.id.recommand4);
        recommandArray.add(recommand4);
        recommand5 = (ImageButton) findViewById(R.id.recommand5);
        recommandArray.add(recommand5);
        recommand6 = (ImageButton) findViewById(R.id.recommand6);
        recommandArray.add(recommand6);

        for (int i = 0; i < recommandArray.size(); i++) {
            recommandArray.get(i).setOnClickListener(this);
        }

        recommandNameArray = new ArrayList<TextView>();
        // Portrait has no featured name view, so slot 0 holds null; loadDataToView uses that null
        // to tell portrait from landscape, and the click loop below skips it.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recommand0_name = (TextView) findViewById(R.id.recommand0_name);
            recommandNameArray.add(recommand0_name);
        } else {
            recommandNameArray.add(null);
        }
        recommand1_name = (TextView) findViewById(R.id.recommand1_name);
        recommandNameArray.add(recommand1_name);
        recommand2_name = (TextView) findViewById(R.id.recommand2_name);
        recommandNameArray.add(recommand2_name);
        recommand3_name = (TextView) findViewById(R.id.recommand3_name);
        recommandNameArray.add(recommand3_name);
        recommand4_name = (TextView) findViewById(R.id.recommand4_name);
        recommandNameArray.add(recommand4_name);
        recommand5_name = (TextView) findViewById(R.id.recommand5_name);
        recommandNameArray.add(recommand5_name);
        recommand6_name = (TextView) findViewById(R.id.recommand6_name);
        recommandNameArray.add(recommand6_name);

        for (int i = 0; i < recommandNameArray.size(); i++) {
            if (recommandNameArray.get(i) != null) {
                recommandNameArray.get(i).setOnClickListener(this);
            }
        }

        custom_head_title_tv = (TextView) findViewById(R.id.custom_head_title_tv);
        custom_head_title_tv.setText("推荐游戏");

        backButton = (Button) findViewById(R.id.custom_head_back_btn);
        backButton.setOnClickListener(this);

        refreshButton = (Button) findViewById(R.id.custom_head_refresh_btn);
        // Refresh reruns loadData, which starts nothing while a request is still running.
        refreshButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                loadData(RecommendAct.this);
            }
        });

        recommandGameUrlArray = new ArrayList<String>();

    }

    /**
     * Online, a new task starts unless one is already running, so repeated taps don't stack
     * requests. Offline, the cached reply is parsed; an empty list still reaches loadDataToView
     * after the toast, and any exception, including a missing cache, shows the network toast
     * instead.
     */
    void loadData(Context context) {

        if (WyxUtil.isNetAvailable(context)) {
            if (recommendTask == null
                    || recommendTask.getStatus() != AsyncTask.Status.RUNNING) {
                recommendTask = new RecommendTask();
                recommendTask.setListener(recommendTaskListener);
                recommendTask.execute();
            }
        } else {
            RecommendJson recommendJson;
            try {
                recommendJson = JSON.parseObject(WyxUtil.getRecommandJson(this), RecommendJson.class);
                if (recommendJson.getData().getList().size() == 0) {
                    showToast(getString(R.string.common_network_not_available), Toast.LENGTH_SHORT);
                } 
                loadDataToView(recommendJson);
            } catch (Exception e) {
                showToast(getString(R.string.common_network_not_available), Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * 给View赋值
     * 
     * @param recommendJson
     */
    private void loadDataToView(RecommendJson recommendJson) {
        // Landscape shows the first featured entry's logo, sized to scale1, with its name;
        // portrait shows its full image.
        Recommend big = recommendJson.getData().getBig().get(0);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setImageBitmap(recommand0, big.getLogo(), true, scale1);
            recommand0_name.setText(big.getName());
        } else {
            setImageBitmap(recommand01, big.getImage(), false, scale);
        }

        List<Recommend> list = recommendJson.getData().getList();
        // With the featured entry at index 0, the list lines up with the seven view slots, so the
        // server must send exactly six regular entries. Any other count shows the empty-request
        // toast and leaves the links and the regular slots unchanged.
        list.add(0, big); // 在大图列表插入到列表顶部

        // 校验服务器返回的Json里的list长度
        if (list.size() != recommandArray.size()) {
            showToast(getString(R.string.common_request_empty), Toast.LENGTH_SHORT);
        } else {
            recommandGameUrlArray.clear();
            int tempScale = scale;
            for (int i = 0; i < list.size(); i++) {
                Recommend r = list.get(i);
                String rurl;
                boolean enlarge;
                // The portrait featured slot gets the full image with no resize. Every other slot
                // gets the logo, sized to scale1 for the landscape featured slot and to scale
                // otherwise, and its name is set.
                if (i == 0 && recommandNameArray.get(i) == null) {
                    rurl = r.getImage(); // 竖屏
                    enlarge = false; // 竖屏不需要放大
                } else {
                    enlarge = true;
                    tempScale = scale;
                    if (i == 0) {
                        tempScale = scale1;
                    }
                    rurl = r.getLogo();
                    recommandNameArray.get(i).setText(r.getName());
                }
                setImageBitmap(recommandArray.get(i), rurl, enlarge, tempScale);
                // Links are added in slot order, matching the index that onClick takes from a
                // view's tag.
                recommandGameUrlArray.add(r.getUrl());
            } // for
        }
    }

    /**
     * 设置图片
     * 
     * @param imageView
     * @param url
     * @param enlarge
     * @param scale
     */
    void setImageBitmap(final ImageView imageView, final String url, final boolean enlarge, final int scale) {
        // The loader's current result is shown at once, and the callback shows the downloaded
        // bitmap later. With enlarge set, the callback resizes it to a scale-by-scale square, for
        // example 90 by 90. An ImageButton gets the bitmap as its image, and a plain ImageView
        // gets it as its background.
        Bitmap bitmap = LazyImageLoader.getInstance(this).get(url,
                new LazyImageLoader.ImageLoaderCallback() {
                    public void refresh(String url, Bitmap bitmap) {
                        if (enlarge) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, scale, scale, true);
                        }
                        if (imageView instanceof ImageButton) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setBackgroundDrawable(new BitmapDrawable(
                                    bitmap));
                        }
                    }
                }, enlarge, scale);
        if (bitmap != null) {
            if (imageView instanceof ImageButton) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }

    /**
     * Back closes the screen. For another view, a tag starting with "recommand" maps its last
     * character to a slot, so a tag ending in 3 opens recommandGameUrlArray[3]; only one trailing
     * digit is read. The link opens only when external storage is mounted, and otherwise a toast
     * is shown.
     */
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.custom_head_back_btn) {
            finish();
        } else {
            String tag = v.getTag().toString();
            if (tag.startsWith("recommand")) {
                String extStorageState = Environment.getExternalStorageState();
                if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
                    int index = Integer.valueOf(tag.substring(tag.length() - 1));
                    String url = recommandGameUrlArray.get(index);
                    fireBrowser(url);
                } else {
                    showToast("SD卡不可用", 1000);
                }
            }
        }
    }

    /**
     * Hands the link to whichever app handles ACTION_VIEW for that URI.
     */
    private void fireBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request that is still running when the screen is destroyed.
        if (recommendTask != null
                && recommendTask.getStatus() == AsyncTask.Status.RUNNING) {
            recommendTask.cancel(true);
        }
    }

    private class RecommendTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {

            HttpClient httpClient = Wyx.getInstance().getHttpClient();
            TaskResult taskResult = new TaskResult();
            try {
                BasicNameValuePair sourcePair = new BasicNameValuePair("source", Wyx.getInstance().getAppKey());
                BasicNameValuePair sessionKeyPair = new BasicNameValuePair("session_key", Wyx.getInstance().getSessionKey());
                BasicNameValuePair typePair = new BasicNameValuePair("type", "android");
                
                ArrayList<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
                valuePairs.add(sourcePair);
                valuePairs.add(sessionKeyPair);
                valuePairs.add(typePair);
                
                Response response = httpClient.get("http://game.weibo.com/api/2/mobilegame/recommend", HttpClient.createParams(valuePairs));
                taskResult = response.asTaskResult(RecommendJson.class);
            } catch (HttpException e) {
                e.printStackTrace();
                taskResult.resultCode = TaskResult.FAILED;
            }
            return taskResult;
        }
    }

    /**
     * Shows the progress dialog while the request runs and dismisses it when the request ends,
     * whatever its outcome.
     */
    private final TaskListener recommendTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "recommend";
        }

        @Override
        public void onPreExecute(GenericTask task) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            RecommendJson recommendJson = (RecommendJson) result.resultObject;
            // On success the reply's string form is saved as the cache that loadData parses when
            // offline, and the views are filled; on failure the task's error message is shown.
            if (result.resultCode == TaskResult.OK) {
                WyxUtil.saveRecommandJson(RecommendAct.this, recommendJson.toString());
                loadDataToView(recommendJson);
            } else {
                showToast(result.errorMsg, Toast.LENGTH_SHORT);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

}
