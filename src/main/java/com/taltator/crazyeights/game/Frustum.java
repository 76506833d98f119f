/*
 * Mutable holder of six frustum bounds, returned by RenderInfo.getFrustum.
 */
package com.taltator.crazyeights.game;

public final class Frustum {
	public float left;
	public float right;
	public float bottom;
	public float top;
	public float near;
	public float far;
}
