/*
 * Base activity that defers showing the layout until the menu bar is set up. The setContentView
 * overrides only store the view and create a fresh MenuBar without attaching anything. initMenuBar
 * later attaches either the bare view or, for games, the view wrapped in the menu bar's root
 * layout. Callers must therefore call setContentView before initMenuBar and before any menu bar
 * method, because menuBar is null until then.
 */
package com.telrifen.android.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.weibo.net.WeiboDialogListener;
import com.telrifen.android.sdk.ui.menu.MenuBar;

public class WyxActivity extends Activity implements MenuBarController {

    public static String tag;
    
    MenuBar menuBar;

    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {

        // Replaces any earlier MenuBar. The layout is inflated through its inflater without a
        // parent, so nothing appears until initMenuBar.
        menuBar = new MenuBar(getApplicationContext());

        view = menuBar.getInflater().inflate(layoutResID, null, false);
    }

    public MenuBar getMenuBar() {
        return this.menuBar;
    }

    @Override
    public void setContentView(View view) {
        this.view = view;
        menuBar = new MenuBar(getApplicationContext());
    }

    public void initMenuBar(Context context, WeiboDialogListener mDialogListener, boolean isGame) {
        initMenuBar(context, mDialogListener, isGame, Gravity.TOP);
    }

    public void initMenuBar(Context context, WeiboDialogListener mDialogListener, boolean isGame, int gravity) {

        // Defaults to the stored view as is. For games, the view is first nested in the menu bar
        // root, the default menu is placed by gravity, and the root is shown instead.
        View tempview = view;
        // The context argument is cast to Activity, so it must be one.
        menuBar.setActivity((Activity) context);
        menuBar.setAuthDialogListener(mDialogListener);
        if (isGame) {
            menuBar.getRootview().addView(view);
            menuBar.initDefaultMenu(gravity);
            tempview = menuBar.getRootview();
        }
        super.setContentView(tempview);
    }

    @Override
    public void setWyxToolbarVisibility(int visibility) {
        menuBar.setWyxToolbarVisibility(visibility);
    }

    public void hideMenuBar() {
        menuBar.hideMenuBar();
    }

    public void showMenuBar() {
        menuBar.showMenuBar();
    }

}
