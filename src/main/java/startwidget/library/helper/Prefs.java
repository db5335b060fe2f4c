/*
 * Reads and writes the widget's settings in Android SharedPreferences. Values tied to one widget
 * live in a file named fyi.start.widget.pref followed by the widget id, so widget 7 uses
 * fyi.start.widget.pref7 and deletePrefs can remove all of them at once. App-wide look and
 * notification settings use the default preferences, and the shared suggestion group has a file of
 * its own. Every setter writes with apply(), which updates the in-memory values at once and saves
 * to disk in the background. Suggestion groups are stored as JSON through a Gson that handles only
 * fields marked @Expose, in both directions.
 */
package startwidget.library.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.Arrays;

import startwidget.library.api.Suggestion;
import startwidget.library.api.SuggestionGroup;
import startwidget.library.settings.DefaultColors;

public class Prefs {
    public static void setDefaultSearchUrl(Context context, String url, int widgetId) {
        // Replaces the default template that getDefaultSearchUrl returns for a widget with no
        // stored URL.
        context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).edit().putString("default_search_url", url).apply();
    }

    public static String getDefaultSearchUrl(Context context, int widgetId) {
        // The default contains a literal {{q}} token, which this method returns unchanged.
        return context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).getString("default_search_url", "https://m.portal.example/search?q={{q}}&qsa=sIWwpPM&rtag=fyiwdgt&sig=YOUR_SIGNATURE");
    }

    public static void setDefaultSearchBang(Context context, int widgetId, String bang, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE);

        // The listener is registered before the write, so it is notified of this very change. bang
        // is trimmed first, so a null bang throws NullPointerException.
        prefs.registerOnSharedPreferenceChangeListener(listener);
        prefs.edit().putString("default_search_bang", bang.trim()).apply();
    }

    public static String getDefaultSearchBang(Context context, int widgetId) {
        // This default matches the default returned by getDefaultSuggestionTitle, so an unconfigured
        // widget shows the same text in both places.
        return context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).getString("default_search_bang", "!google.com");
    }

    public static String getDefaultSearchIconUrl(Context context, int widgetId) {
        // Null until an icon URL is stored for this widget.
        return context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).getString("default_search_icon_url", null);
    }

    public static void setDefaultSearchIconUrl(Context context, String iconUrl, int widgetId) {
        context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).edit().putString("default_search_icon_url", iconUrl).apply();
    }

    public static String getDefaultSearchIconPath(Context context, int widgetId) {
        // Null until IconSaveTask records a saved file; loadCachedIcon sets it back to null when
        // the file cannot be decoded.
        return context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).getString("default_search_icon_path", null);
    }

    public static void setDefaultSearchIconPath(Context context, String iconPath, int widgetId) {
        context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).edit().putString("default_search_icon_path", iconPath).apply();
    }

    public static long getDefaultSearchIconUrlTimestamp(Context context, int widgetId) {
        // -1 when no icon was ever saved, which isIconExpired reads as expired; loadCachedIcon
        // stores 0 for the same effect.
        return context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).getLong("default_search_icon_url_timestamp", -1);
    }

    public static void setDefaultSearchIconUrlTimestamp(Context context, long timestamp, int widgetId) {
        // IconSaveTask writes the current time here after each save, together with the new icon
        // path.
        context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).edit().putLong("default_search_icon_url_timestamp", timestamp).apply();
    }

    public static String getDefaultSuggestionTitle(Context context, int widgetId) {
        return context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).getString("default_suggestion_title", "!google.com");
    }

    public static void setDefaultSuggestionTitle(Context context, String title, int widgetId) {
        context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).edit().putString("default_suggestion_title", title).apply();
    }

    public static SuggestionGroup getDefaultSuggestionGroup(Context context, int widgetId) {
        // Null when no group is stored for this widget. Only @Expose fields are read, matching
        // what setDefaultSuggestionGroup writes.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        String rawGroup = context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).getString("default_suggestion_group", null);

        return rawGroup == null ? null : gson.fromJson(rawGroup, SuggestionGroup.class);
    }

    public static void setDefaultSuggestionGroup(Context context, SuggestionGroup group, int widgetId) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        String rawGroup = gson.toJson(group);

        context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).edit().putString("default_suggestion_group", rawGroup).apply();
    }

    public static String getDefaultSuggestionEtag(Context context, int widgetId) {
        // Falls back to a fixed tag when none is stored, so this getter alone cannot tell whether
        // an etag was saved; hasSuggestionEtag reads with a null default for that purpose.
        return context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).getString("default_suggestion_etag", "sIWwpPM");
    }

    public static void setDefaultSuggestionEtag(Context context, String etag, int widgetId) {
        context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).edit().putString("default_suggestion_etag", etag).apply();
    }

    public static boolean hasSuggestionEtag(Context context, int widgetId) {
        // True only when a value was actually stored under the key, unlike
        // getDefaultSuggestionEtag, which never returns null for a missing key.
        return context.getSharedPreferences(("fyi.start.widget.pref" + widgetId), Context.MODE_PRIVATE).getString("default_suggestion_etag", null) != null;
    }

    public static void deletePrefs(Context context, int widgetId) {
        // deleteSharedPreferences exists from API 24 (N); older versions delete the backing XML
        // file directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(("fyi.start.widget.pref" + widgetId));
        } else {
            try {
                // The shared_prefs directory sits in the app data directory, the parent of the
                // cache dir, so widget 7 removes shared_prefs/fyi.start.widget.pref7.xml there.
                // Failures are logged, not thrown.
                new File(context.getCacheDir().getParent() + "/shared_prefs/" + ("fyi.start.widget.pref" + widgetId) + ".xml").delete();
            } catch (Exception e) {
                Log.e("SharedPrefUtils", "Cannot delete files in shared pref directory", e);
            }
        }
    }

    public static int getWidgetTransparency(Context context) {
        // Global, not per widget: every widget reads the same value, 255 when unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_widget_transparency", 255);
    }

    public static void setWidgetTransparency(Context context, int transparency) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_widget_transparency", transparency).apply();
    }

    public static int getWidgetColor(Context context) {
        // Defaults to DefaultColors.WHITE; the notification colour has its own key with the same
        // default.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_widget_color", DefaultColors.WHITE);
    }

    public static void setWidgetColor(Context context, int color) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_widget_color", color).apply();
    }

    public static boolean isWidgetMicEnabled(Context context) {
        // The mic is shown by default, for the widget here and for the notification under its own
        // key.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_widget_mic", true);
    }

    public static void setWidgetMicEnabled(Context context, boolean showMic) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_widget_mic", showMic).apply();
    }

    public static int getNotificationColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_notification_color", DefaultColors.WHITE);
    }

    public static void setNotificationColor(Context context, int background) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_notification_color", background).apply();
    }

    public static boolean isNotificationMicEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_notification_mic", true);
    }

    public static void setNotificationMicEnabled(Context context, boolean showMic) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_notification_mic", showMic).apply();
    }

    public static boolean isNotificationEnabled(Context context) {
        // The notification is shown unless this is turned off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show_notification", true);
    }

    public static void setNotificationEnabled(Context context, boolean showNotification) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_show_notification", showNotification).apply();
    }

    public static int getWidgetRadius(Context context) {
        // Radius defaults are 24 for the widget and 30 for the notification.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("widget_radius", 24);
    }

    public static void setWidgetRadius(Context context, int widgetRadius) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("widget_radius", widgetRadius).apply();
    }

    public static int getNotificationRadius(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("notification_radius", 30);
    }

    public static void setNotificationRadius(Context context, int notificationRadius) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("notification_radius", notificationRadius).apply();
    }

    /**
     * Read from fyi.start.widget.prefshared, a name that no widget id can produce, so one group
     * serves all widgets. When nothing is stored, it builds a fresh FAVORITES group of ten
     * NAVIGATION suggestions, each with a title, icon URL and page URL and nulls elsewhere; this
     * fallback is not written back.
     */
    public static SuggestionGroup getDefaultSuggestions(Context context) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        String rawGroup = context.getSharedPreferences("fyi.start.widget.prefshared", Context.MODE_PRIVATE).getString("default_suggestion_group", null);

        return rawGroup == null ? new SuggestionGroup("FAVORITES", Arrays.asList(new Suggestion(null, "NAVIGATION", "Google", "https://i.portal.example/fav128/google_com.webp", null, "https://www.google.com/", null),
                new Suggestion(null, "NAVIGATION", "YouTube", "https://i.portal.example/fav128/youtube_com.webp", null, "https://www.youtube.com/", null),
                new Suggestion(null, "NAVIGATION", "Facebook", "https://i.portal.example/fav128/facebook_com.webp", null, "https://www.facebook.com/", null),
                new Suggestion(null, "NAVIGATION", "Twitter", "https://i.portal.example/fav128/twitter_com.webp", null, "https://www.twitter.com/", null),
                new Suggestion(null, "NAVIGATION", "Instagram", "https://i.portal.example/fav128/instagram_com.webp", null, "https://www.instagram.com/", null),
                new Suggestion(null, "NAVIGATION", "Wikipedia", "https://i.portal.example/fav128/wikipedia_org.webp", null, "https://www.wikipedia.org/", null),
                new Suggestion(null, "NAVIGATION", "Yahoo", "https://i.portal.example/fav128/yahoo_com.webp", null, "https://www.yahoo.com/", null),
                new Suggestion(null, "NAVIGATION", "Amazon", "https://i.portal.example/fav128/amazon_com.webp", null, "https://www.amazon.com/", null),
                new Suggestion(null, "NAVIGATION", "Pinterest", "https://i.portal.example/fav128/pinterest_com.webp", null, "https://www.pinterest.com/", null),
                new Suggestion(null, "NAVIGATION", "TikTok", "https://i.portal.example/fav128/tiktok_com.webp", null, "https://www.tiktok.com/", null))) :
                gson.fromJson(rawGroup, SuggestionGroup.class);
    }
}
