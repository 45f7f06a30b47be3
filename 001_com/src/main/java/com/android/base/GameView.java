/*
 * A GLSurfaceView that acts as its own Renderer and forwards the three render callbacks and touch
 * events to a GLSurfaceViewDelegate. The delegate is built in the constructor with this view, then
 * initialised through initView.
 */
package com.android.base;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.view.MotionEvent;

import com.android.base.tools.GLSurfaceViewDelegate;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 继承GLSurfaceView，实现Renderer接口，并将工作转发给GLSurfaceViewDelegate去处理。
 */
public class GameView extends GLSurfaceView implements Renderer{

	/**
	 * Assigned once in the constructor; every callback below dereferences it.
	 */
	GLSurfaceViewDelegate delegate;

	//表面创建时的回调函数，向delegate转发该调用
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		delegate.onSurfaceCreated(gl, config);
	}
	//画面每帧都会调用的回调函数，向delegate转发该调用
	public void onDrawFrame(GL10 gl) {
		delegate.onDrawFrame(gl);
	}

	//表面改变时的回调函数，向delegate转发该调用
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		delegate.onSurfaceChanged(gl, width, height);
	}

	//触摸事件，向delegate转发该调用
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The delegate's answer decides whether the touch counts as consumed.
		return delegate.onTouchEvent(event);
	}

	//构造函数
	public GameView(Context context) {
		super(context);

		//初始化delegate
		delegate = new GLSurfaceViewDelegate(this);
		// Runs after the delegate is assigned, since initView is called on that instance.
		delegate.initView(context, 5, 6, 5, 0, 8, 0);
	}
}
