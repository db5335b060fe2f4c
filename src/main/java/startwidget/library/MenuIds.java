/*
 * Holds fixed integer menu ids; the search activity inflates MAIN as its options menu.
 */
package startwidget.library;

public final class MenuIds {
    public static final int MAIN = 2131558400;

    public static final int SECONDARY = 2131558402;
}
