/*
 * Thin static wrappers over android.util.Log: info, warn and error log at their own levels, and
 * logException logs at warning level with the throwable's stack trace. The private constructor
 * keeps the class from being instantiated.
 */
package com.lanrania.sdk.iap;

import android.util.Log;

/** The purchase client's log. */
public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
