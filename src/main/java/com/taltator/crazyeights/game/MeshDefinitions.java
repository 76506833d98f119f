package com.taltator.crazyeights.game;

/**
 * Shared geometry of the unit rectangle centred on the origin in the z = 0 plane, drawn as two
 * triangles. Texture coordinate indices point into MeshData.textureCoords: 0 = left, 1 = top,
 * 2 = right, 3 = bottom.
 */
public final class MeshDefinitions {
	
	private static final int L = 0;
	private static final int T = 1;
	private static final int R = 2;
	private static final int B = 3;
	
	/**
	 * Counter-clockwise seen from +z.
	 */
	public static final float[] RectFrontVertices = {
		-0.5f, -0.5f, 0f,
		 0.5f, -0.5f, 0f,
		 0.5f,  0.5f, 0f,
		-0.5f, -0.5f, 0f,
		 0.5f,  0.5f, 0f,
		-0.5f,  0.5f, 0f,
	};
	
	public static final int[] RectFrontTexCoordIndices = {
		L, B,
		R, B,
		R, T,
		L, B,
		R, T,
		L, T,
	};
	
	/**
	 * Counter-clockwise seen from -z. The texture is mirrored in x, so it reads correctly from
	 * behind.
	 */
	public static final float[] RectBackVertices = {
		-0.5f, -0.5f, 0f,
		 0.5f,  0.5f, 0f,
		 0.5f, -0.5f, 0f,
		-0.5f, -0.5f, 0f,
		-0.5f,  0.5f, 0f,
		 0.5f,  0.5f, 0f,
	};
	
	public static final int[] RectBackTexCoordIndices = {
		R, B,
		L, T,
		L, B,
		R, B,
		R, T,
		L, T,
	};
	
	public static final Vec3 RectFrontNormal = new Vec3();
	public static final Vec3 RectBackNormal = new Vec3();
	
	static {
		RectFrontNormal.z = 1f;
		RectBackNormal.z = -1f;
	}
	
	private MeshDefinitions() {
	}
}
