/*
 * Wires a GLSurfaceView to a native engine. initView picks the EGL config and installs the view as
 * its own renderer. After that, the GL thread's surface, resize and frame callbacks reach
 * nativeInit, nativeResize and nativeRender as the view forwards them here, and touch events go to
 * nativeTouch.
 */
package com.android.base.tools;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView的代理：设置EGL配置和Renderer，把表面、每帧和触摸事件转给本地引擎。
 */
public class GLSurfaceViewDelegate {

	private GLSurfaceView view;

	public GLSurfaceViewDelegate(GLSurfaceView view) {
		this.view = view;
	}

	// 设置颜色、深度、模板位数，view本身即Renderer
	public void initView(Context context, int red, int green, int blue, int alpha, int depth, int stencil) {
		// GLSurfaceView needs the config chooser set before setRenderer, which starts the GL
		// thread; the cast fails unless the view implements Renderer.
		view.setEGLConfigChooser(red, green, blue, alpha, depth, stencil);
		view.setRenderer((GLSurfaceView.Renderer) view);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
	}

	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	// 移动时发送所有触点，其余只发送当前动作的触点
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index, so a second finger going down reports 5 rather than
		// 261.
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < event.getPointerCount(); i++)
				nativeTouch(action, event.getPointerId(i), event.getX(i), event.getY(i));
		} else {
			int index = event.getActionIndex();
			nativeTouch(action, event.getPointerId(index), event.getX(index), event.getY(index));
		}
		// Returning true claims every touch event for the engine.
		return true;
	}

	private static native void nativeInit();

	private static native void nativeResize(int width, int height);

	private static native void nativeRender();

	private static native void nativeTouch(int action, int pointerId, float x, float y);
}
