/*
 * Checks how the engine and site DAO queries filter and order rows. Every write and read runs on
 * the io scheduler, and the test thread blocks until each one finishes.
 */
package startwidget.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import startwidget.library.db.AppDatabase;
import startwidget.library.db.FavoriteSite;
import startwidget.library.db.SearchEngine;

public class DatabaseTest extends AppTest {

    @Test
    public void enginesMatchByQueryPrefixMostUsedFirstAndSitesAllMostUsedFirst() {
        AppDatabase db = StartWidgetApp.getDatabase();
        Completable.fromAction(() -> {
            // The sixth argument is what the expected order ranks by. Prefix "!w" matches the rows
            // with 2, 5 and 0, but not "!yt ". The row with 0 is expected to be left out, which
            // leaves the rows with 5 and 2, in that order.
            db.searchEngineDao().insert(new SearchEngine("1", "Wikipedia", null, "!w ", "u", 2, 1, 1));
            db.searchEngineDao().insert(new SearchEngine("2", "Wolfram", null, "!wa ", "u", 5, 1, 1));
            db.searchEngineDao().insert(new SearchEngine("3", "YouTube", null, "!yt ", "u", 9, 1, 1));
            db.searchEngineDao().insert(new SearchEngine("4", "Unused", null, "!wu ", "u", 0, 1, 1));
            db.siteDao().insert(new FavoriteSite("a", "A", null, null, "https://a.example/", 1, 1, 1));
            db.siteDao().insert(new FavoriteSite("b", "B", null, null, "https://b.example/", 3, 1, 1));
        }).subscribeOn(Schedulers.io()).blockingAwait();

        List<SearchEngine> engines = db.searchEngineDao().searchByQuery("!w").subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(List.of("Wolfram", "Wikipedia"), engines.stream().map(SearchEngine::getTitle).collect(Collectors.toList()));
        // getAll takes no filter, so both sites come back, B (3) ahead of A (1).
        List<FavoriteSite> sites = db.siteDao().getAll().subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(List.of("B", "A"), sites.stream().map(FavoriteSite::getTitle).collect(Collectors.toList()));
    }
}
