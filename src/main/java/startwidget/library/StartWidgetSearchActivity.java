/*
 * Runs the search bar that a widget or notification opens: it reads which widget launched it,
 * starts in voice, site-search or empty-bar mode, and sends each text change to the suggestion
 * client. Responses reach SearchResultHandler, which may add locally stored engines or favorite
 * sites read from Room on an io thread, then swaps the adapter's cursor on the UI thread. Picking
 * a suggestion or submitting opens a browser intent and records the engine or site through
 * InsertObserver or NavigationObserver, and a submit then closes the activity. widgetId,
 * searchUrl, currentInput and lastResult are shared by these paths.
 */
package startwidget.library;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import startwidget.library.api.Input;
import startwidget.library.api.Suggestion;
import startwidget.library.api.SuggestionClient;
import startwidget.library.api.SuggestionGroup;
import startwidget.library.api.SuggestionListener;
import startwidget.library.api.SuggestionResult;
import startwidget.library.db.AppDatabase;
import startwidget.library.db.FavoriteSite;
import startwidget.library.db.SearchEngine;
import startwidget.library.helper.IconCache;
import startwidget.library.helper.LaunchSource;
import startwidget.library.helper.Prefs;
import startwidget.library.notification.SearchBarNotifier;
import startwidget.library.ui.CustomSearchView;
import startwidget.library.ui.SearchQueryListener;
import startwidget.library.ui.SuggestionAdapter;
import startwidget.library.ui.SuggestionCursor;

public class StartWidgetSearchActivity extends AppCompatActivity implements SearchQueryListener {

    /**
     * Room database taken from StartWidgetApp in onCreate; package-visible so the observers and
     * runnables can reach its DAOs.
     */
    AppDatabase database;

    /**
     * Launch source read from the intent's SEARCH_SOURCE extra; LaunchSource.isTrackable on it
     * decides whether selections and searches are tracked.
     */
    private String source = LaunchSource.NotificationAction.UNKNOWN.toString();

    private SuggestionClient suggestionService;

    private BroadcastReceiver connectivityReceiver;

    /**
     * Text that was in the bar before a suggestion replaced it; sent with the next suggestion
     * request only and then cleared.
     */
    private String previousQuery;

    /**
     * Latest text still waiting for its matching suggestion response; set to null once that
     * response arrives, after which further responses are dropped.
     */
    private String currentQuery;

    private CustomSearchView searchView;

    private SuggestionAdapter suggestionAdapter;

    /**
     * Cached search template for widgetId, with {{q}} where the encoded query goes; null means it
     * is read again from preferences.
     */
    private String searchUrl;

    /**
     * Input of the last published result; when set, submitting uses its bang URL instead of the
     * default engine.
     */
    private Input currentInput;

    /**
     * Most recent suggestion response, reused when local suggestions finish loading on the io
     * thread.
     */
    private SuggestionResult lastResult;

    /**
     * Widget that opened the activity, -2 when the intent carries none; picks the per-widget
     * preferences.
     */
    private int widgetId;

    /**
     * Handed to the adapter in onResume; reacts to changes of the default bang or icon path.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    ScrollView scrollView;

    /**
     * Builds a VIEW intent by putting the UTF-8 form-encoded query in place of {{q}}; for example
     * "cats & dogs" becomes "cats+%26+dogs". The template is read lazily and kept until searchUrl
     * is reset.
     */
    private Intent buildSearchIntent(String query) {
        if (searchUrl == null) {
            searchUrl = Prefs.getDefaultSearchUrl(this, widgetId);
        }

        try {
           return new Intent(Intent.ACTION_VIEW, Uri.parse(searchUrl.replace("{{q}}", URLEncoder.encode(query, "UTF-8"))));
        } catch (UnsupportedEncodingException e) {

            //should never happen
            throw new AssertionError("UTF-8 not supported");
        }
    }

