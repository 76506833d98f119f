package com.taltator.crazyeights.game;

import android.graphics.Bitmap;

/**
 * Creates and deletes GL textures; called on the GL thread.
 */
public interface TextureCreator {
	int createTexture(Bitmap bitmap);
	void deleteTexture(int texture);
}
