/*
 * Builds the RemoteViews for the ongoing search-bar notification from the saved notification
 * prefs, redraws the three widget kinds through their builders, and makes the PendingIntents both
 * use. Every intent opens StartWidgetSearchActivity with SEARCH_SOURCE and WIDGET_ID extras, so
 * the search screen can tell where it was opened from; the voice intent goes through the speech
 * recognizer first. The notification uses the fixed id -1 wherever a widget id is expected,
 * including its prefs and its intents' request codes.
 */
package startwidget.library.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import startwidget.library.R;
import startwidget.library.StartWidgetSearchActivity;
import startwidget.library.helper.LaunchSource;
import startwidget.library.helper.Prefs;
import startwidget.library.helper.ViewUtils;
import startwidget.library.ui.CombinedWidgetBuilder;
import startwidget.library.ui.SingleWidgetBuilder;
import startwidget.library.ui.SuggestionCombinedWidgetProvider;
import startwidget.library.ui.SuggestionIconWidgetProvider;
import startwidget.library.ui.SuggestionWidgetProvider;
import startwidget.library.ui.WidgetViewBuilder;

/**
 * Posts the search-bar notification, redraws the placed widgets, and builds the intents that
 * open the search screen or a voice search from a widget or the notification.
 */
public class SearchBarNotifier {
    /**
     * One id for the bar, so each post replaces it and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1;

    private static final String CHANNEL_ID = "search_bar";

    /**
     * The notification's prefs and cached icon belong to this id, the one its settings page
     * previews.
     */
    private static final int NOTIFICATION_WIDGET_ID = -1;

    /**
     * Posts the bar in the saved colour, corner radius and mic setting, or removes it when it is
     * switched off.
     */
    public void updateNotification(Context context, NotificationManager notificationManager) {
        // This check comes first, so switching the bar off removes a posted bar without creating
        // the channel.
        if (!Prefs.isNotificationEnabled(context)) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }

        // Channels exist from Android 8.0 on. Creating one again with the same id keeps the user's
        // settings for it, so this can run on every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Search bar", NotificationManager.IMPORTANCE_LOW));
        }

        // The source is the enum's name, NOTIFICATION, which LaunchSource.isTrackable accepts.
        String source = LaunchSource.NotificationAction.NOTIFICATION.toString();
        int color = Prefs.getNotificationColor(context);
        // Grey on very bright backgrounds, white otherwise, as on the widgets.
        int foregroundColor = ViewUtils.rgbSum(color) > 720 ? Color.GRAY : Color.WHITE;

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_bar);
        // The saved radius picks the shape image, and setColorFilter then tints it with the saved
        // colour.
        views.setImageViewResource(R.id.notification_shape, ViewUtils.getIconResourceForId(Prefs.getNotificationRadius(context)));
        views.setInt(R.id.notification_shape, "setColorFilter", color);
        views.setTextColor(R.id.notification_label, foregroundColor);
        views.setInt(R.id.notification_mic, "setColorFilter", foregroundColor);
        // GONE also frees the mic's space in the bar. Its click intent is set either way.
        views.setViewVisibility(R.id.notification_mic, Prefs.isNotificationMicEnabled(context) ? View.VISIBLE : View.GONE);
        views.setOnClickPendingIntent(R.id.notification_mic, createVoiceIntent(context, source, NOTIFICATION_WIDGET_ID));

        // The icon is read from a file path saved per widget id, here the notification's.
        String iconPath = Prefs.getDefaultSearchIconPath(context, NOTIFICATION_WIDGET_ID);
        // decodeFile answers null for a missing or undecodable file, which shows the default too.
        Bitmap icon = TextUtils.isEmpty(iconPath) ? null : BitmapFactory.decodeFile(iconPath);
        if (icon == null) {
            views.setImageViewResource(R.id.notification_app_icon, R.drawable.ic_default_search);
        } else {
            views.setImageViewBitmap(R.id.notification_app_icon, icon);
        }

        // setOngoing keeps the user from swiping the bar away. Tapping the bar outside the mic
        // opens the search screen.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_search)
                .setCustomContentView(views)
                .setContentIntent(createSearchIntent(context, false, source, NOTIFICATION_WIDGET_ID))
                .setOngoing(true)
                .build();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Redraws every placed widget of the three providers, and tells the combined widgets' lists
     * that their data changed.
     */
    public void updateWidgets(Context context, AppWidgetManager appWidgetManager) {
        // Each provider's ids are looked up separately. Each widget gets a fresh builder of its
        // kind, with its current options such as its size.
        for (int id : appWidgetManager.getAppWidgetIds(new ComponentName(context, SuggestionWidgetProvider.class))) {
            new SingleWidgetBuilder(id, context).updateWidget(appWidgetManager, appWidgetManager.getAppWidgetOptions(id));
        }

        int[] combinedIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SuggestionCombinedWidgetProvider.class));
        for (int id : combinedIds) {
            new CombinedWidgetBuilder(id, context).updateWidget(appWidgetManager, appWidgetManager.getAppWidgetOptions(id));
        }
        // One call covers all combined widgets and makes their lists fetch their rows again after
        // the redraw. With no combined widgets, the array is empty.
        appWidgetManager.notifyAppWidgetViewDataChanged(combinedIds, R.id.widget_list);

        for (int id : appWidgetManager.getAppWidgetIds(new ComponentName(context, SuggestionIconWidgetProvider.class))) {
            new WidgetViewBuilder(id, context).updateWidget(appWidgetManager, appWidgetManager.getAppWidgetOptions(id));
        }
    }

    /**
     * Opens the search screen for widgetId, in site-search mode when siteSearch is set. Each
     * widget id and mode gets its own PendingIntent.
     */
    public static PendingIntent createSearchIntent(Context context, boolean siteSearch, String source, int widgetId) {
        Intent intent = new Intent(context, StartWidgetSearchActivity.class);
        intent.putExtra("SEARCH_SOURCE", source);
        intent.putExtra("WIDGET_ID", widgetId);
        intent.putExtra("SEARCH_QUERY", siteSearch);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code keeps the two modes of each widget apart. Widget 5 gets 10 for search
        // and 11 for site search; the notification's -1 gets -2 and -1. With FLAG_UPDATE_CURRENT,
        // a later call for the same code replaces the extras of the earlier intent.
        return PendingIntent.getActivity(context, widgetId * 2 + (siteSearch ? 1 : 0), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts speech recognition. The recognizer adds its matches as RecognizerIntent.EXTRA_RESULTS
     * to an intent that opens the search screen with the same source and widget id.
     */
    public static PendingIntent createVoiceIntent(Context context, String source, int widgetId) {
        // This is the intent the recognizer opens once it has matches; SEARCH_QUERY is not set on
        // this path.
        Intent results = new Intent(context, StartWidgetSearchActivity.class);
        results.putExtra("SEARCH_SOURCE", source);
        results.putExtra("WIDGET_ID", widgetId);
        results.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent voice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voice.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Mutable, so that the recognizer can fill its results in.
        voice.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT, PendingIntent.getActivity(context, widgetId, results,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        voice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The outer intent is immutable, since only the inner results intent needs filling in.
        return PendingIntent.getActivity(context, widgetId, voice,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
