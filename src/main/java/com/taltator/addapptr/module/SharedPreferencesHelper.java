/*
 * Stores and reads string values in one private preferences file of the app, reached through an
 * Application held by a weak reference. init must be called before read, write or remove, because
 * each of them dereferences the stored reference directly.
 */
package com.taltator.addapptr.module;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

public final class SharedPreferencesHelper {
    private static final String SHARED_PREFERENCES_NAME = "com.taltator.addapptr";
    /**
     * Weak so this helper does not keep the Application reachable on its own; each call fetches
     * the preferences file again through it.
     */
    private static WeakReference<Application> application;

    public static void init(Application application) {
        SharedPreferencesHelper.application = new WeakReference<>(application);
    }

    public static String read(String key, String defaultValue) {
        return application.get().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void write(String key, String value) {
        SharedPreferences.Editor editor = application.get().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply commits to memory at once and writes to disk in the background, so the call
        // returns without waiting for storage.
        editor.apply();
    }

    public static void remove(String key) {
        SharedPreferences prefs = application.get().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // An absent key needs no edit, so no editor is opened or applied.
        if (!prefs.contains(key)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }
}
