/*
 * Shows a splash screen configured by the activity's manifest meta-data, then finishes and
 * launches the configured main activity with the same intent extras. onCreate reads the keys
 * mainclass, time_elapse, layout and cancelable, matched case-insensitively, and sets init_ok only
 * if reading succeeds. onStart then starts a daemon Timer that polls every 100 ms. Once the delay
 * has passed, or a touch has cleared _active, the task sends message 0 to a handler created on the
 * main thread, which switches activities.
 */
package com.android.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity{

	/**
	 * Delay in milliseconds; meta-data key time_elapse replaces the 1500 default.
	 */
	private long time_elapse = 1500;

	/**
	 * Without a mainclass key, the splash finishes without launching anything.
	 */
	private Class<?> main_activity_class = null;

	private long startTime;
	private Timer timer;
	private boolean _active;
	private boolean cancelable = false;

	/**
	 * Stays false if meta-data reading throws, for example on a missing bundle or an unknown class
	 * name; onStart then starts no timer and the splash stays up.
	 */
	boolean init_ok = false;

	private Handler timerHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
			{
				finish();
				if (main_activity_class != null){
					Intent it = new Intent(SplashActivity.this, main_activity_class);
					// Copies the launching intent's extras so the main activity receives them.
					it.putExtras(SplashActivity.this.getIntent());
					startActivity(it);
				}
			}
			break;
			default:break;
			}
			super.handleMessage(message);
		}
	};

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			ActivityInfo ai = getPackageManager()
					.getActivityInfo(
							getComponentName(),
							PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			Set<String> keys = bundle.keySet();
			Iterator<String> iterator = keys.iterator();
			while( iterator.hasNext() )
			{
				String key = iterator.next();
				if (key.equalsIgnoreCase("mainclass")){
					String classname = bundle.getString(key);
					main_activity_class = Class.forName(classname);
				}
				else if (key.equalsIgnoreCase("time_elapse")){
					time_elapse = bundle.getInt("time_elapse");
				}
				else if (key.equalsIgnoreCase("layout")){
					int layout = bundle.getInt("layout");
					setContentView(layout);
				}
				else if (key.equalsIgnoreCase("cancelable")){
					cancelable = bundle.getBoolean("cancelable");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		init_ok = true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs again after a restart; the non-null timer prevents scheduling a second
		// task.
		if (timer == null && init_ok){
			timer = new Timer(true);

			_active = true;
			startTime = System.currentTimeMillis();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Example: with startTime 1000 and time_elapse 1500, the runs at offsets 0,
					// 100 … 1400 do nothing, and the 16th run at offset 1500 fires.
					if (scheduledExecutionTime() - startTime >= time_elapse || !_active) {
						Message message = new Message();
						message.what = 0;
						SplashActivity.this.timerHandler.sendMessage(message);
						// Cancelling both the timer and the task ensures message 0 is sent only
						// once.
						SplashActivity.this.timer.cancel();
						cancel();
					}
				}
			}, 0, 100);
		}
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		if (cancelable)
			_active = false;
		
		return super.onTouchEvent(event);
	}
}
