/*
 * Builds the search-bar-only home-screen widget and pushes it to AppWidgetManager. updateWidget
 * reads the minimum width from the options bundle, calls buildViews, adds the settings-button
 * click and calls updateAppWidget. buildViews uses one fixed layout with no suggestion list, so
 * height plays no part. It applies the same Prefs-driven colors, icon, background shape,
 * transparency and mic toggle as the combined widget.
 */
package startwidget.library.ui;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Objects;

import startwidget.library.DrawableRes;
import startwidget.library.IdRes;
import startwidget.library.LayoutRes;
import startwidget.library.helper.LaunchSource;
import startwidget.library.helper.Prefs;
import startwidget.library.helper.ViewUtils;
import startwidget.library.notification.SearchBarNotifier;

public class SingleWidgetBuilder {

    private Context context;
    /**
     * Keys the click intents and the Prefs icon-path lookup.
     */
    private int widgetId;

    public SingleWidgetBuilder(int widgetId, Context context) {
        this.widgetId = widgetId;
        this.context = context;
    }

    /**
     * The width is the dp value from the options. The settings button is left unwired here and set
     * by updateWidget.
     */
    public RemoteViews buildViews(int width) {
        int backgroundColor = Prefs.getWidgetColor(context);
        int foregroundColor;
        // Backgrounds whose sum exceeds 720 (45 * 16) get a gray foreground, all others white.
        if (ViewUtils.rgbSum(backgroundColor) > 45 * 16) {
            foregroundColor = Color.GRAY;
        } else {
            foregroundColor = Color.WHITE;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.WIDGET_SINGLE);
        // The title shows from 180 dp up, so the default width of 110 hides it. INVISIBLE keeps
        // the space it occupies.
        if (width >= 180) {
            remoteViews.setViewVisibility(IdRes.WIDGET_TITLE, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(IdRes.WIDGET_TITLE, View.INVISIBLE);
        }
        remoteViews.setOnClickPendingIntent(
                IdRes.WIDGET_VOICE_BUTTON,
                SearchBarNotifier.createVoiceIntent(context, LaunchSource.NotificationAction.WIDGET.toString(), widgetId));
        remoteViews.setInt(IdRes.WIDGET_VOICE_BUTTON, "setColorFilter", foregroundColor);
        remoteViews.setInt(IdRes.WIDGET_BACKGROUND, "setColorFilter", backgroundColor);
        // The icon and the search button open the same search with the flag true.
        remoteViews.setOnClickPendingIntent(
                IdRes.WIDGET_ICON,
                SearchBarNotifier.createSearchIntent(context, true, LaunchSource.NotificationAction.WIDGET.toString(), widgetId));
        remoteViews.setOnClickPendingIntent(
                IdRes.WIDGET_SEARCH_BUTTON,
                SearchBarNotifier.createSearchIntent(context, true, LaunchSource.NotificationAction.WIDGET.toString(), widgetId));
        String iconPath = Prefs.getDefaultSearchIconPath(context, widgetId);
        // An empty or missing path, or a file that cannot be decoded (decodeFile answers null),
        // shows the fallback drawable.
        if (!TextUtils.isEmpty(iconPath)) {
            try {
                remoteViews.setImageViewBitmap(IdRes.WIDGET_ICON, Objects.requireNonNull(BitmapFactory.decodeFile(iconPath)));
            } catch (Exception e) {
                remoteViews.setImageViewResource(IdRes.WIDGET_ICON, DrawableRes.FALLBACK);
            }
        } else {
            remoteViews.setImageViewResource(IdRes.WIDGET_ICON, DrawableRes.FALLBACK);
        }
        remoteViews.setTextColor(IdRes.WIDGET_TITLE, foregroundColor);
        remoteViews.setInt(IdRes.WIDGET_SEARCH_BUTTON, "setColorFilter", foregroundColor);

        // The radius preference chooses the background drawable. The color filter and alpha
        // applied to that view then tint and fade it.
        remoteViews.setImageViewResource(
                IdRes.WIDGET_BACKGROUND,
                ViewUtils.getIconResourceForId(Prefs.getWidgetRadius(context)));

        remoteViews.setInt(IdRes.WIDGET_BACKGROUND, "setAlpha", Prefs.getWidgetTransparency(context));
        // INVISIBLE keeps the mic's slot, so turning the mic off does not shift the bar's
        // contents.
        if (Prefs.isWidgetMicEnabled(context)) {
            remoteViews.setInt(IdRes.WIDGET_VOICE_BUTTON, "setVisibility", View.VISIBLE);
        } else {
            remoteViews.setInt(IdRes.WIDGET_VOICE_BUTTON, "setVisibility", View.INVISIBLE);
        }
        return remoteViews;
    }

    public void updateWidget(AppWidgetManager appWidgetManager, Bundle widgetOptions) {
        // The width falls back to 110 dp when the options lack it.
        RemoteViews remoteViews = buildViews(widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110));
        // Only this path wires the settings button, with the search flag false.
        remoteViews.setOnClickPendingIntent(
                IdRes.WIDGET_SETTINGS_BUTTON,
                SearchBarNotifier.createSearchIntent(context, false, LaunchSource.NotificationAction.WIDGET.toString(), widgetId));
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }
}
