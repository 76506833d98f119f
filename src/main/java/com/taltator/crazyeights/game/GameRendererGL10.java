/*
 * Draws the game's textured meshes through the fixed-function OpenGL ES 1.x pipeline by
 * implementing GameRenderer's GL hooks. glOnSurfaceCreated sets blend, texture and client-array
 * state for the surface, and glBindBuffers points the vertex and texture-coordinate arrays at the
 * shared Buffers. Each draw then picks a mesh and binds its texture only when it differs from the
 * cached activeTextureId. It then issues glDrawArrays over that mesh's slice of the buffers. Flat
 * and perspective modes swap the projection and modelview matrices, and shadows redraw the front
 * mesh through a shadow matrix in translucent black.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLUtils;

public final class GameRendererGL10 extends GameRenderer {
	
	private Texture texture;
	/**
	 * Id of the texture last bound by this renderer, so drawMesh can skip redundant binds; -1
	 * means the binding is unknown and forces the next draw to rebind.
	 */
	private int activeTextureId;
	private Vec3 tempDirection = new Vec3();
	
	public GameRendererGL10(GameView view, ThreadLocker threadLocker, GameResources gameResources, Context context) {
		super(view, threadLocker, gameResources, context);
	}

	@Override
	protected int glMakeTexture(Bitmap bitmap) {
		int[] textureIds = new int[1];
		GLES10.glGenTextures(1, textureIds, 0);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textureIds[0]);
		// Binding the new texture makes the cache stale, so it is reset and the next drawMesh
		// rebinds its own texture.
		activeTextureId = -1;
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR_MIPMAP_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		// Set before texImage2D so that the upload itself builds the mipmap levels that the
		// GL_LINEAR_MIPMAP_LINEAR minification filter samples.
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, 1.0f);
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
		return textureIds[0];
	}
	
	@Override
	protected void glDeleteTexture(int textureId) {
		GLES10.glDeleteTextures(1, new int[] { textureId }, 0);
	}

	@Override
	protected void glSetViewport() {
		GLES10.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
	}

	@Override
	protected void glSetMatrices() {
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadMatrixf(projectionMatrix, 0);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadMatrixf(viewMatrix, 0);
	}

	@Override
	protected void glOnSurfaceCreated() {
		GLES10.glDisable(GLES10.GL_DITHER);
		GLES10.glDisable(GLES10.GL_LIGHTING);
		GLES10.glDisable(GLES10.GL_CULL_FACE);
		// With depth testing and culling off, draw order alone decides which mesh ends up on top,
		// and both faces of a triangle are drawn.
		GLES10.glDisable(GLES10.GL_DEPTH_TEST);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		GLES10.glEnable(GLES10.GL_BLEND);		
		
		// White leaves texture colours unchanged; glDrawRenderableShadow temporarily replaces it
		// and restores this value.
		GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GLES10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES10.glClearDepthf(1.0f);
		GLES10.glShadeModel(GLES10.GL_FLAT);
		GLES10.glDepthFunc(GLES10.GL_LEQUAL);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_FASTEST);
		
		// The arrays are enabled once here; glBindBuffers only supplies the pointers.
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		
		// A new surface starts without the cached binding, so the next drawMesh must bind.
		activeTextureId = -1;
	}
	
	@Override
	protected void glBindBuffers() {
		Buffers buffers = gameResources.getBuffers();
		// Clears the flag that createBuffers raises, marking the current buffers as bound.
		gameResources.needToBindBuffers = false;
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, buffers.vertexBuffer);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, buffers.textureCoordBuffer);
	}

	@Override
	protected void glClear() {
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
	}

	@Override
	protected void glSetDrawFlat() {
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		// Flat drawing uses the orthographic matrix with an identity modelview, so flat mesh
		// vertices are taken directly in that projection's coordinates.
		GLES10.glLoadMatrixf(projectionOrtho2dMatrix, 0);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
	}
	
	@Override
	protected void glSetDrawPerspective() {
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadMatrixf(projectionMatrix, 0);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadMatrixf(viewMatrix, 0);
	}
	
	@Override
	protected void glDrawRenderableFlat(Renderable renderable) {
		drawMesh(renderable.mesh);
	}
	
	@Override
	protected void glDrawRenderablePerspective(Renderable renderable) {
		tempDirection.set(renderable.position);
		tempDirection.subtract(eyePosition);
		// Negative or zero dot product of eye-to-object direction and front normal means the front
		// faces the camera: eye at z=5, object at origin gives direction (0,0,-5), and normal
		// (0,0,1) gives -5, so the front mesh is drawn.
		boolean frontView = (tempDirection.dot(renderable.getFrontFaceNormal()) <= 0);
		// Push and pop keep this renderable's transform from accumulating onto the view matrix
		// used by the next one.
		GLES10.glPushMatrix();
		GLES10.glMultMatrixf(renderable.transformationMatrix, 0);
		Mesh mesh = frontView ? renderable.mesh : renderable.meshBack;
		// meshBack may be null, in which case nothing is drawn when the renderable is seen from
		// behind.
		if (mesh != null) {
			drawMesh(mesh);
		}
		GLES10.glPopMatrix();
	}
	
	/**
	 * Draws drawArrayVertexCount vertices from drawArrayIndex in the bound arrays as triangles; it
	 * expects the mesh's texture to have been created already.
	 */
	private void drawMesh(Mesh mesh) {
		texture = gameResources.textures.get(mesh.textureSourceDrawable);
		if (activeTextureId != texture.id) {
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture.id);
			activeTextureId = texture.id;
		}
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, mesh.drawArrayIndex, mesh.drawArrayVertexCount);		
	}
	
	@Override
	protected void glDrawRenderableShadow(Renderable renderable) {
		GLES10.glPushMatrix();
		GLES10.glColor4f(0, 0, 0, SHADOW_OPACITY);
		GLES10.glMultMatrixf(shadowMatrix, 0);
		// The shadow matrix is applied after the renderable's own transform, so the mesh is placed
		// first and then projected by shadowMatrix.
		GLES10.glMultMatrixf(renderable.transformationMatrix, 0);
		drawMesh(renderable.mesh);
		// Restores white so later draws aren't tinted by the shadow colour.
		GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GLES10.glPopMatrix();
	}

}
