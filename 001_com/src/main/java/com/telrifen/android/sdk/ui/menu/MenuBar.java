/*
 * Builds a floating menu bar: a collapsed icon button that expands into a toolbar row of five
 * dashboard buttons, all hosted in a full-screen FrameLayout returned by getRootview. Callers must
 * construct it, call setActivity, then call initDefaultMenu, because item creation and the click
 * listeners read the activity and the layout-name strings chosen there. Clicks on the icon and
 * back buttons route through showMenu and hideMenu, which swap visibility around slide animations.
 * Item clicks first hide the menu and, when the user is not logged in, start authorization and set
 * the shared static locked flag, which suppresses the item's own action. Code that is not on the
 * UI thread can change visibility by posting messages to menuBarMsgHandler.
 */
package com.telrifen.android.sdk.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.weibo.net.WeiboDialogListener;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.ui.WyxActivity;
import com.telrifen.android.sdk.ui.WyxResource;

public class MenuBar {
	/**
	 * Message code that MenuBarHandler handles by applying arg1 as the visibility of the whole
	 * menu view.
	 */
	public static final int menuVisibility = 320;
	static final String CUSTOMSERVICE = "customservice";
	static final String RANK = "rank";
	static final String INVITATION = "invitation";
	static final String CAPTURE = "capture";
	static final String NOTICE = "notice";
	/**
	 * Message codes for MenuBarHandler that run the animated hideMenu and showMenu.
	 */
	public static final int hideMenu =20;
	public static final int showMenu = 21;
	private LinearLayout toolbar;
	private ImageButton btn_wyxicon;
	private ImageButton btnback;
	private int mAniSlideOutId=0;
	private int mAniSlideInId=0;
	LinearLayout innerLinearLayout;
	/**
	 * Resource names that initDefaultMenu sets for the left or right docked variant; WyxResource
	 * resolves them to ids, and WyxOnClickListener reads two of them when it is constructed.
	 */
	String wyxmenu_str;
	String includemenu_str;
	String btn_wyxicon_str;
	String btn_bar_back_str;
	String linearLayout2;
	String wyx_menu_item_str;
	String menu_item_btn_str;
	String wyx_bar_icon_pressed;
	private  View menu;
	public LinearLayout getInnerLinearLayout() {
		return innerLinearLayout;
	}

	private LayoutInflater inflater = null;
	FrameLayout rootview;

	private ImageButton btn;

	private WeiboDialogListener listener;

