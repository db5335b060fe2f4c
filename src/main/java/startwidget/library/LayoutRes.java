/*
 * Maps the names callers use to layout ids. The suggestion list's row, title, rich, group and
 * group-item layouts each have their own constant. The widget layouts split into only one single
 * layout and one combined layout.
 */
package startwidget.library;

/**
 * Layout resources under the names their callers use. The four launcher-specific combined
 * widget layouts share one layout.
 */
public final class LayoutRes {
    public static final int fragment_notification_settings = R.layout.fragment_notification_settings;
    public static final int fragment_suggestions = R.layout.fragment_suggestions;
    public static final int fragment_widget_settings = R.layout.fragment_widget_settings;
    public static final int searchWidget = R.layout.search_widget;
    public static final int suggestion_item = R.layout.suggestion_item;

    public static final int ROW = R.layout.suggestion_row;
    public static final int TITLE_SUGGESTION = R.layout.title_suggestion;
    public static final int RICH_SUGGESTION = R.layout.rich_suggestion;
    public static final int GROUP = R.layout.suggestion_group;
    public static final int GROUP_ITEM = R.layout.suggestion_group_item;
    public static final int REMOTE_ITEM = R.layout.widget_list_item;
    public static final int WIDGET_SINGLE = R.layout.widget_single;
    /**
     * All four launcher names resolve to widget_combined, so comparing these ids cannot tell the
     * launchers apart. Giving one launcher its own layout means changing only its line.
     */
    public static final int WIDGET_DEFAULT = R.layout.widget_combined;
    public static final int WIDGET_SAMSUNG = R.layout.widget_combined;
    public static final int WIDGET_PIXEL = R.layout.widget_combined;
    public static final int WIDGET_MICROSOFT = R.layout.widget_combined;
}
