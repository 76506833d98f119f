package com.taltator.crazyeights.game;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Android's GLSurfaceView, which keeps the requested EGL context client version readable.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {
	
	/**
	 * 0 until setEGLContextClientVersion is called.
	 */
	private int eglContextClientVersion;
	
	public GLSurfaceView(Context context) {
		super(context);
	}
	
	public GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setEGLContextClientVersion(int version) {
		super.setEGLContextClientVersion(version);
		eglContextClientVersion = version;
	}
	
	public int getEGLContextClientVersion() {
		return eglContextClientVersion;
	}
}