	/**
	 * Creates only the empty full-screen root container and the inflater; initDefaultMenu adds the
	 * menu itself later.
	 */
	public MenuBar(Context act) {
		rootview = new FrameLayout(act);
		FrameLayout.LayoutParams layoutparm = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		rootview.setLayoutParams(layoutparm);
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	private Activity activity;
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	/**
	 * 根据停靠位置加载Menu
	 */
	public void initDefaultMenu(int gravity) {  //传过来一个值，left或者right
		final WyxResource R = WyxResource.getInstance(); //获取resource文件的实例
		// Only the exact combinations TOP|RIGHT and BOTTOM|RIGHT select the right-hand variant;
		// any other gravity, including plain RIGHT, falls through to the left-hand resources.
		if (gravity == (Gravity.TOP | Gravity.RIGHT) || gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {//在右
			wyxmenu_str = "wyxmenu_right";
			btn_wyxicon_str = "btn_wyxicon_right";
			includemenu_str = "includemenu_right";
			btn_bar_back_str = "btn_bar_back_right";
			linearLayout2 = "linearLayout2_right";
			wyx_menu_item_str="wyx_menu_item_right";
			menu_item_btn_str = "menu_item_btn_right";
			wyx_bar_icon_pressed = "wyx_bar_icon_pressed_right";
		} else {//在左
			wyxmenu_str = "wyxmenu_left";
			btn_wyxicon_str = "btn_wyxicon_left";
			includemenu_str = "includemenu_left";
			btn_bar_back_str = "btn_bar_back_left";
			linearLayout2 = "linearLayout2_left";
			wyx_menu_item_str="wyx_menu_item_left";
			menu_item_btn_str = "menu_item_btn_left";
			wyx_bar_icon_pressed = "wyx_bar_icon_pressed_left";
		}

		// Inflated without a parent and attached to rootview at the end with gravity-based params;
		// the toolbar starts invisible, so only the icon shows at first.
		menu = inflater.inflate(R.layout.get(wyxmenu_str), null,
				false);//加载menu布局文件
		toolbar = (LinearLayout) menu.findViewById(R.id.get(includemenu_str));
		toolbar.setVisibility(View.INVISIBLE);
		btnback = (ImageButton) toolbar.findViewById(R.id.get(btn_bar_back_str));		
		// The back button and the icon share WyxOnClickListener, which dispatches on the clicked
		// view's id.
		btnback.setOnClickListener(new WyxOnClickListener());
		
		btn_wyxicon = (ImageButton) menu
				.findViewById(R.id.get(btn_wyxicon_str));
		btn_wyxicon.setOnClickListener(new WyxOnClickListener());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, gravity);

		innerLinearLayout = (LinearLayout) toolbar.findViewById(R.id.get(linearLayout2));
		// Items are added in the reverse order of the left variant, and the slide animation ids
		// are chosen to match the docking side.
		if (gravity == (Gravity.TOP | Gravity.RIGHT) || gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
			innerLinearLayout.addView(createMenuItem(R,NOTICE));
			innerLinearLayout.addView(createMenuItem(R,CAPTURE));
			innerLinearLayout.addView(createMenuItem(R,INVITATION));
			innerLinearLayout.addView(createMenuItem(R,RANK));
			innerLinearLayout.addView(createMenuItem(R,CUSTOMSERVICE));
			activity.getApplication().getResources().getDrawable(R.drawable.get(wyx_bar_icon_pressed));
			lp.setMargins(0, 0, 0, 0);
			mAniSlideOutId = R.anim.get("wyx_slide_right_out");
			mAniSlideInId = R.anim.get("wyx_slide_right_in");
		} else {
			innerLinearLayout.addView(createMenuItem(R,CUSTOMSERVICE));
			innerLinearLayout.addView(createMenuItem(R,RANK));
			innerLinearLayout.addView(createMenuItem(R,INVITATION));
			innerLinearLayout.addView(createMenuItem(R,CAPTURE));
			innerLinearLayout.addView(createMenuItem(R,NOTICE));
			mAniSlideOutId = R.anim.get("wyx_slide_left_out");
			mAniSlideInId = R.anim.get("wyx_slide_left_in");
		}
		rootview.addView(menu, lp);
	}
	/**
	 * Inflates one item layout, sizes the button's side margins from the screen width and attaches
	 * a click listener chosen by tag. The tag is also stored on the button and used as its
	 * drawable name. A tag outside the five constants leaves the listener null.
	 */
	private LinearLayout createMenuItem(final WyxResource R,final String tag) {
		LinearLayout item = (LinearLayout) inflater.inflate(R.layout.get(wyx_menu_item_str), null, false);
		btn = (ImageButton) item.findViewById(R.id.get(menu_item_btn_str));
		WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int d;
        Configuration mConfiguration = activity.getResources().getConfiguration(); //获取设置的配置信息  
        int ori = mConfiguration.orientation; //获取屏幕方向  
        // Margins scale with width. In portrait, a 480-pixel screen gives 480*15/480 = 15, and a
        // 720-pixel screen gives 10800/480 = 22 after integer division. In landscape, an 800-pixel
        // screen gives 30.
        if (ori == Configuration.ORIENTATION_PORTRAIT) {  
        	d=(screenWidth)*15/480;
        } else {  
        	d=(screenWidth)*30/800;
        }  
				
		((MarginLayoutParams)btn.getLayoutParams()).leftMargin=d;
		((MarginLayoutParams)btn.getLayoutParams()).rightMargin=d;
		Listener listener = null;
		if(tag.equals(CUSTOMSERVICE)){
			btn.setTag(CUSTOMSERVICE);
			listener = new Listener() {
				@Override
				public void onClick(View v) {
					// super.onClick runs first, so a missing login sets locked before the check
					// below and the launch is skipped while authorization is pending.
					super.onClick(v);
					if(!locked)
					LaunchDashBoardItem.launchCustomService(activity);
				}
			};
		}else if(tag.equals(RANK)){
			btn.setTag(RANK);
			listener = new Listener() {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					if(!locked)
					LaunchDashBoardItem.launchRank(activity);
				}
			};
		}else if(tag.equals(INVITATION)){
			btn.setTag(INVITATION);
			listener = new Listener() {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					if(!locked)
					LaunchDashBoardItem.launchInvitation(activity);
				}
			};
		}else if(tag.equals(CAPTURE)){
			btn.setTag(CAPTURE);
			listener = new Listener() {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					if(!locked)
					LaunchDashBoardItem.launchCapture(activity,menu);
				}
			};
		}else if(tag.equals(NOTICE)){
			btn.setTag(NOTICE);
			listener = new Listener() {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					if(!locked)
					LaunchDashBoardItem.launchRecommend(activity);
				}
			};
		}
		btn.setOnClickListener(listener);
		btn.setImageResource(R.drawable.get(tag));
		return item;
	}
	/**
	 * Base click behaviour for every item: hide the menu, and if the user is not logged in, open
	 * authorization with the listener given to setAuthDialogListener, set locked and record the
	 * button's tag in WyxActivity.tag.
	 */
	class Listener implements OnClickListener{

		@Override
		public void onClick(View v) {
			hideMenu();
			Wyx wyx = Wyx.getInstance();
			if(!wyx.isLogin()){
				wyx.authorize(activity, listener);
				locked = true;
				WyxActivity.tag = (String) v.getTag();
			}
		}
		
	}
	
	/**
	 * Static, so all MenuBar instances share it; this class sets it but never clears it.
	 */
	public static boolean locked = false;
	public void setAuthDialogListener(WeiboDialogListener weiboDialogListener) {
		this.listener = weiboDialogListener;
	}


	private class WyxOnClickListener implements OnClickListener {
		private final WyxResource R = WyxResource.getInstance();
		/**
		 * Resolved when the listener is constructed, which happens inside initDefaultMenu after
		 * the side-specific names are set.
		 */
		private final int mWyxIconId = R.id.get(btn_wyxicon_str);
		private final int mBarBackId = R.id.get(btn_bar_back_str );
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == mWyxIconId) {
				showMenu();
			}else if(i == mBarBackId){
				hideMenu();
			} 
		}
	}
	
	public void hideMenu(){
		// Acts only while the toolbar is shown; it plays the animation stored in mAniSlideInId
		// and, when that ends, hides the toolbar and shows the icon again.
		if (toolbar.isShown()) {
			Animation animation = AnimationUtils.loadAnimation(activity, mAniSlideInId);
			animation.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					toolbar.setVisibility(View.INVISIBLE);
					btn_wyxicon.setVisibility(View.VISIBLE);
					
				}});
			toolbar.startAnimation(animation);
		}
	}

	public void showMenu() {
		// Visibility changes in onAnimationStart, so the toolbar is visible while it animates and
		// the icon is gone; unlike hideMenu, there is no shown check.
		Animation animation = AnimationUtils.loadAnimation(activity, mAniSlideOutId);
		animation.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				btn_wyxicon.setVisibility(View.GONE);
				toolbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}});
		toolbar.startAnimation(animation);
	}

	public FrameLayout getRootview() {
		return rootview;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public View getMenu() {
		return menu;
	}
	public void setRankButtonVisibility(int visibility){
		Message msg = new Message();
		msg.what =6655;
		msg.arg1 = visibility;
		menuBarMsgHandler.sendMessage(msg);	
	}
	public void setWyxToolbarVisibility(int visibility){
		// Posts to the handler instead of touching the view, so the change runs on the thread the
		// handler is bound to.
		Message msg = new Message();
		msg.what =menuVisibility;
		msg.arg1 = visibility;
		menuBarMsgHandler.sendMessage(msg);	
	}

	/**
	 * Created with the no-argument Handler constructor during field initialization, so it is bound
	 * to the Looper of the thread that constructs the MenuBar.
	 */
	public Handler menuBarMsgHandler = new MenuBarHandler();

	class MenuBarHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case menuVisibility:
				getMenu().setVisibility(msg.arg1);
				getMenu().invalidate();
				getMenu().requestLayout();
				break;
			case hideMenu:
				hideMenu();
				break;
			case showMenu:
				showMenu();
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	public void hideMenuBar(){
		// Delays the hide by 1000 ms, while showMenuBar posts showMenu at once.
		menuBarMsgHandler.sendEmptyMessageDelayed(hideMenu, 1000);
	}
	public void showMenuBar(){
		menuBarMsgHandler.sendEmptyMessage(showMenu);
	}

}
