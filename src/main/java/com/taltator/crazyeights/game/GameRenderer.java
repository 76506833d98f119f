/*
 * Base renderer that runs the per-frame drawing loop on the GL thread and leaves all actual GL
 * calls to subclasses through the abstract gl methods. onSurfaceCreated takes the view's
 * renderables and flags textures and buffers for loading. onSurfaceChanged builds the viewport, a
 * perspective frustum, an orthographic pixel projection, a look-at view matrix and a
 * shadow-flattening matrix. onDrawFrame waits on the shared locker, loads any flagged resources,
 * depth-sorts and draws the renderables, then signals the locker. The class also serves as
 * RenderInfo, exposing its matrices and camera vectors and mapping world points to depth.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.taltator.crazyeights.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GameRenderer implements GLSurfaceView.Renderer, RenderInfo {

	protected static final float SHADOW_OPACITY = 0.33f;
	
	/**
	 * When on, a frames-per-second figure is logged about every interval.
	 */
	private static final boolean DEBUG_MEASURE_FPS = true;
	private static final int DEBUG_FPS_MEASUREMENT_INTERVAL = 3000; // ms
	
	/**
	 * Track which projection state is active, so switching calls happen only when consecutive
	 * renderables differ.
	 */
	private static final int DRAW_MODE_NONE = 0;
	private static final int DRAW_MODE_FLAT = 1;
	private static final int DRAW_MODE_PERSPECTIVE = 2;
	
	@SuppressWarnings(value = {"all"})
	private static final String TAG = "Renderer";
	
	private long debugLastOnDrawTime;
	private float debugFpsTimeAccum;
	private int debugFpsFrames;
	
	protected List<Renderable> renderables;
	private Context context;

	protected final GameView view;
	protected final GameResources gameResources;
	private final ThreadLocker locker;
	protected Vec3 eyePosition;
	private Vec3 eyeDirection;
	private Vec3 eyeUp;
	private final float eyeDistanceModifier;

	protected final Viewport viewport;
	private final Frustum frustum;
	protected float[] projectionOrtho2dMatrix;
	protected float[] projectionMatrix;
	protected float[] viewMatrix;
	protected float[] shadowMatrix;
	private final TextureCreator textureCreator;
	private final Comparator<Renderable> renderableDepthSortComparator;
	
	public GameRenderer(GameView view, ThreadLocker locker, GameResources gameResources, Context context) {
		this.context = context;
		this.view = view;
		this.gameResources = gameResources;
		this.locker = locker;
		eyePosition = new Vec3();
		eyeDirection = new Vec3();
		eyeUp = new Vec3();
		// The resource stores a fixed-point integer, which is converted to a float.
		eyeDistanceModifier = gameResources.getFloatFromFixedPoint(R.integer.scene_eye_distance_modifier_fp);
		viewport = new Viewport();
		frustum = new Frustum();
		
		projectionOrtho2dMatrix = new float[16];
		projectionMatrix = new float[16];
		viewMatrix = new float[16];
		shadowMatrix = new float[16];
		
		textureCreator = new TextureCreator() {
			public int createTexture(Bitmap bitmap) {
				return glMakeTexture(bitmap);
			}
			public void deleteTexture(int texture) {
				glDeleteTexture(texture);
			}
		};
		
		renderableDepthSortComparator = new Comparator<Renderable>() {
			@Override
			public int compare(Renderable lhs, Renderable rhs) {
				return lhs.depthSortInfo.compareTo(rhs.depthSortInfo);
			}
		};
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Set viewport
		viewport.x = 0;
		viewport.y = 0;
		viewport.width = width;
		viewport.height = height;
		glSetViewport();
		
		// Set up frustum and projection matrix
		final float ratio = (float) height / width;
		final float fov = Utils.degreesToRadians(50);
		final float left = -0.5f * fov;
		final float right = 0.5f * fov;
		frustum.left = left;
		frustum.right = right;
		frustum.bottom = left * ratio; 
		frustum.top = right * ratio;
		frustum.near = 1.0f;
		frustum.far = 20;
		
		// Set perspective projection
		Matrix.setIdentityM(projectionMatrix, 0);
		Matrix.frustumM(projectionMatrix, 0, frustum.left, frustum.right, frustum.bottom, frustum.top, frustum.near, frustum.far);
		
		// Set orthographic 2D projection
		Matrix.setIdentityM(projectionOrtho2dMatrix, 0);
		// Maps pixel coordinates with the origin at bottom-left, x from 0 to width and y from 0 to
		// height.
		Matrix.orthoM(projectionOrtho2dMatrix, 0, 0, width, 0, height, 0, 1);
		
		// Set up view matrix
		float[] eyeDirectionArr = gameResources.getFloatArrayFromFixedPoint(R.array.scene_eye_look_direction_fp);
		float[] eyeUpArr = gameResources.getFloatArrayFromFixedPoint(R.array.scene_eye_up_direction_fp);
		eyeDirection.set(eyeDirectionArr, 0);
		eyeDirection.normalize();
		eyeUp.set(eyeUpArr, 0);
		eyeUp.normalize();
		
		// The eye sits opposite the look direction at distance 4 × modifier and looks at the
		// origin; the up vector passed is fixed +Y, while eyeUp is only exposed through getEyeUp.
		eyePosition.set(eyeDirection);
		eyePosition.multiply(-1.0f);
		eyePosition.multiply(eyeDistanceModifier * 4.0f);
		Matrix.setLookAtM(viewMatrix, 0,
				eyePosition.x, eyePosition.y, eyePosition.z,
				0, 0, 0,
				0, 1, 0);
		
		// Set shadow matrix: flatten geometry onto the y = 0 plane
		Matrix.setIdentityM(shadowMatrix, 0);
		// Scaling y by 0 flattens geometry onto the y = 0 plane.
		Matrix.scaleM(shadowMatrix, 0, 1, 0, 1);
		
		glSetMatrices();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Initialize opengl stuff that's persistent 
		glOnSurfaceCreated();
		
		// Make list of renderables
		renderables = view.getRenderables();
		
		// Flag textures and buffers to be loaded
		gameResources.needToLoadTextures = true;
		// Both flags are acted on in the next onDrawFrame through checkResources.
		gameResources.needToBindBuffers = true;
		
		// Debug
		debugLastOnDrawTime = SystemClock.uptimeMillis();
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		
		// Debug
		long timeInMs = SystemClock.uptimeMillis();
		// Measured before the locker wait, so the frame time includes time spent blocked.
		long elapsedMs = timeInMs - debugLastOnDrawTime;
		debugLastOnDrawTime = timeInMs;
		
		// Blocks until the game thread lets the renderer draw.
		locker.waitUntilCanDraw();
		
		checkResources();
		
		// Re-sorted every frame because depths change as the game updates.
		Collections.sort(renderables, renderableDepthSortComparator);
		
		// Starting at NONE forces the first renderable to set its mode.
		int drawMode = DRAW_MODE_NONE;
		
		glClear();
		for (Renderable r: renderables) {
			r.applyTransformation();
			
			if (r.drawFlat) {
				if (drawMode != DRAW_MODE_FLAT) {
					glSetDrawFlat();
					drawMode = DRAW_MODE_FLAT;
				}
				glDrawRenderableFlat(r);
			} else {
				if (drawMode != DRAW_MODE_PERSPECTIVE) {
					glSetDrawPerspective();
					drawMode = DRAW_MODE_PERSPECTIVE;
				}
				if (r.drawShadow) {
					// The shadow is drawn before the object, with the perspective state already
					// set.
					glDrawRenderableShadow(r);
				}
				glDrawRenderablePerspective(r);
			}
		}
		
		// Notify game logic draw is finished
		locker.notifyDrawFinished();
		
		// Debug
		if (DEBUG_MEASURE_FPS) {
			debugFpsTimeAccum += elapsedMs; 
			debugFpsFrames++;
			// Example: 180 frames over 3000 ms or more logs 1000 × 180 / 3000 = 60 fps, then both
			// counters reset.
			if (debugFpsTimeAccum > DEBUG_FPS_MEASUREMENT_INTERVAL) {
				Log.d(TAG, "fps: " + (1000f * debugFpsFrames / debugFpsTimeAccum));
				debugFpsTimeAccum = 0;
				debugFpsFrames = 0;
			}
		}
	}
	
	private void checkResources() {
		// Load textures and bind buffers when flagged
		if (gameResources.needToLoadTextures) {
			gameResources.loadTextures(textureCreator, context);
		}

		if (gameResources.needToBindBuffers) {
			glBindBuffers();
		}
	}
	
	public boolean areResourcesLoaded() {
		return !gameResources.needToBindBuffers && !gameResources.needToLoadTextures;
	}
	
	// RenderInfo implementation ------------------------------------------
	
	@Override
	public float[] getProjectionMatrix() {
		// The getters return the live arrays and vectors, so a caller that writes to them changes
		// what is rendered.
		return projectionMatrix;
	}

	@Override
	public float[] getModelViewMatrix() {
		return viewMatrix;
	}

	@Override
	public Viewport getViewport() {
		return viewport;
	}

	@Override
	public Frustum getFrustum() {
		return frustum;
	}

	@Override
	public Vec3 getEyeDirection() {
		return eyeDirection;
	}

	@Override
	public Vec3 getEyeUp() {
		return eyeUp;
	}

	@Override
	public float getDepth(Vec3 pos) {
		// Scratch arrays come from a pool and are all released before returning.
		final float[] vec4 = ObjectPool.float4.acquire();
		final float[] vec4Result = ObjectPool.float4.acquire();
		final float[] tempMatrix = ObjectPool.float16.acquire();
		
		vec4[0] = pos.x;
		vec4[1] = pos.y;
		vec4[2] = pos.z;
		vec4[3] = 1.0f;
		
		// Projection × view only; no model transform is applied to pos.
		Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		Matrix.multiplyMV(vec4Result, 0, tempMatrix, 0, vec4, 0);
		// The perspective divide gives normalized depth in -1..1; the return maps it to 0..1, so
		// -1 (near) gives 0, 0 gives 0.5 and 1 (far) gives 1.
		final float depth = vec4Result[2] / vec4Result[3];
		
		ObjectPool.float4.release(vec4);
		ObjectPool.float4.release(vec4Result);
		ObjectPool.float16.release(tempMatrix);
		
		return (depth + 1) * 0.5f;
	}
	
	// Protected abstract methods for opengl renderer -------------------------
	protected abstract int glMakeTexture(Bitmap bitmap);
	protected abstract void glBindBuffers();
	protected abstract void glDeleteTexture(int textureId);
	protected abstract void glOnSurfaceCreated();
	protected abstract void glSetViewport();
	protected abstract void glSetMatrices();
	protected abstract void glSetDrawFlat();
	protected abstract void glDrawRenderableFlat(Renderable renderable);
	protected abstract void glDrawRenderableShadow(Renderable renderable);
	protected abstract void glClear();
	protected abstract void glSetDrawPerspective();
	protected abstract void glDrawRenderablePerspective(Renderable renderable);
	
}
