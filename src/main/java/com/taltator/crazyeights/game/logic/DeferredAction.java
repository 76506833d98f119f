/*
 * Base for one-shot delayed work: update counts the delay down each frame, then calls onAction
 * once and asks the logic to remove the object.
 */
package com.taltator.crazyeights.game.logic;

public abstract class DeferredAction extends GameObject {
	private float timeRemaining;

	public DeferredAction(float delay) {
		this.timeRemaining = delay;
	}
	
	public DeferredAction(float delay, boolean isPersistent) {
		super(isPersistent);
		this.timeRemaining = delay;
	}

	@Override
	public final void update(float deltaTime) {
		if (timeRemaining <= 0) {
			onAction();
			gameContext.logic.requestRemoval(this);
		}else {
			timeRemaining -= deltaTime;
		}
	}

	public abstract void onAction();
}
