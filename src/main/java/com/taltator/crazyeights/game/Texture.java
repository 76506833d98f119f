package com.taltator.crazyeights.game;

public final class Texture {
	/**
	 * Raw resource name the texture was loaded from.
	 */
	public String drawable;
	public int id;
	public int width;
	public int height;
	public boolean loaded;
}
