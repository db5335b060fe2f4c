/*
 * Provider for the icon widget. Every update or options change rebuilds each widget with
 * WidgetViewBuilder from its current options. Deleting a widget clears its cached icon and prefs.
 */
package startwidget.library.ui;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import startwidget.library.helper.IconCache;
import startwidget.library.helper.Prefs;

public class SuggestionIconWidgetProvider extends AppWidgetProvider {
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        new WidgetViewBuilder(appWidgetId, context).updateWidget(appWidgetManager, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Both stores are keyed by widget id, so each removed id is cleared separately.
        for (int id : appWidgetIds) {
            IconCache.deleteCachedIcon(context, id);
            Prefs.deletePrefs(context, id);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // The options carry the widget's current size for the builder.
            Bundle options = mgr.getAppWidgetOptions(appWidgetId);
            WidgetViewBuilder builder = new WidgetViewBuilder(appWidgetId, context);
            builder.updateWidget(mgr, options);
        }
    }
}
