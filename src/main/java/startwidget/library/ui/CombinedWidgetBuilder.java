/*
 * Builds the home-screen search widget that pairs a search bar with a scrolling suggestion list,
 * then pushes it to AppWidgetManager. updateWidget reads the widget's minimum size from its
 * options bundle, calls buildViews, adds the settings-button click and hands the result to
 * updateAppWidget. buildViews picks a layout by the current home launcher's package and binds
 * SuggestionCombinedWidgetService as the list's remote adapter. It styles the bar from Prefs
 * values: color, corner radius, transparency, mic toggle and icon path. List taps go through one
 * broadcast PendingIntent template aimed at SuggestionCombinedWidgetProvider, which each row
 * completes with its own fill-in intent.
 */
package startwidget.library.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Objects;

import startwidget.library.DrawableRes;
import startwidget.library.IdRes;
import startwidget.library.LayoutRes;
import startwidget.library.helper.LauncherUtils;
import startwidget.library.helper.LaunchSource;
import startwidget.library.helper.Prefs;
import startwidget.library.helper.ViewUtils;
import startwidget.library.notification.SearchBarNotifier;

public class CombinedWidgetBuilder {

    private Context context;
    /**
     * Keys every intent and every per-widget Prefs lookup made here.
     */
    private int widgetId;

    public CombinedWidgetBuilder(int widgetId, Context context) {
        this.widgetId = widgetId;
        this.context = context;
    }

    /**
     * The sizes are the dp values from the widget options. The returned views have no
     * settings-button click, which updateWidget adds.
     */
    public RemoteViews buildViews(int width, int height) {
        int backgroundColor = Prefs.getWidgetColor(context);
        int foregroundColor;

        // The sum is compared with 720 (45 * 16): above it the foreground is gray, otherwise
        // white. The same color is used for the voice button, the search button and the title.
        if (ViewUtils.rgbSum(backgroundColor) > 45 * 16) {
            foregroundColor = Color.GRAY;
        } else {
            foregroundColor = Color.WHITE;
        }

        Intent serviceIntent = new Intent(context, SuggestionCombinedWidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intent.filterEquals ignores extras, so the widget id alone would not tell two service
        // intents apart. Encoding the whole intent as its data URI makes each widget's intent
        // distinct, so each one gets its own adapter binding.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        String launcher = LauncherUtils.getHomePackageName(context);
        RemoteViews remoteViews;
        // The match is on exact package names. Any other launcher, or a null answer, gets the
        // default layout.
        if ("com.sec.android.app.launcher".equals(launcher)) {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.WIDGET_SAMSUNG);
        } else if ("com.google.android.apps.nexuslauncher".equals(launcher)) {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.WIDGET_PIXEL);
        } else if ("com.microsoft.launcher".equals(launcher)) {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.WIDGET_MICROSOFT);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.WIDGET_DEFAULT);
        }
        remoteViews.setRemoteAdapter(IdRes.WIDGET_LIST, serviceIntent);
        // The title needs 180 dp or more; the default 110 from updateWidget hides it. INVISIBLE
        // keeps its space in the layout.
        if (width >= 180) {
            remoteViews.setViewVisibility(IdRes.WIDGET_TITLE, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(IdRes.WIDGET_TITLE, View.INVISIBLE);
        }
        // The list needs more than 115 dp of height, or more than 75 dp on the Microsoft launcher
        // package. For example, a height of 100 shows the list only on that launcher.
        if (height > 115 || ("com.microsoft.launcher".equals(launcher) && height > 75)) {
            remoteViews.setViewVisibility(IdRes.WIDGET_LIST, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(IdRes.WIDGET_LIST, View.INVISIBLE);

        }
        remoteViews.setOnClickPendingIntent(
                IdRes.WIDGET_VOICE_BUTTON,
                SearchBarNotifier.createVoiceIntent(context, LaunchSource.NotificationAction.WIDGET.toString(), widgetId));
        remoteViews.setInt(IdRes.WIDGET_VOICE_BUTTON, "setColorFilter", foregroundColor);
        remoteViews.setInt(IdRes.WIDGET_BACKGROUND, "setColorFilter", backgroundColor);
        // The icon and the search button fire the same search intent with the flag true. The
        // settings button in updateWidget passes false.
        remoteViews.setOnClickPendingIntent(
                IdRes.WIDGET_ICON,
                SearchBarNotifier.createSearchIntent(context, true, LaunchSource.NotificationAction.WIDGET.toString(), widgetId));
        remoteViews.setOnClickPendingIntent(
                IdRes.WIDGET_SEARCH_BUTTON,
                SearchBarNotifier.createSearchIntent(context, true, LaunchSource.NotificationAction.WIDGET.toString(), widgetId));
        String iconPath = Prefs.getDefaultSearchIconPath(context, widgetId);
        // An empty path, or a file that cannot be decoded (decodeFile answers null), shows the
        // fallback drawable.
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

        // The background image is picked from the radius preference. The color filter and alpha
        // set on the same view tint it and fade it.
        remoteViews.setImageViewResource(
                IdRes.WIDGET_BACKGROUND,
                ViewUtils.getIconResourceForId(Prefs.getWidgetRadius(context)));

        remoteViews.setInt(IdRes.WIDGET_BACKGROUND, "setAlpha", Prefs.getWidgetTransparency(context));

        // INVISIBLE rather than GONE keeps the mic's space, so the bar keeps its shape when the
        // mic is off.
        if (Prefs.isWidgetMicEnabled(context)) {
            remoteViews.setInt(IdRes.WIDGET_VOICE_BUTTON, "setVisibility", View.VISIBLE);
        } else {
            remoteViews.setInt(IdRes.WIDGET_VOICE_BUTTON, "setVisibility", View.INVISIBLE);
        }

        Intent launchIntent = new Intent(context, SuggestionCombinedWidgetProvider.class);
        launchIntent.setAction("startwidget.library.combined.FAVORITE_ACTION");
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // unique data so each widget gets its own PendingIntent
        launchIntent.setData(Uri.parse(launchIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // FLAG_MUTABLE is needed for a template, because each row's fill-in intent must be able to
        // add its URL extra to this broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, launchIntent, PendingIntent.FLAG_MUTABLE + PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(
                IdRes.WIDGET_LIST,
                pendingIntent);
        return remoteViews;
    }

    /**
     * A missing width falls back to 110, which hides the title. A missing height has no default,
     * so getInt answers 0 and the list stays hidden.
     */
    public void updateWidget(AppWidgetManager appWidgetManager, Bundle widgetOptions) {
        RemoteViews remoteViews = buildViews(
                widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110),
                widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
        // The settings button is wired only here, so views taken straight from buildViews leave it
        // without a click.
        remoteViews.setOnClickPendingIntent(
                IdRes.WIDGET_SETTINGS_BUTTON,
                SearchBarNotifier.createSearchIntent(context, false, LaunchSource.NotificationAction.WIDGET.toString(), widgetId));
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }
}
