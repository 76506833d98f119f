/*
 * Five static GenericPools, one for each temporary type the game uses. Each pool gets an Allocator
 * whose make returns a fresh object of the right size, for GenericPool to call when it needs a new
 * instance.
 */
package com.taltator.crazyeights.game;

/**
 * Shared pools of temporary objects. Acquired objects keep whatever values they last held.
 */
public final class ObjectPool {
	
	public static final GenericPool<float[]> float4 = new GenericPool<float[]>(new Allocator<float[]>() {
		@Override
		public float[] make() {
			return new float[4];
		}
	});
	
	/**
	 * Sixteen floats hold one 4x4 matrix in the layout android.opengl.Matrix uses.
	 */
	public static final GenericPool<float[]> float16 = new GenericPool<float[]>(new Allocator<float[]>() {
		@Override
		public float[] make() {
			return new float[16];
		}
	});
	
	public static final GenericPool<int[]> int4 = new GenericPool<int[]>(new Allocator<int[]>() {
		@Override
		public int[] make() {
			return new int[4];
		}
	});
	
	/**
	 * The pooled vectors compare by identity, as Vec3 defines, so two pooled instances never count
	 * as equal.
	 */
	public static final GenericPool<Vec3> vec3 = new GenericPool<Vec3>(new Allocator<Vec3>() {
		@Override
		public Vec3 make() {
			return new Vec3();
		}
	});
	
	public static final GenericPool<Quaternion> quaternion = new GenericPool<Quaternion>(new Allocator<Quaternion>() {
		@Override
		public Quaternion make() {
			return new Quaternion();
		}
	});
	
	private ObjectPool() {
	}
}
