/*
 * Starts StartWidgetSearchActivity the way a widget tap does, with the shared server answering its
 * suggestion requests. It checks the rows the bar shows, the URLs it starts, what it writes to the
 * database and Prefs, and the stats it sends. The rows are read through the bar's SuggestionCursor
 * and flattened to one string, so each expectation lists a group type followed by type:title
 * pairs. Suggestions and saves finish in the background, so every check on rows or stored records
 * goes through await. Started activities are taken one at a time from the application's shadow.
 */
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
    /**
     * The widget id every opened screen carries, unless a test delivers a new intent.
     */
    static final int WIDGET = 5;

    /** The intent a tap on the bar of the given widget sends. */
    private static Intent fromWidget(int widgetId) {
        return new Intent(RuntimeEnvironment.getApplication(), StartWidgetSearchActivity.class)
                .putExtra("SEARCH_SOURCE", "WIDGET").putExtra("WIDGET_ID", widgetId);
    }

    private StartWidgetSearchActivity open(Intent extras) {
        // putExtras merges the caller's extras over the widget extras, so an empty Intent keeps
        // the plain widget launch. setup() runs the activity through create, start and resume
        // until it is visible.
        return Robolectric.buildActivity(StartWidgetSearchActivity.class, fromWidget(WIDGET).putExtras(extras)).setup().get();
    }

    /** Taps the action button of the first row shown. */
    private static void tapFirstActionButton(StartWidgetSearchActivity activity) {
        bar(activity).getSuggestionsAdapter().getCursor().moveToFirst();
        // The row is inflated with a throwaway ListView as its parent and is never attached, so
        // its button has to be clicked directly.
        View row = bar(activity).getSuggestionsAdapter().getView(0, null, new ListView(activity));
        row.findViewById(R.id.row_action_button).performClick();
    }

    private static CustomSearchView bar(StartWidgetSearchActivity activity) {
        return activity.findViewById(R.id.searchView);
    }

    /**
     * The rows expected when the bar opens empty: one FAVORITES group holding three NAVIGATION
     * suggestions.
     */
    static final String FAVOURITES = "[FAVORITES NAVIGATION:Wikipedia NAVIGATION:YouTube NAVIGATION:Weather]";

    /** Types into the bar once the zero-suggest rows are shown, as a person would. */
    private StartWidgetSearchActivity typed(String text) throws Exception {
        StartWidgetSearchActivity activity = open(new Intent());
        // Waiting for the favourites first means the typed text replaces rows that have already
        // arrived, not a load still in flight.
        assertRows(activity, FAVOURITES);
        // false sets the text without submitting it.
        bar(activity).setQuery(text, false);
        return activity;
    }

    /** Each row's group type and its suggestions' types and titles. */
    private static String rows(StartWidgetSearchActivity activity) {
        SuggestionCursor cursor = (SuggestionCursor) bar(activity).getSuggestionsAdapter().getCursor();
        List<String> rows = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // String.valueOf prints a null group type as "null", which is how ungrouped rows
            // appear in the expectations.
            StringBuilder row = new StringBuilder(String.valueOf(cursor.getGroup().getGroupType()));
            for (Suggestion suggestion : cursor.getGroup().getSuggestions()) {
                row.append(' ').append(suggestion.getType()).append(':').append(suggestion.getTitle());
            }
            rows.add(row.toString());
        }
        return rows.toString();
    }

    /** Waits for the rows of the bar's latest text to be shown. */
    private static void assertRows(StartWidgetSearchActivity activity, String expected) throws Exception {
        try {
            // await retries until the rows match. On a time-out, assertEquals runs the comparison
            // again so the failure shows the expected and actual rows instead of a bare time-out.
            await(() -> expected.equals(rows(activity)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, rows(activity));
        }
    }

    private static SearchEngine engine(String etag) {
        return StartWidgetApp.getDatabase().searchEngineDao().findByEtag(etag).subscribeOn(Schedulers.io()).blockingGet();
    }

    private static FavoriteSite site(String etag) {
        return StartWidgetApp.getDatabase().siteDao().findByEtag(etag).subscribeOn(Schedulers.io()).blockingGet();
    }

    private static Intent started() {
        // Returns and removes the next started activity intent, or null once none are left.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensInZeroSuggestModeWithTheServersFavourites() throws Exception {
        StartWidgetSearchActivity activity = open(new Intent());
        assertRows(activity, FAVOURITES);
    }

    @Test
    public void typingShowsServerSuggestionsAfterSavedEngines() throws Exception {
        // A saved engine whose bang begins with "!w" is expected ahead of the server's two
        // refinements.
        Completable.fromAction(() -> StartWidgetApp.getDatabase().searchEngineDao()
                .insert(new SearchEngine("mine", "My wiki", null, "!wm", "https://wiki.example/?q={{q}}", 3, 1, 1)))
                .subscribeOn(Schedulers.io()).blockingAwait();
        StartWidgetSearchActivity activity = typed("!w");
        assertRows(activity, "[null REFINEMENT:My wiki, null REFINEMENT:Wikipedia, null REFINEMENT:Wolfram Alpha]");
    }

    @Test
    public void opensInSiteSearchModeWhenAsked() throws Exception {
        // With SEARCH_QUERY set to true, the bar opens holding "!" and lists five engines as
        // refinements.
        StartWidgetSearchActivity activity = open(new Intent().putExtra("SEARCH_QUERY", true));
        assertEquals("!", bar(activity).getQuery().toString());
        assertRows(activity, "[null REFINEMENT:Wikipedia, null REFINEMENT:Wolfram Alpha, null REFINEMENT:Google, null REFINEMENT:YouTube, null REFINEMENT:Amazon]");
    }

    @Test
    public void submittingOpensTheDefaultEngineRecordsItAndSendsSearch() throws Exception {
        StartWidgetSearchActivity activity = open(new Intent());
        // true submits at once. The expected URL form-encodes the text "a b&c" as a+b%26c.
        bar(activity).setQuery("a b&c", true);

        assertEquals("https://m.portal.example/search?q=a+b%26c&qsa=sIWwpPM&rtag=fyiwdgt&sig=YOUR_SIGNATURE", started().getDataString());
        assertTrue(activity.isFinishing());
        // The default engine is saved under the etag that also appears as the qsa value in the
        // URL, with a count of 1.
        await(() -> engine("sIWwpPM") != null);
        assertEquals(1, engine("sIWwpPM").getCount());
        assertEquals("!google.com", engine("sIWwpPM").getQuery());
        // server.stats holds the events the app sent. The wait ends once one has t set to search
        // and val set to the engine's bang without "!".
        await(() -> server.stats.stream().anyMatch(e -> "search".equals(e.get("t")) && "google.com".equals(e.get("val"))));

        // The 5 ms pause makes the second search's update time strictly later than the creation
        // time checked below.
        Thread.sleep(5);
        // Submitting again on the finishing activity still records the search, so the count rises
        // to 2.
        activity.onQueryTextSubmit("again");
        await(() -> engine("sIWwpPM").getCount() == 2);
        assertTrue(engine("sIWwpPM").getUpdateDate() > engine("sIWwpPM").getCreateDate());
    }

    @Test
    public void submittingWithoutABrowserShowsTheToast() throws Exception {
        StartWidgetSearchActivity activity = open(new Intent());
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, and
        // the screen answers with this toast.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        bar(activity).setQuery("cats", true);
        assertEquals("Unable to find default browser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingARefinementFillsTheBar() throws Exception {
        StartWidgetSearchActivity activity = typed("!y");
        assertRows(activity, "[null REFINEMENT:YouTube]");
        // Choosing a refinement puts its bang and a trailing space in the bar and starts nothing.
        bar(activity).onSuggestionClick(0);
        assertEquals("!yt ", bar(activity).getQuery().toString());
    }

    @Test
    public void choosingABangQueryWithEnterOpensItsUrlAndRecordsTheEngine() throws Exception {
        StartWidgetSearchActivity activity = typed("!w cat");
        assertRows(activity, "[null QUERY:cat, null QUERY:cats, null QUERY:catalog]");
        // Index 1 is "cats", which goes into the chosen engine's search URL.
        bar(activity).onSuggestionClick(1);

        assertEquals("https://en.wikipedia.org/w/index.php?search=cats", started().getDataString());
        // An engine chosen by its bang is saved with an etag made from the hex of the bang's
        // String.hashCode. Sites use the same rule with their URL.
        String etag = Integer.toHexString("!w".hashCode());
        await(() -> engine(etag) != null);
        assertEquals("Wikipedia", engine(etag).getTitle());
    }

    @Test
    public void choosingANavigationWithEnterRecordsTheSiteAndOpensIt() throws Exception {
        StartWidgetSearchActivity activity = open(new Intent());
        assertRows(activity, FAVOURITES);
        bar(activity).onSuggestionClick(0);
        assertEquals("https://www.wikipedia.org/", started().getDataString());
        String etag = Integer.toHexString("https://www.wikipedia.org/".hashCode());
        await(() -> site(etag) != null);
        assertEquals(1, site(etag).getCount());

        // Same etag but a new URL: selecting it again raises the count to 2 and replaces the
        // stored URL.
        Suggestion moved = new Suggestion(etag, "NAVIGATION", "Wikipedia", null, null, "https://wikipedia.example/", new startwidget.library.api.SuggestionResult());
        activity.onSuggestionSelected(moved, true);
        await(() -> site(etag).getCount() == 2);
        assertEquals("https://wikipedia.example/", site(etag).getUrl());
        // The saved site leads the zero-suggest favourites of the next search screen.
        assertRows(open(new Intent()), FAVOURITES);
    }

    @Test
    public void aVoiceResultSearchesItsTopMatch() throws Exception {
        ArrayList<String> matches = new ArrayList<>(List.of("weather today", "whether today"));
        StartWidgetSearchActivity activity = open(new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches));
        // Only the first voice match is searched, with the default engine.
        assertEquals("https://m.portal.example/search?q=weather+today&qsa=sIWwpPM&rtag=fyiwdgt&sig=YOUR_SIGNATURE", started().getDataString());
        assertTrue(activity.isFinishing());
        await(() -> engine("sIWwpPM") != null);
        // A voice search stores the bang query with a trailing space, unlike the typed search
        // above.
        assertEquals("!google.com ", engine("sIWwpPM").getQuery());
    }

    @Test
    public void aRefinementsActionButtonMakesItTheDefaultAndClearsTheBar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartWidgetSearchActivity activity = typed("!w");
        assertRows(activity, "[null REFINEMENT:Wikipedia, null REFINEMENT:Wolfram Alpha]");
        // The action button stores the refinement as this widget's default engine in Prefs and
        // empties the bar. The icon path appears only once its download finishes.
        tapFirstActionButton(activity);

        assertEquals("!w", Prefs.getDefaultSearchBang(context, WIDGET));
        assertEquals("Wikipedia", Prefs.getDefaultSuggestionTitle(context, WIDGET));
        assertEquals("https://en.wikipedia.org/w/index.php?search={{q}}", Prefs.getDefaultSearchUrl(context, WIDGET));
        assertEquals("", bar(activity).getQuery().toString());
        await(() -> Prefs.getDefaultSearchIconPath(context, WIDGET) != null);
    }

    @Test
    public void anIntentFromASecondWidgetActsOnThatWidget() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<StartWidgetSearchActivity> screen = Robolectric.buildActivity(StartWidgetSearchActivity.class, fromWidget(WIDGET)).setup();
        assertRows(screen.get(), FAVOURITES);
        // newIntent hands a second widget's intent to the same running screen, so the later pin
        // and voice search apply to widget 7.
        screen.newIntent(fromWidget(7));
        bar(screen.get()).setQuery("!w", false);
        assertRows(screen.get(), "[null REFINEMENT:Wikipedia, null REFINEMENT:Wolfram Alpha]");
        tapFirstActionButton(screen.get());
        assertEquals("!w", Prefs.getDefaultSearchBang(context, 7));

        // A voice result in a new intent is searched with widget 7's new default. The engine is
        // recorded under the etag Prefs holds for that widget.
        screen.newIntent(fromWidget(7).putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("tidal bore"))));
        assertEquals("https://en.wikipedia.org/w/index.php?search=tidal+bore", started().getDataString());
        String etag = Prefs.getDefaultSuggestionEtag(context, 7);
        await(() -> engine(etag) != null);
        assertEquals("Wikipedia", engine(etag).getTitle());
    }

    @Test
    public void connectivityChangesSwitchTheBarOfflineAndOnline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartWidgetSearchActivity activity = open(new Intent());
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();

        // Clearing the active network and sending the connectivity broadcast should switch the
        // hint to Offline. idle() runs the work the receiver posts.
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
        // getIdentifier looks up the framework's search_go_btn id inside the bar; clicking that
        // button opens settings.
        bar(activity).findViewById(activity.getResources().getIdentifier("android:id/search_go_btn", null, null)).performClick();
        Intent intent = started();
        assertEquals(StartWidgetSettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The settings intent carries this screen's widget id; 0 is returned only if the extra is
        // missing.
        assertEquals(WIDGET, intent.getIntExtra("WIDGET_ID", 0));
    }
}
