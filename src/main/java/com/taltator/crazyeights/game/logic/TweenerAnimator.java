package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.game.RenderableTransformationTweener;

/**
 * Drives a tweener from 0 to 1 over the duration, then calls the finish callback once. It counts
 * as finished until start is called, and a duration of 0 finishes on the next update.
 */
public final class TweenerAnimator extends GameObject {
	private final RenderableTransformationTweener tweener;
	private Runnable onAnimationFinished;
	private float duration;
	private float elapsed;
	private boolean finished;

	public TweenerAnimator(RenderableTransformationTweener tweener) {
		this.tweener = tweener;
		this.finished = true;
	}

	public void setOnAnimationFinished(Runnable runnable) {
		onAnimationFinished = runnable;
	}

	/**
	 * In seconds, already scaled by the game speed.
	 */
	public void setDuration(float duration) {
		this.duration = duration;
	}

	/**
	 * Restarting a running animation starts it over from the beginning.
	 */
	public void start() {
		elapsed = 0f;
		finished = false;
	}

	public boolean hasFinished() {
		return finished;
	}

	@Override
	public void update(float deltaTime) {
		if (finished) {
			return;
		}
		elapsed += deltaTime;
		float t = duration <= 0f ? 1f : Math.min(1f, elapsed / duration);
		tweener.updateTransformation(t);
		if (t >= 1f) {
			finished = true;
			if (onAnimationFinished != null) {
				onAnimationFinished.run();
			}
		}
	}
}
