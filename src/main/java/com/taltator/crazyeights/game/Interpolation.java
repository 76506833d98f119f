/*
 * Quadratic Bezier and linear interpolation helpers. Each bezier weights three points by (1-t)²,
 * 2t(1-t) and t²; t = 0.5 gives 0.25, 0.5 and 0.25. The quaternion version blends components and
 * doesn't normalize the result.
 */
package com.taltator.crazyeights.game;

public final class Interpolation {
	private Interpolation() { }
	
	public static void bezier(float t, Vec3 result, Vec3 p0, Vec3 p1, Vec3 p2) {
		float q0, q1, q2;
		q0 = 1.0f - t; q0 *= q0; 
		q1 = 2.0f * t * (1.0f - t);
		q2 = t * t;
		result.x = q0 * p0.x + q1 * p1.x + q2 * p2.x;
		result.y = q0 * p0.y + q1 * p1.y + q2 * p2.y;
		result.z = q0 * p0.z + q1 * p1.z + q2 * p2.z;
	}
	
	public static void bezier(float t, Quaternion result, Quaternion p0, Quaternion p1, Quaternion p2) {
		float q0, q1, q2;
		q0 = 1.0f - t; q0 *= q0; 
		q1 = 2.0f * t * (1.0f - t);
		q2 = t * t;
		result.w = q0 * p0.w + q1 * p1.w + q2 * p2.w;
		result.x = q0 * p0.x + q1 * p1.x + q2 * p2.x;
		result.y = q0 * p0.y + q1 * p1.y + q2 * p2.y;
		result.z = q0 * p0.z + q1 * p1.z + q2 * p2.z;
	}
	
	public static float bezier(float t, float p0, float p1, float p2) {
		float q0, q1, q2;
		q0 = 1.0f - t; q0 *= q0; 
		q1 = 2.0f * t * (1.0f - t);
		q2 = t * t;
		return q0 * p0 + q1 * p1 + q2 * p2;
	}
	
	/**
	 * t outside 0..1 extrapolates; linear(0.25, 2, 10) returns 2 + 8 × 0.25 = 4.
	 */
	public static float linear(float t, float min, float max) {
		return min + (max - min) * t;
	}
}
