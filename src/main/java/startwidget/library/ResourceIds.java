/*
 * Holds one fixed integer resource id, named for the picker colors.
 */
package startwidget.library;

public final class ResourceIds {
    public static final int picker_colors = 2130903046;
}
