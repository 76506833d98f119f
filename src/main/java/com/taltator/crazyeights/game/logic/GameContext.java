package com.taltator.crazyeights.game.logic;

import com.taltator.crazyeights.game.GameResources;
import com.taltator.crazyeights.game.GameSettings;
import com.taltator.crazyeights.game.SoundEffectsSystem;

/**
 * Shared dependencies of every GameObject. GameLogic fills them in its constructor and sets them
 * back to null in deinit.
 */
public final class GameContext {
	public Hud hud;
	public GameLogic logic;
	public Grab grabber;
	public Rules rules;
	public GameSettings settings;
	public GameResources resources;
	public SoundEffectsSystem soundEffectsSystem;
}
