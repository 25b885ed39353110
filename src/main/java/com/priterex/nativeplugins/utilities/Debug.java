package com.priterex.nativeplugins.utilities;

import android.util.Log;

/**
 * The plug-ins' log: messages go to logcat under the given tag.
 */
public class Debug {

    /** Logs a debug message when forced, or when debug logging is on for the tag. */
    public static void log(String tag, String message, boolean forceLog) {
        // When forceLog is true, logging does not depend on the tag's log level.
        if (forceLog || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
