package startwidget.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import startwidget.library.api.Suggestion;
import startwidget.library.db.FavoriteSite;
import startwidget.library.db.SearchEngine;
import startwidget.library.helper.Prefs;
import startwidget.library.ui.CustomSearchView;
import startwidget.library.ui.SuggestionCursor;

public class SearchActivityTest extends AppTest {
    static final int WIDGET = 5;

    private StartWidgetSearchActivity open(Intent extras) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, StartWidgetSearchActivity.class)
                .putExtra("SEARCH_SOURCE", "WIDGET").putExtra("WIDGET_ID", WIDGET).putExtras(extras);
        return Robolectric.buildActivity(StartWidgetSearchActivity.class, intent).setup().get();
    }

    private static CustomSearchView bar(StartWidgetSearchActivity activity) {
        return activity.findViewById(R.id.searchView);
    }

    /** Titles of each row's suggestions, once the rows for the bar's text have arrived. */
    private static List<String> rows(StartWidgetSearchActivity activity, int count) throws Exception {
        await(() -> bar(activity).getSuggestionsAdapter().getCursor().getCount() == count);
        SuggestionCursor cursor = (SuggestionCursor) bar(activity).getSuggestionsAdapter().getCursor();
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder(String.valueOf(cursor.getGroup().getGroupType()));
            for (Suggestion suggestion : cursor.getGroup().getSuggestions()) {
                row.append(' ').append(suggestion.getType()).append(':').append(suggestion.getTitle());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static SearchEngine engine(String etag) {
        return StartWidgetApp.getDatabase().searchEngineDao().findByEtag(etag).subscribeOn(Schedulers.io()).blockingGet();
    }

    private static FavoriteSite site(String etag) {
        return StartWidgetApp.getDatabase().siteDao().findByEtag(etag).subscribeOn(Schedulers.io()).blockingGet();
    }

    private static Intent started() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensInZeroSuggestModeWithTheServersFavourites() throws Exception {
        StartWidgetSearchActivity activity = open(new Intent());
        assertEquals("[FAVORITES NAVIGATION:Wikipedia NAVIGATION:YouTube NAVIGATION:Weather]", rows(activity, 1).toString());
    }

    @Test
    public void typingShowsServerSuggestionsAfterSavedEngines() throws Exception {
        Completable.fromAction(() -> StartWidgetApp.getDatabase().searchEngineDao()
                .insert(new SearchEngine("mine", "My wiki", null, "!wm", "https://wiki.example/?q={{q}}", 3, 1, 1)))
                .subscribeOn(Schedulers.io()).blockingAwait();
        StartWidgetSearchActivity activity = open(new Intent());
        bar(activity).setQuery("!w", false);
        assertEquals("[null REFINEMENT:My wiki, null REFINEMENT:Wikipedia, null REFINEMENT:Wolfram Alpha]", rows(activity, 3).toString());
    }

    @Test
    public void opensInSiteSearchModeWhenAsked() throws Exception {
        StartWidgetSearchActivity activity = open(new Intent().putExtra("SEARCH_QUERY", true));
        assertEquals("!", bar(activity).getQuery().toString());
        assertEquals(5, rows(activity, 5).size());
    }

    @Test
    public void submittingOpensTheDefaultEngineRecordsItAndSendsSearch() throws Exception {
        StartWidgetSearchActivity activity = open(new Intent());
        bar(activity).setQuery("a b&c", true);

        assertEquals("https://m.portal.example/search?q=a+b%26c&qsa=sIWwpPM&rtag=fyiwdgt&sig=YOUR_SIGNATURE", started().getDataString());
        assertTrue(activity.isFinishing());
        await(() -> engine("sIWwpPM") != null);
        assertEquals(1, engine("sIWwpPM").getCount());
        assertEquals("!google.com", engine("sIWwpPM").getQuery());
        await(() -> server.stats.stream().anyMatch(e -> "search".equals(e.get("t")) && "google.com".equals(e.get("val"))));

        Thread.sleep(5);
        activity.onQueryTextSubmit("again");
        await(() -> engine("sIWwpPM").getCount() == 2);
        assertTrue(engine("sIWwpPM").getUpdateDate() > engine("sIWwpPM").getCreateDate());
    }

    @Test
    public void submittingWithoutABrowserShowsTheToast() throws Exception {
        StartWidgetSearchActivity activity = open(new Intent());
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        bar(activity).setQuery("cats", true);
        assertEquals("Unable to find default browser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingARefinementFillsTheBar() throws Exception {
        StartWidgetSearchActivity activity = open(new Intent());
        bar(activity).setQuery("!y", false);
        rows(activity, 1);
        bar(activity).onSuggestionClick(0);
        assertEquals("!yt ", bar(activity).getQuery().toString());
    }

    @Test
    public void choosingABangQueryWithEnterOpensItsUrlAndRecordsTheEngine() throws Exception {
        StartWidgetSearchActivity activity = open(new Intent());
        bar(activity).setQuery("!w cat", false);
        assertEquals("[null QUERY:cat, null QUERY:cats, null QUERY:catalog]", rows(activity, 3).toString());
        bar(activity).onSuggestionClick(1);

        assertEquals("https://en.wikipedia.org/w/index.php?search=cats", started().getDataString());
        String etag = Integer.toHexString("!w".hashCode());
        await(() -> engine(etag) != null);
        assertEquals("Wikipedia", engine(etag).getTitle());
    }

    @Test
    public void choosingANavigationWithEnterRecordsTheSiteAndOpensIt() throws Exception {
        StartWidgetSearchActivity activity = open(new Intent());
        rows(activity, 1);
        bar(activity).onSuggestionClick(0);
        assertEquals("https://www.wikipedia.org/", started().getDataString());
        String etag = Integer.toHexString("https://www.wikipedia.org/".hashCode());
        await(() -> site(etag) != null);
        assertEquals(1, site(etag).getCount());

        Suggestion moved = new Suggestion(etag, "NAVIGATION", "Wikipedia", null, null, "https://wikipedia.example/", new startwidget.library.api.SuggestionResult());
        activity.onSuggestionSelected(moved, true);
        await(() -> site(etag).getCount() == 2);
        assertEquals("https://wikipedia.example/", site(etag).getUrl());
        // The saved site leads the zero-suggest favourites of the next search screen.
        assertEquals("FAVORITES NAVIGATION:Wikipedia NAVIGATION:YouTube NAVIGATION:Weather", rows(open(new Intent()), 1).get(0));
    }

    @Test
    public void aVoiceResultSearchesItsTopMatch() throws Exception {
        ArrayList<String> matches = new ArrayList<>(List.of("weather today", "whether today"));
        StartWidgetSearchActivity activity = open(new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches));
        assertEquals("https://m.portal.example/search?q=weather+today&qsa=sIWwpPM&rtag=fyiwdgt&sig=YOUR_SIGNATURE", started().getDataString());
        assertTrue(activity.isFinishing());
        await(() -> engine("sIWwpPM") != null);
        assertEquals("!google.com ", engine("sIWwpPM").getQuery());
    }

    @Test
    public void aRefinementsActionButtonMakesItTheDefaultAndClearsTheBar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartWidgetSearchActivity activity = open(new Intent());
        bar(activity).setQuery("!w", false);
        rows(activity, 2);
        ListView list = new ListView(activity);
        Cursor cursor = bar(activity).getSuggestionsAdapter().getCursor();
        cursor.moveToFirst();
        View row = bar(activity).getSuggestionsAdapter().getView(0, null, list);
        row.findViewById(R.id.row_action_button).performClick();

        assertEquals("!w", Prefs.getDefaultSearchBang(context, WIDGET));
        assertEquals("Wikipedia", Prefs.getDefaultSuggestionTitle(context, WIDGET));
        assertEquals("https://en.wikipedia.org/w/index.php?search={{q}}", Prefs.getDefaultSearchUrl(context, WIDGET));
        assertEquals("", bar(activity).getQuery().toString());
        await(() -> Prefs.getDefaultSearchIconPath(context, WIDGET) != null);
    }

    @Test
    public void connectivityChangesSwitchTheBarOfflineAndOnline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartWidgetSearchActivity activity = open(new Intent());
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();

        shadowOf(manager).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Offline", bar(activity).getQueryHint().toString());

        shadowOf(manager).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Search or type a URL", bar(activity).getQueryHint().toString());
    }

    @Test
    public void theSettingsIconOpensTheSettingsScreenForTheWidget() throws Exception {
        StartWidgetSearchActivity activity = open(new Intent());
        bar(activity).findViewById(activity.getResources().getIdentifier("android:id/search_go_btn", null, null)).performClick();
        Intent intent = started();
        assertEquals(StartWidgetSettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(WIDGET, intent.getIntExtra("WIDGET_ID", 0));
    }
}
