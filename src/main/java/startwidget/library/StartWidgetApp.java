/*
 * Keeps the process-wide database, suggestion client, stats reporter and settings activity class
 * in one static instance. initialize has to run once before any getter: each getter throws
 * IllegalStateException until then, and a second initialize call throws as well. The search
 * activity reads the database, tracker and suggestion client from here in its onCreate.
 */
package startwidget.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.room.Room;

import okhttp3.OkHttpClient;

import startwidget.library.api.StatsReporter;
import startwidget.library.api.SuggestionClient;
import startwidget.library.db.AppDatabase;

public class StartWidgetApp {
    private static StartWidgetApp instance;

    private AppDatabase database;

    private SuggestionClient suggestionClient;

    private StatsReporter tracker;

    private Class<? extends Activity> activityClass = StartWidgetSettingsActivity.class;

    private StartWidgetApp() {
        
    }

    public static AppDatabase getDatabase() {
        if (instance == null) {
            throw new IllegalStateException("StartWidget is not initialized.");
        }

        return instance.database;
    }

    public static Class<? extends Activity> getActivityClass() {
        if (instance == null) {
            throw new IllegalStateException("StartWidget is not initialized.");
        }

        return instance.activityClass;
    }

    public static StatsReporter getTracker() {
        if (instance == null) {
            throw new IllegalStateException("StartWidget is not initialized.");
        }

        return instance.tracker;
    }

    public static SuggestionClient getSuggestionClient() {
        if (instance == null) {
            throw new IllegalStateException("StartWidget is not initialized.");
        }

        return instance.suggestionClient;
    }

    public static void initialize(Context context, String product, String version, String trackingId, String clientId, String storeId,
                                  SharedPreferences preferences, OkHttpClient client,
                                  Class<? extends Activity> activityClass) {
        if (instance != null) {
            throw new IllegalStateException("StartWidget has already been initialized.");
        }

        instance = new StartWidgetApp();

        // Room builds a database file named "database"; with destructive fallback, a schema change
        // that has no migration drops and recreates the tables, losing stored engines and sites.
        instance.database = Room.databaseBuilder(context,
                AppDatabase.class, "database")
                .fallbackToDestructiveMigration()
                .build();

        // A null class keeps the default settings activity.
        if (activityClass != null) {
            instance.activityClass = activityClass;
        }

        // The suggestion client and the stats reporter share this one HTTP client, a fresh default
        // client when none is passed.
        if (client == null) {
            client = new OkHttpClient();
        }

        // trackingId becomes the tag of both services and storeId their source, while clientId is
        // set as the secret only on the suggestion client.
        instance.suggestionClient = new SuggestionClient(client, product, version);
        instance.suggestionClient.setTag(trackingId);
        instance.suggestionClient.setSecret(clientId);
        instance.suggestionClient.setSource(storeId);

        instance.tracker = new StatsReporter(client, product, version, preferences);
        instance.tracker.setTag(trackingId);
        instance.tracker.setSource(storeId);
    }
}
