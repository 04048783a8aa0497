package app.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.squareup.picasso.Picasso;

/**
 * The app's logger over android.util.Log, with the build flags its callers read.
 * Crashlytics is not part of this build: the Crashlytics calls are written to the log.
 */
public class Logger {

    public static final String TAG = "SomeDay";

    /** The Google Play build (false: the ONE store build). */
    public static boolean verbose = true;
    /** Debug build: debug logs, the development servers and checks. */
    public static boolean debugEnabled = false;
    public static boolean crashlyticsEnabled = false;

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logDebug(String message) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void logDebugDefault(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logErrorTagged(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logDebugTagged(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logCrashlytics(String message) {
        Log.w(TAG + "-crashlytics", String.valueOf(message));
    }

    public static void logCrashlyticsKey(String key, String value) {
        Log.w(TAG + "-crashlytics", key + " = " + value);
    }

    /** Logs the intent's action, data and every extra. */
    public static void logIntent(String tag, Intent intent) {
        if (intent == null) {
            Log.d(tag, "intent null");
            return;
        }
        Log.d(tag, "action : " + intent.getAction() + ", data : " + intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Log.d(tag, key + " : " + extras.get(key));
            }
        }
    }

    /** Picasso's cache indicators and logging follow the debug flag. */
    public static void configurePicasso(Picasso picasso) {
        picasso.setIndicatorsEnabled(debugEnabled);
        picasso.setLoggingEnabled(debugEnabled);
    }
}
