/*
 * Holds a shared opaque white color, parsed once when the class loads.
 */
package startwidget.library.settings;

import android.graphics.Color;

public class DefaultColors {
    public static int WHITE = Color.parseColor("#FFFFFF");
}
