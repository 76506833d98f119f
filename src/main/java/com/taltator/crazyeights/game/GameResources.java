/*
 * Holds the game's meshes, textures, vertex buffers and sounds, plus flags that tell the renderers
 * when GL-side work is due. loadMeshesFromXml merges meshes by id into meshesById and raises
 * needToLoadTextures when a mesh names a texture not yet created. loadTextures then deletes all
 * textures and creates them again from the meshes' drawables. createBuffers packs every loaded
 * mesh into one Buffers object and raises needToBindBuffers, which the renderers clear when they
 * set their array pointers. Sounds load and unload from the resources_sounds array, and the
 * remaining methods read ids, card mesh names and fixed-point numbers from Android resources.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.logic.CardRank;
import com.taltator.crazyeights.game.logic.CardSuit;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public final class GameResources {

	private static final String TAG = "GameResources";
	
	/**
	 * volatile so a change made on one thread is seen by another without locking.
	 */
	public volatile boolean needToBindBuffers;
	public volatile boolean needToLoadTextures;
	
	private final String applicationPackageName;
	private final Resources resources;	
	
	private Buffers buffers;
	/**
	 * Meshes keyed by id; reloading an id updates the existing Mesh object instead of replacing
	 * it.
	 */
	private HashMap<Integer, Mesh> meshesById;
	
	public final Textures textures;
	public final SoundSystem soundSystem;
	
	public GameResources(String applicationPackageName, Resources resources) {
		this.applicationPackageName = applicationPackageName;
		this.resources = resources;
		meshesById = new HashMap<Integer, Mesh>();
		textures = new Textures();
		soundSystem = new SoundSystem(resources.getInteger(R.integer.sound_pool_max_streams), AudioManager.STREAM_MUSIC, 0, resources);		
	}
	
	public void deinit() {
		soundSystem.deinit();
	}
	
	public void loadTextures(TextureCreator textureCreator, Context context) {
		// Cleared first, so a request raised by loadMeshesFromXml while this runs is not lost.
		needToLoadTextures = false;
		long startTime = SystemClock.uptimeMillis();
		Log.d("Textures", "Loading textures to memory...");
		// All current textures are deleted before one is created for each mesh's drawable.
		textures.deleteAll(textureCreator);		
		for (Mesh mesh : meshesById.values()) {
			textures.create(textureCreator, mesh.textureSourceDrawable, resources, context);
		}
		Log.d("Textures", "Loading finished (" + ((float)(SystemClock.uptimeMillis() - startTime) / 1000.0f) + " seconds).");
	}
	
	public void loadSounds() {
		TypedArray sounds = resources.obtainTypedArray(R.array.resources_sounds);		
		for (int i = 0; i < sounds.length(); i++) {
			// An entry that isn't a resource yields -1 and is only logged; the rest still load.
			int id = sounds.getResourceId(i, -1);
			if (id != -1) {
				soundSystem.load(id);				
			}
			else {
				if (Log.isLoggable(TAG, Log.ERROR)) {
					Log.e(TAG, "Sound resource at index " + i + " is not defined or not a resource.");
				}
			}
		}
		// TypedArray must be recycled once read.
		sounds.recycle();
	}
	
	public void unloadSounds() {
		TypedArray sounds = resources.obtainTypedArray(R.array.resources_sounds);
		for (int i = 0; i < sounds.length(); i++) {
			int id = sounds.getResourceId(i, -1);
			if (id != -1) {
				soundSystem.unload(id);				
			}
			else {
				if (Log.isLoggable(TAG, Log.ERROR)) {
					Log.e(TAG, "Sound resource at index " + i + " is not defined or not a resource.");
				}
			}
		}
		sounds.recycle();
	}
	
	public void createBuffers() {
		// Built from the meshes loaded so far; meshes loaded later are absent until createBuffers
		// runs again.
		buffers = new Buffers(meshesById.values());
		needToBindBuffers = true;
	}
	
	public void releaseBuffers() {
		// Until createBuffers runs again, getBuffers returns null.
		buffers = null;
	}
	
	public Buffers getBuffers() {
		return buffers;
	}
	
	public void loadMeshesFromXml(int resourceId) {
		LinkedList<Mesh> loadedMeshes = new LinkedList<Mesh>();
		Utils.readRectMeshesFromXml(applicationPackageName, resources, loadedMeshes, resourceId);					
		for (Mesh mesh : loadedMeshes) {
			if (!meshesById.containsKey(mesh.id)) {
				meshesById.put(mesh.id, mesh);
			}
			else {
				// Copying into the stored object keeps any existing reference to that Mesh up to
				// date.
				meshesById.get(mesh.id).copy(mesh);
			}
			Texture texture = textures.get(mesh.textureSourceDrawable);
			if (texture == null) {
				needToLoadTextures = true;
			}	
		}
	}
	
	public Mesh getMesh(Integer id) {
		return meshesById.get(id);
	}
	
	public int getMeshIdByName(String name) {
		// Looks up a resource of type "id" by name; Resources.getIdentifier returns 0 when none
		// matches.
		return resources.getIdentifier(name, "id", applicationPackageName);
	}
	
	public String getCardMeshName(CardSuit suit, CardRank rank, int deckId) {
		if (rank == CardRank.JOKER) {
			// Jokers cycle through three meshes by deck: deckId 4 gives 4 % 3 = 1, the second
			// joker; a negative deckId gives a negative remainder and falls to the first joker.
			switch (deckId % 3) {
				default: return "mesh_card_joker_one";
				case 1: return "mesh_card_joker_two";			
				case 2: return "mesh_card_joker_three";
			}
		}
		// Lowercased with Locale.US so the mesh name doesn't depend on the device's locale casing
		// rules.
		return String.format("mesh_card_%s_%s", suit.toString(), rank.toString()).toLowerCase(Locale.US);
	}
	
	public float getFloatFromFixedPoint(int resourceId) {		
		return Utils.fixedPointToFloat(resources.getInteger(resourceId));
	}
	
	public float[] getFloatArrayFromFixedPoint(int resourceId) {
		return Utils.fixedPointArrayToFloatArray(resources.getIntArray(resourceId));
	}
	
	public Resources getResources() {
		return resources;
	}
}
