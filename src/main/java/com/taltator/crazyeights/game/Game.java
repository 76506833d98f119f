package com.taltator.crazyeights.game;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.taltator.crazyeights.game.logic.GameLogic;

/**
 * Runs game logic on its own thread, taking turns with the renderer through the ThreadLocker. Each
 * update follows a finished frame.
 */
public final class Game implements Runnable {
	
	@SuppressWarnings(value = {"all"})
	private static final String TAG = "Game";

	private final Object pauseLock;
	private final GameView view;
	private final ThreadLocker locker;
	private final GameLogic gameLogic;
	
	private Thread gameThread;
	private long lastUpdateTime;
	private boolean running;
	private boolean finished;
	private boolean paused;
	private Context context;
	
	public Game(GameView view, ThreadLocker locker, GameResources resources, Context context) {
		this.context = context;
		this.view = view;
		running = false;
		finished = false;
		paused = false;
		
		pauseLock = new Object();

		this.locker = locker;
		gameLogic = new GameLogic(view, resources);
	}
	
	public void deinit() {
		gameLogic.deinit();
	}
	
	public void start() {
		if (!running) {
			Log.d(TAG, "Starting game.");
			finished = false;
			gameThread = new Thread(this, "Game");
			gameThread.start();
			running = true;
		}
	}
	
	public void stop() {
		if (running) {
			Log.d(TAG, "Stopping game.");
			// Terminating first makes locker waits return, so the thread can reach its loop check
			// and exit.
			locker.terminate();
			
			// A paused thread is woken, and the locker re-enabled, before finish is signalled.
			if (isGamePaused()) {
				resumeGame();
			}
			stopGame();
			
			try {
				Log.d(TAG, "Waiting for game thread to die...");
				gameThread.join();
				Log.d(TAG, "Game thread died!");
			} catch (InterruptedException e) {
				Log.d(TAG, Thread.currentThread().getName() + " interrupted! Interrupting game thread in response.");
				gameThread.interrupt();
			}
			gameThread = null;
			running = false;
			Log.d(TAG, "Cleanup finished.");
		}
	}
	
	@Override
	public void run() {
		
		String pkgName = context.getApplicationContext().getPackageName();

		postWaitForSurface();
		gameLogic.onGameResumed(pkgName);
		
		lastUpdateTime = SystemClock.uptimeMillis();
		
		while (!finished) {
			// Notify renderer it can update scene
			locker.notifyCanDraw();

			// Wait for renderer to finish
			// No need to check if terminated, it will return immediately
			locker.waitUntilDrawFinished();
			
			long now = SystemClock.uptimeMillis();
			long timeDiff = now - lastUpdateTime;
			lastUpdateTime = now;
			
			// Calculate delta time
			float deltaTime = timeDiff / 1e3f;
			// Frames under 16 ms are padded by sleeping, which caps updates near 60 per second,
			// and the delta is fixed. A 10 ms frame sleeps 6 ms and reports 0.016 s. A 40 ms frame
			// reports 0.04 s.
			if (timeDiff < 16L) {
				// Sleep and count the elapsed time as if the whole tick was processed
				SystemClock.sleep(16L - timeDiff);
				// The padding belongs to this tick, so the next tick does not count it again.
				lastUpdateTime = SystemClock.uptimeMillis();
				deltaTime = 0.016f;
			}
			
			// Game update
			gameLogic.update(deltaTime);
			
			// Pause is only checked after an update, so at most one update runs after a pause
			// request.
			synchronized (pauseLock) {
				if (paused) {
					gameLogic.onGamePaused();
					while (paused) {
						try {
							// Wait for signal to unpause
							pauseLock.wait();
						} catch (InterruptedException e) {
							Log.d(TAG, "Interrupted during pause!");
							// An interrupt while paused ends the thread: it leaves both the pause
							// loop and the main loop.
							paused = false;
							finished = true;
						}
					}
					// The surface may not be ready after a pause, so wait again before resuming
					// logic.
					postWaitForSurface();
					gameLogic.onGameResumed(pkgName);
					// The time spent paused is not game time.
					lastUpdateTime = SystemClock.uptimeMillis();
				}
			}
		}
	}
	
	private void postWaitForSurface() {
		if (!view.isSurfaceReady()) {
			gameLogic.onWaitForSurfaceStarted();
			waitForSurface();
			gameLogic.onWaitForSurfaceFinished();
		}
	}
	
	private void waitForSurface() {
		Log.d(TAG, "Waiting for surface...");
		long startTime = SystemClock.elapsedRealtime();
		// stop() ends the wait too: the surface may never come once the activity is going away.
		while (!view.isSurfaceReady() && !finished) {
			// Notify renderer it can update scene
			locker.notifyCanDraw();
			// Wait for renderer to initialize surface and start loading textures
			// It returns at once after terminate(), and the loop then ends on finished
			locker.waitUntilDrawFinished();
		}
		long timeInMs = SystemClock.elapsedRealtime() - startTime;
		Log.d(TAG, "Surface is ready! (" + (timeInMs / 1e3f) + " s)");
	}
	
	private void pauseGame() {
		synchronized (pauseLock) {
			paused = true;
			
			locker.setEnabled(false);
		}
	}
	
	private void resumeGame() {
		synchronized (pauseLock) {
			paused = false;
			
			locker.setEnabled(true);
			// Wake up thread
			pauseLock.notifyAll();
		}
	}
	
	private void stopGame() {
		synchronized (pauseLock) {
			finished = true;
			paused = false;
			
			// Wake up thread, it will terminate next time loop is checked because "finished" is true now
			pauseLock.notifyAll();
		}
	}
	
	private boolean isGamePaused() {
		synchronized (pauseLock) {
			return paused;
		}
	}
	
	/**
	 * Does nothing before start() or after stop().
	 */
	public void onPause() {
		if (running) {
			Log.d(TAG, "Pausing game.");
			pauseGame();
		}
	}
	
	public void onResume() {
		if (running) {
			Log.d(TAG, "Resuming game.");
			resumeGame();
		}
	}
	
	public GameLogic getGameLogic() {
		return gameLogic;
	}
	
}
