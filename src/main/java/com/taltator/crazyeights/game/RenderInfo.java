package com.taltator.crazyeights.game;

/**
 * Camera and viewport state of the renderer, for projecting between world and window.
 */
public interface RenderInfo {
	float[] getProjectionMatrix();
	float[] getModelViewMatrix();
	Viewport getViewport();
	Frustum getFrustum();
	Vec3 getEyeDirection();
	Vec3 getEyeUp();
	/**
	 * Window depth of a world position, 0 at the near plane and 1 at the far plane.
	 */
	float getDepth(Vec3 worldPos);
}
