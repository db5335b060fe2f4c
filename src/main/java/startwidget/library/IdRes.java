/*
 * Maps the names callers use to view ids from the layouts, in two naming styles. Several pairs
 * resolve to one id, so either name finds the same view: WIDGET_BACKGROUND and widget_background,
 * WIDGET_ICON and widget_icon, SUGGESTION_TITLE and suggestion_title. Nothing is computed here:
 * each constant is read once, when the class initializes.
 */
package startwidget.library;

/**
 * View ids under the names their callers use. Where two names mean one view, as search_view and
 * the search screen's searchView, both point at one id.
 */
public final class IdRes {
    public static final int ITEM_IMAGE = R.id.item_image;
    public static final int ITEM_TITLE = R.id.item_title;
    public static final int REMOTE_THUMBNAIL = R.id.remote_thumbnail;
    public static final int REMOTE_TITLE = R.id.remote_title;
    public static final int RICH_DESCRIPTION = R.id.rich_description;
    public static final int RICH_TITLE = R.id.rich_title;
    public static final int ROW_ACTION_BUTTON = R.id.row_action_button;
    public static final int ROW_THUMBNAIL = R.id.row_thumbnail;
    public static final int SUGGESTION_TITLE = R.id.suggestion_title;
    /**
     * Same id as widget_background further down, so the two names can be used interchangeably.
     */
    public static final int WIDGET_BACKGROUND = R.id.widget_background;
    public static final int WIDGET_ICON = R.id.widget_icon;
    public static final int WIDGET_LIST = R.id.widget_list;
    public static final int WIDGET_SEARCH_BUTTON = R.id.widget_search_button;
    public static final int WIDGET_SETTINGS_BUTTON = R.id.widget_settings_button;
    public static final int WIDGET_TITLE = R.id.widget_title;
    public static final int WIDGET_VOICE_BUTTON = R.id.widget_voice_button;
    public static final int content = R.id.content;
    public static final int install_button = R.id.install_button;
    public static final int no_results = R.id.no_results;
    /**
     * SearchBarNotifier fills notification_app_icon, notification_label, notification_mic and
     * notification_shape on the notification bar. It reaches them through R.id directly, not
     * through these names.
     */
    public static final int notification_app_icon = R.id.notification_app_icon;
    public static final int notification_color_layout = R.id.notification_color_layout;
    public static final int notification_color_swatch = R.id.notification_color_swatch;
    public static final int notification_corner_icon = R.id.notification_corner_icon;
    public static final int notification_enable_switch = R.id.notification_enable_switch;
    public static final int notification_icon_four = R.id.notification_icon_four;
    public static final int notification_icon_one = R.id.notification_icon_one;
    public static final int notification_icon_three = R.id.notification_icon_three;
    public static final int notification_icon_two = R.id.notification_icon_two;
    public static final int notification_label = R.id.notification_label;
    public static final int notification_mic = R.id.notification_mic;
    public static final int notification_mic_switch = R.id.notification_mic_switch;
    public static final int notification_radius_seekbar = R.id.notification_radius_seekbar;
    public static final int notification_root = R.id.notification_root;
    public static final int notification_shape = R.id.notification_shape;
    public static final int searchBarBackground = R.id.searchBarBackground;
    public static final int searchIcon = R.id.searchIcon;
    /**
     * The constant is spelled with an underscore, but the layout's id is searchView. Renaming that
     * id in the layout means changing this line, not the constant's name.
     */
    public static final int search_view = R.id.searchView;
    public static final int suggestion_button = R.id.suggestion_button;
    public static final int suggestion_image = R.id.suggestion_image;
    public static final int suggestion_list = R.id.suggestion_list;
    /**
     * Same id as SUGGESTION_TITLE.
     */
    public static final int suggestion_title = R.id.suggestion_title;
    public static final int widgetRoot = R.id.widgetRoot;
    public static final int widget_background = R.id.widget_background;
    public static final int widget_color_layout = R.id.widget_color_layout;
    public static final int widget_color_swatch = R.id.widget_color_swatch;
    public static final int widget_corner_icon = R.id.widget_corner_icon;
    /**
     * Same id as WIDGET_ICON.
     */
    public static final int widget_icon = R.id.widget_icon;
    public static final int widget_label = R.id.widget_label;
    public static final int widget_mic = R.id.widget_mic;
    public static final int widget_mic_switch = R.id.widget_mic_switch;
    public static final int widget_radius_seekbar = R.id.widget_radius_seekbar;
    public static final int widget_transparency_seekbar = R.id.widget_transparency_seekbar;
}
