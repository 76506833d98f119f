package com.taltator.addapptr.module;

import android.util.Log;

/**
 * Messages meant for the AddApptr server log. There is no upload; they go to the device log.
 */
public final class ServerLogger {
    private static final String TAG = "AATKitServerLog";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
