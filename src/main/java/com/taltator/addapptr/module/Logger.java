package com.taltator.addapptr.module;

import android.util.Log;

/**
 * Logging of the library. Each message is tagged with the simple name of the class of the given
 * object, or of the class itself when a Class is passed (static callers pass Xyz.class).
 * Messages are written whatever the level; callers check isLoggable first.
 */
public final class Logger {
    /**
     * Tag whose log level decides what is logged, e.g. "adb shell setprop log.tag.AATKit VERBOSE".
     */
    private static final String LEVEL_TAG = "AATKit";

    public static boolean isLoggable(int level) {
        return Log.isLoggable(LEVEL_TAG, level);
    }

    public static void v(Object caller, String message) {
        Log.v(tag(caller), message);
    }

    public static void d(Object caller, String message) {
        Log.d(tag(caller), message);
    }

    public static void i(Object caller, String message) {
        Log.i(tag(caller), message);
    }

    public static void w(Object caller, String message) {
        Log.w(tag(caller), message);
    }

    public static void w(Object caller, String message, Throwable throwable) {
        Log.w(tag(caller), message, throwable);
    }

    public static void e(Object caller, String message) {
        Log.e(tag(caller), message);
    }

    public static void e(Object caller, String message, Throwable throwable) {
        Log.e(tag(caller), message, throwable);
    }

    private static String tag(Object caller) {
        Class<?> callerClass = caller instanceof Class ? (Class<?>) caller : caller.getClass();
        // An anonymous class has no simple name; its enclosing class names the caller.
        while (callerClass.isAnonymousClass()) {
            callerClass = callerClass.getEnclosingClass();
        }
        return callerClass.getSimpleName();
    }
}
