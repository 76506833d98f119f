/*
 * Caches textures by drawable name. create loads a raw resource once, decodes it to a Bitmap,
 * hands it to TextureCreator for an id, records the width and height, and recycles the bitmap.
 * delete and deleteAll free the ids through the same TextureCreator, but only for entries marked
 * loaded, then drop them from the map.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class Textures
{
	private static final String TAG = "Textures";

	private HashMap<String, Texture> drawableToTexture;

	public Textures()
	{
		drawableToTexture = new HashMap<String, Texture>();
	}

	public void create(TextureCreator textureCreator, String drawableName, Resources resources, Context context)
	{
		// Creating a name that already exists does nothing, so the first load is kept and is not
		// reloaded.
		if (!drawableToTexture.containsKey(drawableName))
		{
			Log.d(TAG, "creating texture for drawable " + drawableName);

			Texture texture = new Texture();
			texture.drawable = drawableName;
			load(textureCreator, texture, resources, context);

			drawableToTexture.put(drawableName, texture);
		}
	}

	public void delete(TextureCreator textureCreator, String drawable)
	{
		Texture texture = drawableToTexture.get(drawable);
		if (texture != null)
		{
			Log.d(TAG, "deleting texture for drawable " + drawable);

			if (texture.loaded)
			{
				textureCreator.deleteTexture(texture.id);
			}

			drawableToTexture.remove(drawable);
		}
	}

	public void deleteAll(TextureCreator textureCreator)
	{
		for (Texture texture : drawableToTexture.values())
		{
			Log.d(TAG, "deleting texture for drawable " + texture.drawable);

			if (texture.loaded)
			{
				textureCreator.deleteTexture(texture.id);
			}
		}

		// The map is cleared after the loop, not entry by entry during it, because removing while
		// iterating values() would throw ConcurrentModificationException.
		drawableToTexture.clear();
	}

	public Texture get(String drawableName)
	{
		return drawableToTexture.get(drawableName);
	}

	private void load(TextureCreator textureCreator, Texture texture, Resources resources, Context context)
	{
		// The name is resolved as a "raw" resource in the application's own package through
		// context, while the stream is opened through the resources argument.
		InputStream input = resources.openRawResource(context.getResources().getIdentifier(texture.drawable, "raw", context.getPackageName()));

		Bitmap bitmap = BitmapFactory.decodeStream(input);
		try
		{
			input.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "failed to close drawable " + texture.drawable);
		}
		// Width and height are read before recycle, because a recycled bitmap can no longer be
		// used.
		texture.id = textureCreator.createTexture(bitmap);
		texture.width = bitmap.getWidth();
		texture.height = bitmap.getHeight();
		bitmap.recycle();

		// loaded is set only after the id exists, and delete relies on this flag before freeing
		// the id.
		texture.loaded = true;
	}
}
