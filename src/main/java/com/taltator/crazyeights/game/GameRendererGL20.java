/*
 * Draws the game's textured meshes through an OpenGL ES 2.0 shader program by implementing
 * GameRenderer's GL hooks. glOnSurfaceCreated compiles vertex and fragment shader text from raw
 * resources, links it into one program, looks up uniform and attribute locations and makes the
 * program current. Every later call writes to those locations, so this setup must run before
 * glBindBuffers and drawing. glSetMatrices premultiplies projection and view, and perspective mode
 * uploads that product while flat mode uploads the ortho matrix with an identity model matrix.
 * Each draw sets the model matrix and the uShadow pair, then drawMesh binds the mesh's texture on
 * unit 0 when it changed and draws its buffer slice.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.taltator.crazyeights.R;

public final class GameRendererGL20 extends GameRenderer {
	
	private int program;
	/**
	 * Shader locations filled in glOnSurfaceCreated; glGetUniformLocation and glGetAttribLocation
	 * give -1 for names the program doesn't expose.
	 */
	private int uniformViewProjMatrix;
	private int uniformModelMatrix;
	private int uniformTexture;
	private int uniformShadow;
	private int attributePosition;
	private int attributeTexCoord;
	/**
	 * Projection times view, recomputed by glSetMatrices so the vertex shader receives a single
	 * matrix for perspective drawing.
	 */
	private float[] viewProjectionMatrix = new float[16];
	
	private Texture texture;
	/**
	 * Id of the texture last bound on unit 0; -1 forces drawMesh to rebind.
	 */
	private int activeTextureId;
	
	public GameRendererGL20(GameView view, ThreadLocker threadLocker, GameResources gameResources, Context context) {
		super(view, threadLocker, gameResources, context);
	}
	
	@Override
	protected int glMakeTexture(Bitmap bitmap) {
		int[] textureIds = new int[1];
		GLES20.glGenTextures(1, textureIds, 0);
		// Unit 0 is the only unit used; drawMesh points uTexture at it.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
		activeTextureId = -1;
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// ES 2.0 builds the mipmap chain from the level 0 just uploaded, which the
		// GL_LINEAR_MIPMAP_LINEAR filter needs.
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		return textureIds[0];
	}
	
	@Override
	protected void glDeleteTexture(int textureId) {
		GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
	}
	
	/**
	 * Returns the shader handle without reading compile status; a failed compile shows up as the
	 * link failure logged in glOnSurfaceCreated.
	 */
	private int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	protected void glSetViewport() {
		GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
	}

	@Override
	protected void glSetMatrices() {
		// multiplyMM computes projection × view, so vertices go through the view matrix first and
		// then the projection.
		android.opengl.Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
	}

	@Override
	protected void glOnSurfaceCreated() {
		GLES20.glDisable(GLES20.GL_DITHER);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_TEXTURE_2D);
		GLES20.glEnable(GLES20.GL_BLEND);		
		
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClearDepthf(1.0f);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST);
		
		// A new surface starts without the cached binding, so the next drawMesh must bind.
		activeTextureId = -1;
		
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, Utils.readTextFileResource(view.getResources(), R.raw.vertex));
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, Utils.readTextFileResource(view.getResources(), R.raw.fragment));
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		final int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		// On link failure the program's info log is written to the log and setup continues.
		if( linkStatus[0] != GLES20.GL_TRUE ) {
			Log.e("GameRenderer", "GLSL link program failed.");
            String programLog = GLES20.glGetProgramInfoLog(program);
            if(programLog != null && programLog.length() > 0) {
            	Log.e("GameRenderer", programLog);
            }
		}
		uniformViewProjMatrix = GLES20.glGetUniformLocation(program, "uViewProjMatrix");
		uniformModelMatrix = GLES20.glGetUniformLocation(program, "uModelMatrix");
		uniformTexture = GLES20.glGetUniformLocation(program, "uTexture"); 
		uniformShadow = GLES20.glGetUniformLocation(program, "uShadow");
		attributePosition = GLES20.glGetAttribLocation(program, "aPosition");
		attributeTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		// The program stays current for every later uniform write and draw call in this class.
		GLES20.glUseProgram(program);
	}
		
	@Override
	protected void glBindBuffers() {
		Buffers buffers = gameResources.getBuffers();
		gameResources.needToBindBuffers = false;
		// Positions are three floats and texture coordinates two floats per vertex, tightly packed
		// (stride 0), read from the client-side Buffers.
		GLES20.glVertexAttribPointer(attributePosition, 3, GLES20.GL_FLOAT, false, 0, buffers.vertexBuffer);
		GLES20.glEnableVertexAttribArray(attributePosition);
		GLES20.glVertexAttribPointer(attributeTexCoord, 2, GLES20.GL_FLOAT, false, 0, buffers.textureCoordBuffer);
		GLES20.glEnableVertexAttribArray(attributeTexCoord);
	}
	
	@Override
	protected void glClear() {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	protected void glSetDrawFlat() {
		// Pooled scratch matrix, released at the end, set to identity so flat vertices reach the
		// ortho matrix unchanged.
		float[] matrix = ObjectPool.float16.acquire();		
		android.opengl.Matrix.setIdentityM(matrix, 0);
		GLES20.glUniformMatrix4fv(uniformModelMatrix, 1, false, matrix, 0);		
		GLES20.glUniformMatrix4fv(uniformViewProjMatrix, 1, false, projectionOrtho2dMatrix, 0);
		// Each draw path writes uShadow before drawing: (1, 1) for normal draws, (0,
		// SHADOW_OPACITY) for shadows.
		GLES20.glUniform2f(uniformShadow, 1.0f, 1.0f);
		ObjectPool.float16.release(matrix);
	}

	@Override
	protected void glSetDrawPerspective() {
		// Only view-projection changes here; the model matrix is set per renderable in
		// glDrawRenderablePerspective.
		GLES20.glUniformMatrix4fv(uniformViewProjMatrix, 1, false, viewProjectionMatrix, 0);		
	}
	
	@Override
	protected void glDrawRenderableFlat(Renderable renderable) {
		// Relies on the identity model matrix and uShadow written by glSetDrawFlat; a perspective
		// or shadow draw in between would leave its own model matrix in place.
		drawMesh(renderable.mesh);
	}
	
	@Override
	protected void glDrawRenderablePerspective(Renderable renderable) {
		// Pooled vector instead of a field; it is released before returning.
		Vec3 tempDirection = ObjectPool.vec3.acquire();
		tempDirection.set(renderable.position);
		tempDirection.subtract(eyePosition);
		// Negative or zero dot product of eye-to-object direction and front normal selects the
		// front mesh: eye at z=5, object at origin and normal (0,0,1) give -5, so the front mesh
		// is drawn.
		boolean frontView = (tempDirection.dot(renderable.getFrontFaceNormal()) <= 0);
		GLES20.glUniformMatrix4fv(uniformModelMatrix, 1, false, renderable.transformationMatrix, 0);
		GLES20.glUniform2f(uniformShadow, 1.0f, 1.0f);
		Mesh mesh = frontView ? renderable.mesh : renderable.meshBack;		
		// meshBack may be null, so nothing is drawn when the back faces the camera.
		if (mesh != null) {			
			drawMesh(mesh);
		}
		ObjectPool.vec3.release(tempDirection);				
	}
	
	/**
	 * Looks the texture up by the mesh's drawable name, so that texture must already exist.
	 */
	private void drawMesh(Mesh mesh) {
		texture = gameResources.textures.get(mesh.textureSourceDrawable);
		if (activeTextureId != texture.id) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.id);
			// The sampler uniform is pointed at unit 0 together with the bind.
			GLES20.glUniform1i(uniformTexture, 0);
			activeTextureId = texture.id;
		}
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, mesh.drawArrayIndex, mesh.drawArrayVertexCount);		
	}
	
	@Override
	protected void glDrawRenderableShadow(Renderable renderable) {
		float[] matrix = ObjectPool.float16.acquire();
		// shadowMatrix × transformationMatrix places the mesh first and then flattens it, the same
		// order as the ES 1.x renderer's two glMultMatrixf calls.
		android.opengl.Matrix.multiplyMM(matrix, 0, shadowMatrix, 0, renderable.transformationMatrix, 0);
		GLES20.glUniformMatrix4fv(uniformModelMatrix, 1, false, matrix, 0);
		GLES20.glUniform2f(uniformShadow, 0.0f, SHADOW_OPACITY);
		drawMesh(renderable.mesh);
		ObjectPool.float16.release(matrix);
	}

}