    /**
     * NEW_TASK lets a non-activity context such as a widget start the activity, and CLEAR_TOP
     * clears activities above an existing instance of it in the task.
     */
    public static void launch(Context context, String source, int widgetId) {
        Intent intent = new Intent(context, StartWidgetSearchActivity.class);
        intent.putExtra("SEARCH_SOURCE", source);
        intent.putExtra("WIDGET_ID", widgetId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Chooses the start mode from the intent: voice results search at once and finish, a true
     * SEARCH_QUERY extra opens site search, and anything else asks the bar for empty-query
     * suggestions. It uses searchView and database, so onCreate calls it only after both are set.
     */
    private void handleIntent(Intent intent) {
        List<String> voiceQuery = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

        Bundle data = new Bundle();

        source = intent.getStringExtra("SEARCH_SOURCE");

        data.putString(LaunchSource.KEY_SOURCE, source);

        boolean finish = false;

        if ((voiceQuery != null) && !voiceQuery.isEmpty()) {
            // Only the first recognition result is searched.
            String query = voiceQuery.get(0);

            // Reloaded so the template belongs to the current widgetId, which onNewIntent may have
            // changed.
            searchUrl = Prefs.getDefaultSearchUrl(this, widgetId);

            Intent searchIntent = buildSearchIntent(query);

            // The bang is recorded with a trailing space appended here, which the typed-submit
            // path does not add.
            this.recordSearch(
                  Prefs.getDefaultSuggestionEtag(getBaseContext(), widgetId),
                  Prefs.getDefaultSuggestionTitle(getBaseContext(), widgetId),
                  Prefs.getDefaultSearchIconUrl(getBaseContext(), widgetId),
                  Prefs.getDefaultSearchBang(getBaseContext(), widgetId) + " ",
                  Prefs.getDefaultSearchUrl(getBaseContext(), widgetId)
            );

            // With no app able to open the URL, startActivity throws ActivityNotFoundException,
            // which is shown as a toast instead of crashing.
            try {
                startActivity(searchIntent);
            } catch (ActivityNotFoundException e) {
                showBrowserError();
            }

            data.putString(LaunchSource.KEY_TRIGGER, LaunchSource.Trigger.VOICE.toString());

            finish = true;
        } else if (intent.getBooleanExtra("SEARCH_QUERY", false)) {
            searchView.triggerSiteSearch();

           data.putString(LaunchSource.KEY_TRIGGER, LaunchSource.Trigger.SITE_SEARCH.toString());
        } else {
            searchView.triggerZeroSuggest();
            data.putString(LaunchSource.KEY_TRIGGER, LaunchSource.Trigger.BAR.toString());
        }

        LaunchSource.isTrackable(source);

        // Only the voice path closes the activity; the other two leave the bar open for typing.
        if (finish) {
            this.finish();
        }
    }

    /**
     * Redraws the search bar notification with this activity as the context.
     */
    private void refreshNotifications() {
        SearchBarNotifier notifier = new SearchBarNotifier();

        notifier.updateNotification(this, (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Redraws the notification and the widgets with the base context; called when the default bang
     * or icon path changes.
     */
    private void refreshWidgets() {
        SearchBarNotifier notifier = new SearchBarNotifier();

        notifier.updateNotification(getBaseContext(), (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE));
        notifier.updateWidgets(getBaseContext(), (AppWidgetManager) getBaseContext().getSystemService(Context.APPWIDGET_SERVICE));
    }

    /**
     * Looks up the engine by etag on an io thread; InsertObserver then raises the found row's
     * count or inserts a new row, so each etag keeps one row whose count grows with every search.
     */
    private void recordSearch(String etag, String title, String image, String bang, String url) {
        database.searchEngineDao()
              .findByEtag(etag)
              .subscribeOn(Schedulers.io())
              .subscribe(new InsertObserver(this, etag, title, image, bang, url));
    }

    /**
     * Same pattern for favorite sites: a found etag gets its count raised and url replaced, a
     * missing one is inserted.
     */
    private void recordNavigation(String etag, String title, String image, String query, String url) {
        database.siteDao()
              .findByEtag(etag)
              .subscribeOn(Schedulers.io())
              .subscribe(new NavigationObserver(this, url, etag, title, image, query));
    }

    /**
     * Runs on each connectivity broadcast: online mode also redraws the widgets and the
     * notification, offline mode only switches the bar.
     */
    private void updateConnectionMode() {
        if (IconCache.isNetworkAvailable(this)) {
            searchView.setOnlineMode();

            AppWidgetManager widgetManager = (AppWidgetManager) getSystemService(Context.APPWIDGET_SERVICE);
            SearchBarNotifier notifier = new SearchBarNotifier();

            notifier.updateWidgets(this, widgetManager);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifier.updateNotification(this, notificationManager);
        } else {
            searchView.setOfflineMode();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; because the connectivity broadcast is
     * sticky, registering also delivers the current state right away and sets the starting mode.
     */
    private void registerConnectivityReceiver() {
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateConnectionMode();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Shows a long toast at the top of the screen, offset 45 pixels down.
     */
    private void showBrowserError() {
        Toast myToast = Toast.makeText(getApplicationContext(), "Unable to find default browser", Toast.LENGTH_LONG);
        myToast.setGravity(Gravity.TOP, 0, 45);
        myToast.show();

        Bundle data = new Bundle();
        data.putString(LaunchSource.KEY_ERROR, "ActivityNotFoundException");
    }

    /**
     * Handles a chosen suggestion by its type, where isEnter marks a commit rather than a preview.
     * Refinements and uncommitted items only fill the bar, a committed bang query opens its bang
     * URL, a plain query is set with isEnter as the submit flag, and a committed navigation opens
     * the site URL. A missing browser ends in the error toast.
     */
    @Override
    public void onSuggestionSelected(Suggestion item, boolean isEnter) {
        Bundle data = new Bundle();

        try {
            if ("REFINEMENT".equals(item.getType())) {
                // Saving the old text lets the next suggestion request carry it as the previous
                // query.
                previousQuery = searchView.getQuery().toString();

                searchView.setQuery(item.getQuery(), false);
            } else if ("QUERY".equals(item.getType())) {
                previousQuery = searchView.getQuery().toString();

                if (item.isBangQuery()) {
                    searchView.setQuery(item.getQuery(), false);

                    if (isEnter) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getBangUrl()));

                        searchView.getContext().startActivity(intent);

                        // The engine recorded is the one from the result that produced this
                        // suggestion, not the widget's default.
                        Input input = item.getSuggestionResult().getInput();

                        recordSearch(
                              input.getEtag(),
                              input.getTitle(),
                              input.getImage(),
                              input.getBang(),
                              input.getUrl()
                        );
                    }
                } else {
                    searchView.setQuery(item.getQuery(), isEnter);
                }
            } else if ("NAVIGATION".equals(item.getType())) {
                if (isEnter) {
                    recordNavigation(
                          item.getEtag(),
                          item.getTitle(),
                          item.getImage(),
                          item.getQuery(),
                          item.getUrl()
                    );

                    // Requests suggestions again for the text still in the bar before leaving for
                    // the site.
                    this.onQueryTextChange(searchView.getQuery().toString());

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));

                    searchView.getContext().startActivity(intent);
                } else {
                    searchView.setQuery(item.getQuery(), false);
                }
            }

            if (LaunchSource.isTrackable(source)) {
                data.putString(LaunchSource.KEY_SUGGESTION_TYPE, item.getType());

                data.putString(LaunchSource.KEY_SOURCE, source);
                data.putBoolean(LaunchSource.KEY_IS_ENTER, isEnter);
                data.putBoolean(LaunchSource.KEY_IS_BANG_QUERY, item.isBangQuery());
                data.putBoolean(LaunchSource.KEY_IS_ZERO_SUGGESTION, item.isZeroSuggestion());
            }
        } catch (ActivityNotFoundException e) {
            showBrowserError();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -2 marks a launch without a widget id; preference lookups receive it as it is.
        widgetId = getIntent().getIntExtra("WIDGET_ID", -2);

        // The default engine's icon is fetched again only when online, its cached copy has
        // expired, and an icon URL is set.
        if (IconCache.isNetworkAvailable(getApplicationContext())) {
            if (IconCache.isIconExpired(getApplicationContext(), widgetId)) {
                String newUrl =  Prefs.getDefaultSearchIconUrl(getApplicationContext(), widgetId);

                if (!TextUtils.isEmpty(newUrl)) {
                    IconCache.cacheIcon(getApplicationContext(), widgetId, newUrl);
                }
            }
        }

        database = StartWidgetApp.getDatabase();

        // Portrait is locked on every Android version except 8.0 (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_start_widget_search);

        StartWidgetApp.getTracker().sendEvent("newtab", null, null);

        suggestionService = StartWidgetApp.getSuggestionClient();

        searchView = findViewById(R.id.searchView);
        searchView.setWidgetId(widgetId);
        searchView.setSuggestionListener(this);
        searchView.setOnClickListener(null);

        registerConnectivityReceiver();

        // The adapter starts on an empty cursor and is swapped to real results by
        // publishSuggestions.
        SuggestionCursor cursor = new SuggestionCursor(new ArrayList<>());
        suggestionAdapter = new SuggestionAdapter(this, cursor, 0, this, widgetId);
        searchView.setSuggestionsAdapter(suggestionAdapter);

        suggestionService.setAllowEmptyQuery(true);
        searchView.setSearchIcon(null);

        scrollView = findViewById(R.id.scroll_view);
        // Any touch on the surrounding scroll view closes the activity; returning true consumes
        // the event.
        scrollView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();

                return true;
            }
        });

        // Only two keys matter: a new default bang redraws the widgets and clears the bar's icon
        // and text, so the next request uses the new engine, while a new icon path only redraws
        // the widgets.
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if ("default_search_bang".equals(key)) {
                    refreshWidgets();
                    searchView.setSearchIcon(null);

                    searchView.setQuery("", false);
                }

                if ("default_search_icon_path".equals(key)) {
                    refreshWidgets();
                }
            }
        };

