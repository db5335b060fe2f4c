/*
 * Checks how the tracker sends stats events to the test server, whose stats list records each
 * request's parameters, and which markers it keeps in the default SharedPreferences. A first event
 * also brings the once-only install event and the daily and monthly active events, and their
 * markers are stored. A server that cannot be reached leaves every marker unset. The tracker's
 * OkHttp connection pool ends with all its connections idle, which shows each answer was closed.
 */
package startwidget.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class StatsReporterTest extends AppTest {

    private static List<String> sent() {
        // The t parameter of each recorded request, which is the event name, in arrival order.
        return server.stats.stream().map(e -> e.get("t")).collect(Collectors.toList());
    }

    @Test
    public void installIsSentOnceAndActiveOnceADayAndAMonth() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Events that earlier tests sent may still be on their way.
        Thread.sleep(300);
        // Clearing after the pause keeps late events from earlier tests out of the four counted
        // below.
        server.stats.clear();
        StartWidgetApp.getTracker().sendEvent("newtab", null, null);
        // The four requests can arrive in any order, so the list is sorted before comparing. The
        // wait also covers the three prefs, so the checks below don't race their writes.
        await(() -> sent().size() == 4 && prefs.getBoolean("stats_once_install", false)
                && prefs.getInt("stats_last_active_day", 0) > 0 && prefs.getInt("stats_last_active_month", 0) > 0);
        assertEquals(List.of("active", "active_monthly", "install", "newtab"), sent().stream().sorted().collect(Collectors.toList()));
        // The day marker is whole days since the epoch: 1,700,000,000,000 ms divided by 86,400,000
        // gives day 19675.
        assertEquals((int) (System.currentTimeMillis() / 86400000), prefs.getInt("stats_last_active_day", 0));

        StartWidgetApp.getTracker().sendEvent("search", "w", null);
        await(() -> sent().size() == 5);
        // Just one more request is expected, since install and today's active events are already
        // recorded, so the fifth entry is search with val w.
        assertEquals("search", sent().get(4));
        assertEquals("w", server.stats.get(4).get("val"));
    }

    @Test
    public void nothingIsStoredWhenTheServerCannotBeReached() throws Throwable {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        boolean[] failed = {false};
        // Nothing listens on port 1 of the loopback address, so the send cannot connect, and the
        // callback is expected to report that with code 500.
        withBaseUrl("http://127.0.0.1:1", () -> {
            StartWidgetApp.getTracker().sendOnce("rated", null, new startwidget.library.api.StatsCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, Throwable ex) {
                    failed[0] = code == 500;
                }
            });
            await(() -> failed[0]);
            // The extra half second gives any late pref write time to happen, so the checks below
            // would catch a stored marker.
            Thread.sleep(500);
        });
        // None of the markers may be set, including the install and active ones that a successful
        // send would have stored.
        assertFalse(prefs.getBoolean("stats_once_rated", false));
        assertFalse(prefs.getBoolean("stats_once_install", false));
        assertEquals(0, prefs.getInt("stats_last_active_day", 0));
    }

    @Test
    public void eachAnswerIsClosedSoItsConnectionIsFreedForTheNext() throws Throwable {
        // httpClient is private, so it is read by reflection to reach the OkHttp client's
        // connection pool.
        Field field = StartWidgetApp.getTracker().getClass().getDeclaredField("httpClient");
        field.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) field.get(StartWidgetApp.getTracker())).connectionPool();
        whileAnswering("ok", () -> {
            StartWidgetApp.getTracker().sendEvent("newtab", null, null);
            // OkHttp returns a connection to the pool as idle only after the response body is
            // closed, so idle equal to the total means every answer was closed.
            await(() -> pool.connectionCount() > 0 && pool.idleConnectionCount() == pool.connectionCount());
        });
    }
}
