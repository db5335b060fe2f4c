/*
 * Drives the three home-screen widgets through Robolectric's ShadowAppWidgetManager. It places
 * each widget, reads back the views its provider built, clicks them and checks the started
 * intents. It also loads the combined widget's list through its RemoteViewsFactory, sends a row
 * tap through the list's pending-intent template, and broadcasts widget deletion to each provider.
 * Prefs are written before a widget is created, since they decide what it shows. assertOpensSearch
 * holds the extras that every tap into StartWidgetSearchActivity must carry.
 */
package startwidget.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.Arrays;

import startwidget.library.api.Suggestion;
import startwidget.library.api.SuggestionGroup;
import startwidget.library.helper.Prefs;
import startwidget.library.ui.SuggestionCombinedWidgetProvider;
import startwidget.library.ui.SuggestionCombinedWidgetService;
import startwidget.library.ui.SuggestionIconWidgetProvider;
import startwidget.library.ui.SuggestionWidgetProvider;

public class WidgetTest extends AppTest {
    final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow can create widgets and hand back the view inflated for each, so the tests can
     * click and inspect them.
     */
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /**
     * Returns the intent that the click started and removes it from Robolectric's queue, so a
     * later tap sees only its own intent.
     */
    private Intent tap(View view) {
        view.performClick();
        return shadowOf(context).getNextStartedActivity();
    }

