/*
 * Static logging facade: every call is dropped while enabled is false, and otherwise forwarded to
 * a delegate that is fixed to the LogcatLogger singleton. setTag both stores the tag and passes it
 * to the delegate, so the delegate's prefix follows it.
 */
package app.logging;

public abstract class Logger {

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Set once at class initialization; no setter swaps this delegate.
     */
    private static LogDelegate LOGGER = LogcatLogger.getInstance();

    private static boolean enabled = true;
    private static String tag = "";

    public static void debug(String subTag, String msg) {
        if(!enabled) { return; }
        LOGGER.debug(subTag, msg);
    }

    public static void error(String subTag, String msg) {
        if(!enabled) { return; }
        LOGGER.error(subTag, msg);
    }

    public static void info(String subTag, String msg) {
        if(!enabled) { return; }
        LOGGER.info(subTag, msg);
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
        LOGGER.setTag(tag);
    }

    /**
     * Null is ignored; otherwise the exception text and then each stack frame go out as separate
     * error lines under the sub-tag "Exception", and all are skipped while logging is disabled.
     */
    public static void logException(Exception e) {
        if(e == null) { return; }
        error("Exception", e.toString());
        StackTraceElement[] stes = e.getStackTrace();
        for(int i = 0; i < stes.length; i++) {
            error("Exception", stes[i].toString());
        }
    }

    public interface LogDelegate {
        void setTag(String tag);
        void debug(String subTag, String msg);
        void error(String subTag, String msg);
        void info(String subTag, String msg);
    }
}
