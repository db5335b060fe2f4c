/*
 * Checks the app's start-up under Robolectric: the Application class from the manifest, the
 * services StartWidgetApp hands out, the launcher activity, and that the database opens with its
 * tables and schema version. It then checks that StartWidgetApp rejects a second initialize, and
 * that every getter throws once its instance field is emptied. The second test needs the app
 * already initialized for its first check, so it clears the instance only afterwards.
 */
package startwidget.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import startwidget.library.db.AppDatabase;
import startwidget.library.db.SearchEngine;

public class StartTest extends AppTest {

    @Test
    public void appStartsWithItsServicesAndTheSettingsScreenAsLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // RuntimeEnvironment creates the Application class named in the manifest, so this checks
        // the manifest entry as well as the class.
        assertEquals(StartWidgetApplication.class, context.getClass());
        assertNotNull(StartWidgetApp.getSuggestionClient());
        assertNotNull(StartWidgetApp.getTracker());
        assertEquals(StartWidgetSettingsActivity.class, StartWidgetApp.getActivityClass());

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(StartWidgetSettingsActivity.class.getName(), launch.getComponent().getClassName());

        // The database opens, creates both tables and validates its schema at version 3.
        AppDatabase db = StartWidgetApp.getDatabase();
        // Each DAO call runs on Schedulers.io() and blocks until it ends, so the insert is in
        // place before the query that counts it.
        Completable.fromAction(() -> db.searchEngineDao().insert(new SearchEngine("e", "t", null, "!t ", "u", 1, 1, 1)))
                .subscribeOn(Schedulers.io()).blockingAwait();
        assertEquals(1, db.searchEngineDao().searchByQuery("!t").subscribeOn(Schedulers.io()).blockingGet().size());
        assertEquals(0, db.siteDao().getAll().subscribeOn(Schedulers.io()).blockingGet().size());
        // getVersion reads SQLite's user_version, which the open helper sets to the schema version
        // when it creates or upgrades the file.
        assertEquals(3, db.getOpenHelper().getReadableDatabase().getVersion());
    }

    @Test
    public void gettersThrowBeforeInitializeAndASecondInitializeThrows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertThrows(IllegalStateException.class, () -> StartWidgetApp.initialize(context, "p", "1", null, null, null, null, null, null));

        // The getters are checked only after the instance is emptied: with it present they would
        // return values, and initialize above needs it present to throw.
        clear(StartWidgetApp.class, "instance");
        assertThrows(IllegalStateException.class, StartWidgetApp::getDatabase);
        assertThrows(IllegalStateException.class, StartWidgetApp::getSuggestionClient);
        assertThrows(IllegalStateException.class, StartWidgetApp::getTracker);
        assertThrows(IllegalStateException.class, StartWidgetApp::getActivityClass);
    }
}