    static void assertOpensSearch(Intent intent, int widgetId, boolean siteSearch) {
        assertEquals(StartWidgetSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("WIDGET", intent.getStringExtra("SEARCH_SOURCE"));
        assertEquals(widgetId, intent.getIntExtra("WIDGET_ID", 0));
        // The default is the opposite of the expected value, so a missing SEARCH_QUERY extra fails
        // the check either way.
        assertEquals(siteSearch, intent.getBooleanExtra("SEARCH_QUERY", !siteSearch));
    }

    /** Runs the list's data change off the main thread, as the home screen does. */
    private static void reload(RemoteViewsService.RemoteViewsFactory list) throws InterruptedException {
        // The test thread runs await rounds while the loader works instead of joining it, so the
        // test thread is never blocked until onDataSetChanged returns.
        Thread loader = new Thread(list::onDataSetChanged);
        loader.start();
        while (loader.isAlive()) {
            await(() -> true);
        }
    }

    @Test
    public void theSingleBarIsDrawnInTheSavedLookWithWorkingTaps() {
        // The provider reads these prefs while it builds the views, so they must be stored before
        // createWidget.
        Prefs.setWidgetColor(context, 0xFF1E63C8);
        Prefs.setWidgetMicEnabled(context, false);
        int id = widgets.createWidget(SuggestionWidgetProvider.class, R.layout.widget_single);
        View view = widgets.getViewFor(id);

        ImageView background = view.findViewById(R.id.widget_background);
        // The saved colour reaches the background as an SRC_ATOP colour filter;
        // PorterDuffColorFilter compares by colour and mode, so a new equal filter matches.
        assertEquals(new PorterDuffColorFilter(0xFF1E63C8, PorterDuff.Mode.SRC_ATOP), background.getColorFilter());
        // With the mic turned off its button is INVISIBLE rather than GONE, yet a click on it
        // below still starts speech recognition.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.widget_voice_button).getVisibility());
        // The icon opens a site search (SEARCH_QUERY true), while the settings button opens a
        // plain one.
        assertOpensSearch(tap(view.findViewById(R.id.widget_icon)), id, true);
        assertOpensSearch(tap(view.findViewById(R.id.widget_settings_button)), id, false);

        Intent voice = tap(view.findViewById(R.id.widget_voice_button));
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
    }

    @Test
    public void theCombinedWidgetListsTheFavouritesAndATapOpensOne() throws Exception {
        // The group is stored for widget id 9, the id put into the factory's intent below, so the
        // factory reads this group.
        Prefs.setDefaultSuggestionGroup(context, new SuggestionGroup("FAVORITES", Arrays.asList(
                new Suggestion("e1", "NAVIGATION", "Weather", "https://i.portal.example/w.png", null, "https://weather.example/", null))), 9);
        int id = widgets.createWidget(SuggestionCombinedWidgetProvider.class, R.layout.widget_combined);
        assertOpensSearch(tap(widgets.getViewFor(id).findViewById(R.id.widget_search_button)), id, true);

        RemoteViewsService.RemoteViewsFactory list = Robolectric.buildService(SuggestionCombinedWidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));
        // onCreate is called before any load, in the order the host uses.
        list.onCreate();
        reload(list);
        assertEquals(1, list.getCount());
        // apply inflates the RemoteViews into a real view, so the title text can be read.
        View row = list.getViewAt(0).apply(context, null);
        assertEquals("Weather", ((TextView) row.findViewById(R.id.remote_title)).getText().toString());

        // A pin stores a new group; the home screen keeps the factory and only tells it the data changed.
        Prefs.setDefaultSuggestionGroup(context, new SuggestionGroup("FAVORITES", Arrays.asList(
                new Suggestion("e2", "NAVIGATION", "News", null, null, "https://news.example/", null),
                new Suggestion("e3", "NAVIGATION", "Maps", null, null, "https://maps.example/", null))), 9);
        // The same factory is reloaded, so onDataSetChanged must read the stored group again for
        // the count to become 2.
        reload(list);
        assertEquals(2, list.getCount());
        assertEquals("Maps", ((TextView) list.getViewAt(1).apply(context, null).findViewById(R.id.remote_title)).getText().toString());

        // A tap on a row sends the list's template with the row's fill-in, as the home screen does.
        Intent template = new Intent(context, SuggestionCombinedWidgetProvider.class)
                .setAction("startwidget.library.combined.FAVORITE_ACTION").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // PendingIntent matching ignores extras but compares data, so putting the intent's own URI
        // in the data keeps the widget id part of the match.
        template.setData(Uri.parse(template.toUri(Intent.URI_INTENT_SCHEME)));
        // FLAG_NO_CREATE returns only a PendingIntent the provider already registered for this
        // template, so a null here shows that the list was never given one. FLAG_MUTABLE lets send
        // merge in the row's fill-in extra.
        PendingIntent.getBroadcast(context, 0, template, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
                .send(context, 0, new Intent().putExtra("startwidget.library.combined.EXTRA_ITEM", "https://weather.example/"));
        await(() -> shadowOf(context).peekNextStartedActivity() != null);
        // The row's EXTRA_ITEM URL becomes the started activity's data, and the tap is also
        // reported as a favorite_click stats event.
        assertEquals("https://weather.example/", shadowOf(context).getNextStartedActivity().getDataString());
        await(() -> server.stats.stream().anyMatch(e -> "favorite_click".equals(e.get("t"))));
    }

    @Test
    public void theIconWidgetShowsTheDefaultIconAndOpensSearch() {
        int id = widgets.createWidget(SuggestionIconWidgetProvider.class, R.layout.search_widget);
        View view = widgets.getViewFor(id);
        ImageView icon = view.findViewById(R.id.searchIcon);
        // getCreatedFromResId tells which drawable resource the shown image came from.
        assertEquals(R.drawable.ic_default_search, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A tap on the icon widget's root view opens a plain search.
        assertOpensSearch(tap(view), id, false);
    }

    @Test
    public void removingAWidgetDeletesItsIconAndPrefs() throws Exception {
        // The file and both prefs are keyed by widget id 6, the id named in each delete broadcast
        // below.
        File icon = new File(context.getFilesDir(), "icon_6.webp");
        assertTrue(icon.createNewFile());
        Prefs.setDefaultSearchIconPath(context, icon.getAbsolutePath(), 6);
        Prefs.setDefaultSearchUrl(context, "https://engine.example/?q={{q}}", 6);

        // Every provider must handle deletion. The file and the icon pref are made again after
        // each round, so the next provider has something to delete.
        for (Class<?> provider : new Class<?>[]{SuggestionWidgetProvider.class, SuggestionCombinedWidgetProvider.class, SuggestionIconWidgetProvider.class}) {
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 6));
            await(() -> !icon.exists());
            assertNull(Prefs.getDefaultSearchIconPath(context, 6));
            assertTrue(icon.createNewFile());
            Prefs.setDefaultSearchIconPath(context, icon.getAbsolutePath(), 6);
        }
        // After the deletions the URL getter gives back something other than the stored engine
        // URL, so the stored value was removed.
        assertFalse(Prefs.getDefaultSearchUrl(context, 6).startsWith("https://engine.example/"));
    }
}
