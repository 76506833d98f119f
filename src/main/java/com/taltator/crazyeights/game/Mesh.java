/*
 * Range of vertices within the shared buffers plus its texture's drawable name; copy overwrites
 * fields in place, sharing meshData.
 */
package com.taltator.crazyeights.game;

public final class Mesh {
	public int id;
	public int drawArrayIndex;
	public int drawArrayVertexCount;
	public String textureSourceDrawable; 
	public MeshData meshData;
	
	public void copy(Mesh mesh) {
		id = mesh.id;
		drawArrayIndex = mesh.drawArrayIndex;
		drawArrayVertexCount = mesh.drawArrayVertexCount;
		textureSourceDrawable = mesh.textureSourceDrawable;
		meshData = mesh.meshData;
	}
}