        handleIntent(getIntent());

        refreshNotifications();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.MAIN, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration made in onCreate.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);

        // The new intent may come from another widget, so the widget id, the cached search URL, the
        // bar and the adapter follow it.
        widgetId = intent.getIntExtra("WIDGET_ID", -2);
        searchUrl = null;
        searchView.setWidgetId(widgetId);
        suggestionAdapter.setAppWidgetId(widgetId);
        handleIntent(intent);
    }

    @Override
    public void onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            searchView.setSuggestionsAdapter(null);
            suggestionAdapter.changeCursor(new SuggestionCursor(new ArrayList<>()));
            searchView.setSuggestionsAdapter(suggestionAdapter);
        }

        currentQuery = newText;

        String tmpPrevQuery = previousQuery;

        previousQuery = null;

        suggestionService.search(newText, tmpPrevQuery, Prefs.getDefaultSuggestionEtag(this, widgetId), new SearchResultHandler());
    }

    @Override
    public void onQueryTextSubmit(String query) {
        try {
            String bang;
            Intent intent;

            if (currentInput != null) {
                bang = currentInput.getBang();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentInput.getBangUrl(query)));

                recordSearch(
                      currentInput.getEtag(),
                      currentInput.getTitle(),
                      currentInput.getImage(),
                      currentInput.getBang(),
                      currentInput.getUrl()
                );
            } else {
                bang = Prefs.getDefaultSearchBang(this, widgetId);
                intent = buildSearchIntent(query);

                this.recordSearch(
                    Prefs.getDefaultSuggestionEtag(getBaseContext(), widgetId),
                    Prefs.getDefaultSuggestionTitle(getBaseContext(), widgetId),
                    Prefs.getDefaultSearchIconUrl(getBaseContext(), widgetId),
                    Prefs.getDefaultSearchBang(getBaseContext(), widgetId),
                    Prefs.getDefaultSearchUrl(getBaseContext(), widgetId)
                );
            }

            searchView.getContext().startActivity(intent);

            // Only the first "!" is stripped for tracking, so "!w" is sent as "w"; a null bang is
            // sent as null.
            if (LaunchSource.isTrackable(source)) {
                if (bang != null) {
                    bang = bang.replaceFirst("!", "");
                }

                StartWidgetApp.getTracker().sendEvent("search", bang, null);
            }

            finish();
        } catch (ActivityNotFoundException e) {
            showBrowserError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        suggestionAdapter.setPreferenceListener(preferenceListener);

        suggestionAdapter.changeCursor(((SuggestionCursor) suggestionAdapter.getCursor()).reload());
    }

    /**
     * Receives responses from the suggestion client and either publishes them directly or first
     * loads stored engines or favorite sites and merges them in front.
     */
    private class SearchResultHandler implements SuggestionListener {
        /**
         * Puts local suggestions first and, while they number fewer than maxResults, appends the
         * remote ones not already among them; with 3 local items and a limit of 8, every other
         * remote item follows those 3. The list is not cut to maxResults, and a null or empty
         * local list leaves the result untouched.
         */
        private void mergeSuggestions(List<Suggestion> suggestions, SuggestionResult result, int maxResults) {
            if ((suggestions != null) && !suggestions.isEmpty()) {
                if (suggestions.size() < maxResults) {
                    final List<Suggestion> remotes = result.getSuggestions();
                    remotes.removeAll(suggestions);
                    suggestions.addAll(remotes);
                }

                result.setSuggestions(suggestions);
            }
        }

        /**
         * Turns stored engines matching the query into REFINEMENT suggestions whose query ends in
         * a space, so picking one puts the engine text plus a space in the bar; the list is
         * published with lastResult.
         */
        private void loadRefinements(String query) {
            database.searchEngineDao().searchByQuery(query).map(new Function<List<SearchEngine>, List<Suggestion>>() {
                @Override
                public List<Suggestion> apply(List<SearchEngine> engines) {
                    List<Suggestion> suggestions = new LinkedList<Suggestion>();

                    for (SearchEngine engine : engines) {
                        suggestions.add(new Suggestion(engine.getEtag(), "REFINEMENT",
                              engine.getTitle(), engine.getImage(), engine.getQuery() + " ", engine.getUrl(), new SuggestionResult()));
                    }

                    return suggestions;
                }
            })
            .subscribeOn(Schedulers.io())
            .subscribe(new SingleObserver<List<Suggestion>>() {
                @Override
                public void onError(Throwable e) {
                    Log.e("onError", "" + e.getMessage());
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(List<Suggestion> suggestions) {
                    publishSuggestions(suggestions, lastResult);
                }
            });
        }

        /**
         * Turns every stored favorite site into a NAVIGATION suggestion for the empty-bar case,
         * published with lastResult.
         */
        private void loadNavigationSuggestions() {
            database.siteDao()
                .getAll()
                .map(new Function<List<FavoriteSite>, List<Suggestion>>() {
                       @Override
                       public List<Suggestion> apply(List<FavoriteSite> sites) {
                           List<Suggestion> suggestions = new LinkedList<Suggestion>();

                           for (FavoriteSite site : sites) {
                               suggestions.add(new Suggestion(site.getEtag(), "NAVIGATION",
                                       site.getTitle(), site.getImage(), site.getQuery(), site.getUrl(), new SuggestionResult()));
                           }

                           return suggestions;
                       }
                   })
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<Suggestion>>() {
                    @Override
                    public void onError(Throwable error) {
                        Log.e("onError", "" + error.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<Suggestion> suggestions) {
                        publishSuggestions(suggestions, lastResult);
                    }
                });
        }

        /**
         * currentInput is set on the calling thread, which may be an io thread, before the UI work
         * is posted. Empty-query results merge with a limit of 8 and are grouped under FAVORITES
         * with arguments 4 and 2, while typed queries merge with a limit of 20 and are grouped
         * with a null name and arguments 1 and 20.
         */
        private void publishSuggestions(List<Suggestion> suggestions, final SuggestionResult result) {
            currentInput = result.getInput();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bar shows the image of the result's engine when there is one, otherwise
                    // its icon is set to null.
                    if ((result.getInput() != null) && (result.getInput().getImage() != null)) {
                        searchView.setSearchIcon(result.getInput().getImage());
                    } else {
                        searchView.setSearchIcon(null);
                    }

                    List<SuggestionGroup> groups;

                    if (result.isZeroSuggestion()) {
                        mergeSuggestions(suggestions, result, 8);

                        groups = result.getSuggestionsAsGroups("FAVORITES", 4, 2);
                    } else {
                        mergeSuggestions(suggestions, result, 20);

                        groups = result.getSuggestionsAsGroups(null, 1, 20);
                    }

                    suggestionAdapter.changeCursor(new SuggestionCursor(groups));
                }
            });
        }

        @Override
        public void onError(startwidget.library.api.Error error, Throwable throwable) {

        }

        @Override
        public void onSuccess(SuggestionResult result) {
            lastResult = result;

            if (currentQuery != null) {
                if (result.getQ().equalsIgnoreCase(currentQuery)) {
                    currentQuery = null;
                }

                if (result.getInput() != null) {
                    publishSuggestions(null, lastResult);
                } else {
                    if (result.isZeroSuggestion()) {
                        loadNavigationSuggestions();
                    } else {
                        // Whitespace is removed before the engine lookup, so "g maps" looks up
                        // "gmaps".
                        loadRefinements(result.getQ().replaceAll("\\s+", ""));
                    }
                }
            }
        }
    }
}
