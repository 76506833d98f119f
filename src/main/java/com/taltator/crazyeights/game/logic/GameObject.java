/*
 * Base for objects driven by the logic loop; update is an empty hook and every instance shares one
 * static gameContext.
 */
package com.taltator.crazyeights.game.logic;

public abstract class GameObject {
	public static final GameContext gameContext = new GameContext();
	
	public final boolean isPersistent;
	
	public GameObject() {
		isPersistent = false;
	}
	
	public GameObject(boolean isPersistent) {
		this.isPersistent = isPersistent;
	}

	public void update(float deltaSecond) { }
}
