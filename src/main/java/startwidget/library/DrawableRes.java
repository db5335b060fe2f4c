/*
 * Maps the names callers use to drawable ids, so callers need not know the file names behind them.
 * Some names share one drawable: FALLBACK and defaultSearchIcon both resolve to ic_default_search,
 * and SEARCH and ic_search both resolve to ic_search.
 */
package startwidget.library;

/**
 * Drawable resources under the names their callers use.
 */
public final class DrawableRes {
    public static final int button_add = R.drawable.button_add;
    public static final int button_done = R.drawable.button_done;
    public static final int corner_icon = R.drawable.corner_icon;
    public static final int defaultSearchIcon = R.drawable.ic_default_search;
    public static final int ic_dropdown = R.drawable.ic_dropdown;
    public static final int ic_offline = R.drawable.ic_offline;
    public static final int ic_search = R.drawable.ic_search;
    public static final int ic_settings = R.drawable.ic_settings;
    public static final int mic_icon = R.drawable.mic_icon;

    /**
     * FALLBACK points at the same drawable as defaultSearchIcon, but changing one mapping does not
     * change the other.
     */
    public static final int FALLBACK = R.drawable.ic_default_search;
    public static final int FAVORITES = R.drawable.ic_favorites;
    public static final int NAVIGATION = R.drawable.ic_navigation;
    public static final int PLACEHOLDER = R.drawable.ic_placeholder;
    public static final int QUERY = R.drawable.ic_query;
    public static final int REFINED = R.drawable.ic_refined;
    public static final int SEARCH = R.drawable.ic_search;
}
