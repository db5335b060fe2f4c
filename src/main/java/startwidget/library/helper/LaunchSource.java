/*
 * Names the keys of the search screen's tracking bundle and the values of its source and trigger.
 * isTrackable matches a source string against the NotificationAction names, case-sensitively.
 */
package startwidget.library.helper;

/**
 * Where the search screen was opened from and what opened it, as the keys and values of its
 * tracking bundle.
 */
public class LaunchSource {
    public static final String KEY_SOURCE = "source";
    public static final String KEY_TRIGGER = "trigger";
    public static final String KEY_ERROR = "error";
    public static final String KEY_SUGGESTION_TYPE = "suggestion_type";
    public static final String KEY_IS_ENTER = "is_enter";
    public static final String KEY_IS_BANG_QUERY = "is_bang_query";
    public static final String KEY_IS_ZERO_SUGGESTION = "is_zero_suggestion";

    public enum NotificationAction {
        UNKNOWN, WIDGET, NOTIFICATION
    }

    public enum Trigger {
        VOICE, SITE_SEARCH, BAR
    }

    /**
     * True for a known launch source; null, UNKNOWN and any other text are not tracked.
     */
    public static boolean isTrackable(String source) {
        for (NotificationAction action : NotificationAction.values()) {
            // For example, "WIDGET" and "NOTIFICATION" are trackable, while "widget" and "UNKNOWN"
            // are not.
            if (action != NotificationAction.UNKNOWN && action.toString().equals(source)) {
                return true;
            }
        }
        return false;
    }
}
