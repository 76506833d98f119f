package com.taltator.crazyeights;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import com.taltator.crazyeights.game.GameView;
import com.taltator.crazyeights.game.logic.GameLogic;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's GL thread under Robolectric, where no GPU exists: the surface is created and
 * sized, then frames are drawn in turn with the game thread until the activity is gone. It also
 * hosts the game screen as Android would start it.
 */
public final class FakeGL extends Thread {

	private final GLSurfaceView.Renderer renderer;
	private final int width;
	private final int height;
	private volatile boolean stopped;

	public final ActivityController<CrazyEightsActivity> controller;
	public final CrazyEightsActivity activity;
	public final GameLogic gameLogic;

	private FakeGL(ActivityController<CrazyEightsActivity> controller) throws Exception {
		super("FakeGL");
		this.controller = controller;
		activity = controller.get();
		GameView view = (GameView) activity.findViewById(R.id.gameView);
		renderer = (GLSurfaceView.Renderer) view.getRenderInfo();
		width = activity.getResources().getDisplayMetrics().widthPixels;
		height = activity.getResources().getDisplayMetrics().heightPixels;
		Field field = CrazyEightsActivity.class.getDeclaredField("gameLogic");
		field.setAccessible(true);
		gameLogic = (GameLogic) field.get(activity);
	}

	/** Starts the game screen (create, start, resume) with the GL thread, and idles until the cards are dealt. */
	public static FakeGL startDealtGame() throws Exception {
		ActivityController<CrazyEightsActivity> controller = Robolectric.buildActivity(CrazyEightsActivity.class);
		controller.create();
		FakeGL gl = new FakeGL(controller);
		gl.start();
		controller.start().postCreate(null).resume().visible();
		View splash = gl.activity.findViewById(R.id.splash_frame);
		gl.idleUntil(() -> splash.getVisibility() != View.VISIBLE && gl.gameLogic.getGameState() != null);
		return gl;
	}

	/** Runs the main looper until the condition holds, failing after a minute. */
	public void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pauses and destroys the activity (which stops the game thread), then ends the GL thread. */
	public void finish() throws InterruptedException {
		controller.pause().stop().destroy();
		stopped = true;
		join();
	}

	@Override
	public void run() {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
		while (!stopped) {
			renderer.onDrawFrame(null);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
