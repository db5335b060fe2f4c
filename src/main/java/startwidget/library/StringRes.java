/*
 * Maps three caller-facing names to string ids, one string each.
 */
package startwidget.library;

/**
 * String resources under the names their callers use.
 */
public final class StringRes {
    public static final int pin = R.string.pin;
    public static final int hint_offline = R.string.hint_offline;
    public static final int hint_search = R.string.hint_search;
}
