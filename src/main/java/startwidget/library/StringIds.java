/*
 * Holds two fixed integer resource ids, named for text on dark and on light backgrounds.
 */
package startwidget.library;

public final class StringIds {
    public static final int text_on_dark = 2131099704;

    public static final int text_on_light = 2131099705;
}
