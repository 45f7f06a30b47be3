/*
 * Base activity that prepares common UI helpers in onCreate. It applies an orientation requested
 * through the launching intent, records the display size, creates a reusable progress dialog and
 * toast, and calls an empty database hook that subclasses can override. The display size is kept
 * in static fields, so the most recently created instance sets the values that every other class
 * reads.
 */
package com.telrifen.android.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.Toast;

import com.telrifen.android.sdk.WyxConfig;

public class WyxBaseActivity extends Activity {
    protected final static String Base_TAG = "WyxBaseActivity";
    public static AlertDialog networkUnavailabel;

    /** progressDiaog */
    public ProgressDialog progressDialog;

    protected float density;
    /**
     * Static, so all instances share the values written by the latest activity to run onCreate.
     */
    public static int screenWidth;
    public static int screenHeight;
    protected Toast mToast;
    protected int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setScreenWidthAndHeight();
        initProgressDialog();
        initToast();
        initDatabase();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;

    }

    /**
     * 数据库初始化
     */
    public void initDatabase() {

    }

    protected void setOrientation() {
        try {
            // Expects the extra as a decimal string. A missing or non-numeric extra throws
            // NumberFormatException, which the empty catch swallows, leaving no orientation
            // requested and the field at 0. A value of 1, Configuration.ORIENTATION_PORTRAIT,
            // locks portrait, and any other number, such as 2, locks landscape.
            orientation = Integer.valueOf(getIntent().getStringExtra("orientation"));
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {}
    }

    /**
     * 初始化Toast
     */
    private void initToast() {
        mToast = Toast.makeText(getApplicationContext(), WyxConfig.EMPTY_STRING, Toast.LENGTH_SHORT);
    }

    /**
     * 显示提示
     * 
     * @param message
     * @param duration
     */
    public void showToast(String message, Integer duration) {
        /* 重新设置toast显示的文字 */
        if (mToast == null) {
            initToast();
        }
        // A null duration falls back to LENGTH_SHORT, because the shared toast otherwise keeps
        // whatever duration the previous call set.
        if (duration != null) {
            mToast.setDuration(duration);
        } else {
            mToast.setDuration(Toast.LENGTH_SHORT);
        }

        // The same Toast object is reused, so a new message replaces the text of one already
        // showing instead of queuing another.
        mToast.setText(message);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * 初始化进度框
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(WyxBaseActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
    }

    public void setScreenWidthAndHeight() {
        Display d = getWindowManager().getDefaultDisplay();
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
