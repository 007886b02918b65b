/*
 * Static wrappers that hand a tag and a message, and for debug optionally a throwable, straight to
 * the matching android.util.Log level.
 */
package com.rallania.common.log;

import android.util.Log;

/**
 * Writes the app's log lines through android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Log.d appends the throwable's stack trace to the message.
     */
    public static void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
