package com.taltator.crazyeights.game;

/**
 * Mutable 3D vector. Equality is identity, since pooled instances are told apart by reference.
 */
public final class Vec3 {
	
	public float x;
	public float y;
	public float z;
	
	public void set(Vec3 other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}
	
	/**
	 * Copies three floats starting at offset.
	 */
	public void set(float[] arr, int offset) {
		x = arr[offset];
		y = arr[offset + 1];
		z = arr[offset + 2];
	}
	
	public void add(Vec3 other) {
		x += other.x;
		y += other.y;
		z += other.z;
	}
	
	public void add(float dx, float dy, float dz) {
		x += dx;
		y += dy;
		z += dz;
	}
	
	public void subtract(Vec3 other) {
		x -= other.x;
		y -= other.y;
		z -= other.z;
	}
	
	public void multiply(float factor) {
		x *= factor;
		y *= factor;
		z *= factor;
	}
	
	public float dot(Vec3 other) {
		return x * other.x + y * other.y + z * other.z;
	}
	
	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
	
	/**
	 * A zero vector is left as it is.
	 */
	public void normalize() {
		float len = length();
		if (len > 0f) {
			multiply(1f / len);
		}
	}
	
	/**
	 * Rotates in place by the unit quaternion (w, qx, qy, qz), as Quaternion.getRotationMatrix
	 * does: t = 2 (q x v), v' = v + w t + q x t.
	 */
	public void rotateQuaternion(float w, float qx, float qy, float qz) {
		final float tx = 2f * (qy * z - qz * y);
		final float ty = 2f * (qz * x - qx * z);
		final float tz = 2f * (qx * y - qy * x);
		
		x += w * tx + (qy * tz - qz * ty);
		y += w * ty + (qz * tx - qx * tz);
		z += w * tz + (qx * ty - qy * tx);
	}
}
