package com.taltator.crazyeights.game;

import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Collection;

/**
 * Holds references to buffers capable of holding both vertex and texture coordinate data
 */
public final class Buffers {

	public FloatBuffer vertexBuffer;
	public FloatBuffer textureCoordBuffer;
	
	/**
	 * Packs every mesh into one vertex buffer (3 floats per vertex) and one texture buffer (2
	 * floats per vertex). Each mesh learns its start vertex and vertex count for drawing.
	 */
	public Buffers(Collection<Mesh> meshes) {
		
		Log.d("Buffers", "Creating native buffers...");
		
		int vertexCount = 0;
		for (Mesh mesh: meshes) { 
			vertexCount += mesh.meshData.getVertexCount();
		} 

		float[] vertices = new float[vertexCount * 3];
		float[] textureCoords = new float[vertexCount * 2];
		
		int offsetInVertices = 0;
		int offsetInTextureCoords = 0;
		
		// Pack each mesh's data into the shared arrays
		for (Mesh mesh: meshes) {
			final MeshData meshData = mesh.meshData;
			
			// This is a vertex index, not a float offset. After meshes of 4 and 6 vertices, the
			// third mesh starts at index 10, which is float 30.
			mesh.drawArrayIndex = offsetInVertices / 3;
			mesh.drawArrayVertexCount = meshData.getVertexCount();
			
			// copy vertices
			for (int i = 0; i < mesh.drawArrayVertexCount * 3; i++) {
				vertices[offsetInVertices] = meshData.getVertexComponent(i);
				offsetInVertices++;
			}
			
			// copy texture coordinates
			for (int i = 0; i < mesh.drawArrayVertexCount * 2; i++) {
				textureCoords[offsetInTextureCoords] = meshData.getTextureCoordComponent(i);
				offsetInTextureCoords++;
			}
		}

		vertexBuffer = Utils.makeBuffer(vertices);
		textureCoordBuffer = Utils.makeBuffer(textureCoords);
	}
	
}
