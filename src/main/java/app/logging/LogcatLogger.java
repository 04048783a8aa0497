/*
 * Logcat delegate for Logger: each message goes to Android's Log at the matching level, under a
 * tag joined from a shared prefix and the caller's sub-tag.
 */
package app.logging;

import android.util.Log;

public class LogcatLogger implements Logger.LogDelegate {
    /**
     * Static, so setTag on the singleton changes the prefix for every later message.
     */
    private static String tag = "NaverLogin|";
    private static final LogcatLogger INSTANCE = new LogcatLogger();

    private LogcatLogger() { }

    public static LogcatLogger getInstance() {
        return INSTANCE;
    }

    @Override
    public void setTag(String tag) {
        LogcatLogger.tag = tag;
    }

    @Override
    public void debug(String subTag, String msg) {
        Log.d(tag + subTag, msg);
    }

    @Override
    public void error(String subTag, String msg) {
        Log.e(tag + subTag, msg);
    }

    @Override
    public void info(String subTag, String msg) {
        Log.i(tag + subTag, msg);
    }
}
