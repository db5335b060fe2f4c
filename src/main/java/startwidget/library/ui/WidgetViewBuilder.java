/*
 * Builds and publishes the RemoteViews for one search-bar home screen widget. updateWidget chooses
 * between two layouts: a placeholder that shows a locally saved icon file or the bundled default,
 * and an image layout that loads the stored logo URL through Picasso. Both layouts tint the bar
 * dark gray, make the icon open search, and pad the root from the launcher icon sizes.
 * updateWidget then makes the whole widget open search and pushes the views to AppWidgetManager.
 */
package startwidget.library.ui;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import startwidget.library.DrawableRes;
import startwidget.library.IdRes;
import startwidget.library.LayoutRes;
import startwidget.library.helper.LauncherUtils;
import startwidget.library.helper.LaunchSource;
import startwidget.library.helper.Prefs;
import startwidget.library.notification.SearchBarNotifier;

public class WidgetViewBuilder {
    /**
     * The widget id keys the Prefs lookups, tags each search intent and names the widget Picasso
     * refreshes.
     */
    private int appWidgetId;
    private Context context;

    public WidgetViewBuilder(int appWidgetId, Context context) {
        this.appWidgetId = appWidgetId;
        this.context = context;
    }

    /**
     * Used when no logo URL is stored. Shows the icon from a locally saved file path, or the
     * bundled default when the path is empty or the file cannot be decoded.
     */
    public RemoteViews createPlaceholderViews() {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.searchWidget);
        // setInt calls the named setColorFilter method on the background view, tinting it dark
        // gray.
        remoteViews.setInt(IdRes.searchBarBackground, "setColorFilter", Color.DKGRAY);

        remoteViews.setOnClickPendingIntent(IdRes.searchIcon, SearchBarNotifier.createSearchIntent(context, false, LaunchSource.NotificationAction.WIDGET.toString(), appWidgetId));

        String defaultLogoPath = Prefs.getDefaultSearchIconPath(context, appWidgetId);

        if (!TextUtils.isEmpty(defaultLogoPath)) {
            try {
                // requireNonNull turns a null from decodeFile, such as for a missing or unreadable
                // file, into an exception, so the catch falls back to the default icon.
                remoteViews.setImageViewBitmap(IdRes.searchIcon, Objects.requireNonNull(BitmapFactory.decodeFile(defaultLogoPath)));
            } catch (Exception e) {
                remoteViews.setImageViewResource(IdRes.searchIcon, DrawableRes.defaultSearchIcon);

            }
        } else {
            remoteViews.setImageViewResource(IdRes.searchIcon, DrawableRes.defaultSearchIcon);
        }

        // The array is read as left, top, right and bottom padding, so it must hold at least four
        // entries.
        int[] defaultLauncherIconsize = LauncherUtils.getLauncherIconSizes(context);
        remoteViews.setViewPadding(IdRes.widgetRoot, defaultLauncherIconsize[0], defaultLauncherIconsize[1], defaultLauncherIconsize[2], defaultLauncherIconsize[3]);
        return remoteViews;
    }

    public RemoteViews createImageViews(String logoUrl) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.searchWidget);
        remoteViews.setInt(IdRes.searchBarBackground, "setColorFilter", Color.DKGRAY);

        remoteViews.setOnClickPendingIntent(IdRes.searchIcon, SearchBarNotifier.createSearchIntent(context, false, LaunchSource.NotificationAction.WIDGET.toString(), appWidgetId));

        if (!TextUtils.isEmpty(logoUrl)) {
            try {
                // Picasso loads asynchronously and then updates the widget with this id. The catch
                // only covers errors thrown while starting the request.
                Picasso.get().load(logoUrl).into(remoteViews, IdRes.searchIcon, new int[]{appWidgetId});
            } catch (Exception e) {
                remoteViews.setImageViewResource(IdRes.searchIcon, DrawableRes.defaultSearchIcon);
            }
        } else {
            remoteViews.setImageViewResource(IdRes.searchIcon, DrawableRes.defaultSearchIcon);
        }

        int[] defaultLauncherIconsize = LauncherUtils.getLauncherIconSizes(context);
        remoteViews.setViewPadding(IdRes.widgetRoot, defaultLauncherIconsize[0], defaultLauncherIconsize[1], defaultLauncherIconsize[2], defaultLauncherIconsize[3]);
        return remoteViews;

    }

    public void updateWidget(AppWidgetManager appWidgetManager, Bundle bundle) {
        // A non-empty stored URL selects the network logo. An empty or absent one selects the
        // placeholder.
        String logoUrl = Prefs.getDefaultSearchIconUrl(context, appWidgetId);
        RemoteViews remoteViews;
        if (TextUtils.isEmpty(logoUrl)) {
            remoteViews = createPlaceholderViews();

        } else {
            remoteViews = createImageViews(logoUrl);

        }

        // The root gets the same search intent as the icon, so a tap anywhere on the bar starts a
        // search.
        remoteViews.setOnClickPendingIntent(IdRes.widgetRoot,
                SearchBarNotifier.createSearchIntent(context, false, LaunchSource.NotificationAction.WIDGET.toString(), appWidgetId));

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

}
