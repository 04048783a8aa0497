/*
 * Maps raw event strings to enum constants through a singleton companion.
 */
package app.events;

public enum AppEventType {
    MOBILE_APP_INSTALL,
    CUSTOM,
    OTHER;

    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final AppEventType fromRawValue(String rawValue) {
            // "CUSTOM_APP_EVENTS" maps to CUSTOM; null or any other string falls through to OTHER.
            return "MOBILE_APP_INSTALL".equals(rawValue) ? AppEventType.MOBILE_APP_INSTALL : "CUSTOM_APP_EVENTS".equals(rawValue) ? AppEventType.CUSTOM : AppEventType.OTHER;
        }
    }

}
