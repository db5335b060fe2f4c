/*
 * Hosts the three settings fragments for one widget id and loads the server's suggestions for the
 * grid. The fetch callback marks each suggestion pinned if the widget's favourites contain it,
 * using the default favourites when the widget has none, then fills the grid on the UI thread.
 * Clicks in the fragments call back into this activity. Pinning saves the pinned suggestions as
 * the widget's favourites group and redraws every widget. The colour dialog's result is saved and
 * the matching fragment refreshed.
 */
package startwidget.library;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import b.b.a.a_2;

import startwidget.library.api.Error;
import startwidget.library.api.Suggestion;
import startwidget.library.api.SuggestionGroup;
import startwidget.library.api.SuggestionListener;
import startwidget.library.api.SuggestionResult;
import startwidget.library.helper.Prefs;
import startwidget.library.notification.SearchBarNotifier;
import startwidget.library.settings.NotificationSettingsFragment;
import startwidget.library.settings.SuggestionsFragment;
import startwidget.library.settings.WidgetSettingsFragment;
import startwidget.library.ui.SuggestionWidgetProvider;

/**
 * Settings screen for one widget: the suggestion grid with the install button, the widget's look
 * and the notification's look, one fragment each.
 */
public class StartWidgetSettingsActivity extends AppCompatActivity implements a_2.Listener {

    /**
     * The server's suggestions for the grid, each pinned when the widget's favourites hold it.
     * Null until they arrive.
     */
    public List<Suggestion> suggestions;

    /**
     * Read from the WIDGET_ID extra; it keys the favourites group this screen reads and writes.
     */
    private int widgetId;

    private SuggestionsFragment suggestionsFragment;

    private WidgetSettingsFragment widgetSettingsFragment;

    private NotificationSettingsFragment notificationSettingsFragment;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a widget's, start
     * this screen.
     */
    public static void start(Context context, int widgetId) {
        Intent intent = new Intent(context, StartWidgetSettingsActivity.class);
        intent.putExtra("WIDGET_ID", widgetId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_widget_settings);

        // The same fallback as the search screen's when no widget id is given.
        widgetId = getIntent().getIntExtra("WIDGET_ID", -2);

        // The fragments are kept in fields so that the fetch callback and the click handlers can
        // refresh them later.
        suggestionsFragment = new SuggestionsFragment();
        widgetSettingsFragment = new WidgetSettingsFragment();
        widgetSettingsFragment.setWidgetId(widgetId);
        notificationSettingsFragment = new NotificationSettingsFragment();

        // commitNow attaches the fragments synchronously, so they exist before the fetch callback
        // calls setupSuggestionList.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.suggestions_container, suggestionsFragment)
                .replace(R.id.widget_settings_container, widgetSettingsFragment)
                .replace(R.id.notification_settings_container, notificationSettingsFragment)
                .commitNow();

        StartWidgetApp.getSuggestionClient().fetchPromoBangs(new SuggestionListener() {
            // A failed fetch leaves suggestions null and the grid as it was.
            @Override
            public void onError(Error error, Throwable ex) {
            }

            @Override
            public void onSuccess(SuggestionResult result) {
                final List<Suggestion> received = result.getSuggestions();
                // The saved favourites are read on the callback's thread. List.contains matches
                // through Suggestion's equals, so a favourite counts only if it equals a received
                // suggestion.
                List<Suggestion> favorites = favorites().getSuggestions();

                for (Suggestion suggestion : received) {
                    suggestion.setPinned(favorites.contains(suggestion));
                }

                // The field is assigned and the grid rebuilt on the UI thread, in that order.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        suggestions = received;
                        suggestionsFragment.setupSuggestionList();
                    }
                });
            }
        });
    }

    /**
     * Returns the widget's own favourites group, or the shared default suggestions when that
     * widget has none saved.
     */
    private SuggestionGroup favorites() {
        SuggestionGroup group = Prefs.getDefaultSuggestionGroup(this, widgetId);

        return group == null ? Prefs.getDefaultSuggestions(this) : group;
    }

    /**
     * Pins or unpins the suggestion. The pinned ones become the widget's favourites, then the
     * grid and the widgets are redrawn.
     */
    public void onSuggestionButtonClick(Suggestion suggestion) {
        // Pinned state lives on the Suggestion objects in suggestions, so flipping it here and
        // rescanning the whole list gives the new favourites in server order. For example, pinning
        // the third of five when the first is already pinned saves [first, third].
        suggestion.setPinned(!suggestion.isPinned());

        List<Suggestion> pinned = new ArrayList<>();
        for (Suggestion item : suggestions) {
            if (item.isPinned()) {
                pinned.add(item);
            }
        }

        // The group replaces the widget's saved favourites as a whole; when none is pinned, an
        // empty group is saved.
        Prefs.setDefaultSuggestionGroup(this, new SuggestionGroup(SuggestionGroup.FAVORITES, pinned), widgetId);

        suggestionsFragment.setupSuggestionList();
        // Every placed widget is redrawn, not only this one, so all of them pick up the new
        // favourites.
        new SearchBarNotifier().updateWidgets(this, AppWidgetManager.getInstance(this));
    }

    /**
     * Asks the home screen to add the search bar where the platform offers that, else tells the
     * user how to add it.
     */
    public void installBarButtonClick(Button button) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        // requestPinAppWidget exists from Android 8.0 on, and even there the launcher may not
        // support it, hence both checks. The null arguments mean no extras and no success
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            appWidgetManager.requestPinAppWidget(new ComponentName(this, SuggestionWidgetProvider.class), null, null);
        } else {
            Toast.makeText(this, "Touch and hold the home screen, choose Widgets and add the search bar", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The colour dialog's choice: its tag names the page whose colour it is.
     */
    @Override
    public void onColorChosen(String tag, int color) {
        // Colours are saved without the widget id, and a tag other than these two is ignored.
        if ("widget".equals(tag)) {
            Prefs.setWidgetColor(this, color);
            widgetSettingsFragment.refreshAll();
        } else if ("notification".equals(tag)) {
            Prefs.setNotificationColor(this, color);
            notificationSettingsFragment.refreshAll();
        }
    }
}
