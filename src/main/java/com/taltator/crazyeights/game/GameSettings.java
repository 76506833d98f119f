/*
 * Reads and writes the app's default SharedPreferences, with every key, and most defaults, named
 * by resource ids rather than literals. Getters return the resource default when the key is
 * missing, and setters write through an editor with apply.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class GameSettings {
	
	private Resources resources;
	private SharedPreferences preferences;
	
	public GameSettings(Context context) {
		resources = context.getResources();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public SharedPreferences getSharedPreferences() {
		return preferences;
	}
	
	public boolean getBoolean(int keyResource, int defaultValueResource) {
		String key = resources.getString(keyResource);
		boolean defaultValue = resources.getBoolean(defaultValueResource);
		return preferences.getBoolean(key, defaultValue);
	}
	
	public void setBoolean(int keyResource, boolean value) {
		String key = resources.getString(keyResource);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		// apply writes asynchronously, so the call returns without waiting for disk.
		editor.apply();
	}
	
	public String getString(int keyResource, int defaultValueResource) {
		String key = resources.getString(keyResource);
		String defaultValue = resources.getString(defaultValueResource);
		return preferences.getString(key, defaultValue);
	}
	
	/**
	 * Unlike the other getters, the default here is the value itself, not a resource id.
	 */
	public long getLong(int keyResource, long defaultValue) {
		String key = resources.getString(keyResource);		
		return preferences.getLong(key, defaultValue);
	}
	
	public void setLong(int keyResource, long value) {
		String key = resources.getString(keyResource);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.apply();
	}
}
