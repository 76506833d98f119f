/*
 * Mutable integer rectangle (origin and size), returned by RenderInfo.getViewport.
 */
package com.taltator.crazyeights.game;

public final class Viewport {
	public int x;
	public int y;
	public int width;
	public int height;
}
