/*
 * GLSurfaceView subclass that hosts the game: createRenderer chooses an OpenGL ES 1.0 or 2.0
 * renderer, and the view holds the shared list of Renderables. isSurfaceReady combines the
 * renderer's resource state with a flag raised while surfaceChanged runs.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.taltator.crazyeights.CrazyEightsApplication;

import java.util.LinkedList;
import java.util.List;

public final class GameView extends GLSurfaceView {
	
	private final static int GL_VERSION_1_0 = 1;
	private final static int GL_VERSION_2_0 = 2;

	private final LinkedList<Renderable> renderables;
	private GameRenderer renderer;
	private volatile boolean mainThreadIsWaitingForRenders;
	
	public CrazyEightsApplication application;
	private Context context;
	
	public GameView(Context context) {
		this(context, null, 0);
		this.context = context;
	}
	
	public GameView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
		this.context = context;
	}
	
	public GameView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet);
		this.context = context;
		renderables = new LinkedList<Renderable>();		
	}
	
	public void createRenderer(ThreadLocker threadLocker, GameResources gameResources) {
		this.setPreserveEGLContextOnPause(true);
		// Unless the view already reports client version 2, the ES 1.0 renderer is used; otherwise
		// version 2 is set before the ES 2.0 renderer is installed.
		if (getEGLContextClientVersion() != GL_VERSION_2_0) {
			setRenderer(renderer = new GameRendererGL10(this, threadLocker, gameResources, context));
			Log.i("GameView", "Using OpenGL ES 1.0 API.");
		}
		else {
			setEGLContextClientVersion(GL_VERSION_2_0);
			setRenderer(renderer = new GameRendererGL20(this, threadLocker, gameResources, context));
			Log.i("GameView", "Using OpenGL ES 2.0 API.");
		}
	}
	
	public boolean isSurfaceReady() {
		// createRenderer must have run first, since renderer is null until then.
		return renderer.areResourcesLoaded() && !mainThreadIsWaitingForRenders;
	}
	
	public List<Renderable> getRenderables() {
		return renderables;
	}
	
	public RenderInfo getRenderInfo() {
		return renderer;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// Raised for the duration of the base surfaceChanged so isSurfaceReady reports false
		// meanwhile; volatile makes the flag visible across threads.
		mainThreadIsWaitingForRenders = true;
		super.surfaceChanged(surfaceHolder, format, width, height);
		mainThreadIsWaitingForRenders = false;
	}
}
