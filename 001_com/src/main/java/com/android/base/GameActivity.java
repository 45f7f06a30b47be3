/*
 * Loads the native library "game" once when the class loads, then shows a content view, by default
 * a lazily built GameView. Lifecycle, back-press and focus events are forwarded to an
 * ActivityDelegate, which is created first in onCreate. The GL surface handed to the delegate
 * comes from getGLSurfaceView if a subclass returns one, otherwise from the content view when it
 * is a GLSurfaceView.
 */
package com.android.base;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;

import com.android.base.tools.ActivityDelegate;

/**
 * 游戏主界面Activity
 */
public class GameActivity extends Activity {

	/**
	 * Filled lazily by getClientView; stays null if a subclass overrides getClientView without
	 * using it.
	 */
	protected GameView view = null;

	private ActivityDelegate activityDelegate = null; 

	static
	{
		// Runs before any instance exists, so native code is available by the time onCreate builds
		// the view.
		System.loadLibrary("game");
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later callback uses the delegate without a null check, so it must be set here
		// before anything else runs.
		activityDelegate = new ActivityDelegate(this);
		activityDelegate.onCreate(savedInstanceState);
		View clientview = this.getClientView();
		this.setContentView(clientview);
		// The default returns null, so the GameView content view, itself a GLSurfaceView, is what
		// the delegate receives.
		GLSurfaceView gsv = this.getGLSurfaceView();
		if (gsv != null){
			activityDelegate.setGLSurfaceView(gsv);
		}
		else if (clientview instanceof GLSurfaceView){
			activityDelegate.setGLSurfaceView((GLSurfaceView)clientview);
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back handling rests entirely with the delegate.
		activityDelegate.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityDelegate.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityDelegate.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityDelegate.onResume();
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		activityDelegate.onWindowFocusChanged(hasFocus);
	}
	
	protected View getClientView(){
		if (view == null)
			view = new GameView(this);
		return view;
	}
	
	protected GLSurfaceView getGLSurfaceView(){
		return null;
	}
}
