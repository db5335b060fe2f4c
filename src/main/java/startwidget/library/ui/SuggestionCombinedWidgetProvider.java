/*
 * Provider for the combined widget. Every update or options change rebuilds each widget with
 * CombinedWidgetBuilder from its current options, and deleting a widget removes its cached icon
 * and prefs by id. A custom favourite broadcast opens its item URI in a browsable activity and
 * logs a tracker event.
 */
package startwidget.library.ui;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import startwidget.library.StartWidgetApp;
import startwidget.library.helper.IconCache;
import startwidget.library.helper.Prefs;

public class SuggestionCombinedWidgetProvider extends AppWidgetProvider {
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        new CombinedWidgetBuilder(appWidgetId, context).updateWidget(appWidgetManager, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int id : appWidgetIds) {
            IconCache.deleteCachedIcon(context, id);
            // Both per-widget stores are keyed by widget id, so they must be cleared here or they
            // stay behind after removal.
            Prefs.deletePrefs(context, id);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The custom action is handled before the superclass call. The superclass still dispatches
        // the standard widget broadcasts to the callbacks below.
        if (intent.getAction().equals("startwidget.library.combined.FAVORITE_ACTION")) {
            String item = intent.getStringExtra("startwidget.library.combined.EXTRA_ITEM");
            Intent showIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item));
            showIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // With no component or selector, the activity is chosen only by the action, the
            // browsable category and the URI.
            showIntent.setComponent(null);
            showIntent.setSelector(null);
            // NEW_TASK is needed because a receiver context is not an activity.
            showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(showIntent);
            StartWidgetApp.getTracker().sendEvent("favorite_click", null, null);
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // The options carry the widget's current size, which each builder receives.
            Bundle options = mgr.getAppWidgetOptions(appWidgetId);
            CombinedWidgetBuilder builder = new CombinedWidgetBuilder(appWidgetId, context);
            builder.updateWidget(mgr, options);
        }
    }
}
