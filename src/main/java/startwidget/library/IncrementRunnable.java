package startwidget.library;

import c.a.n.a_2;

import java.util.Calendar;

import startwidget.library.db.SearchEngine;

/**
 * Adds one to the engine's use count, stamps lastUsed with the current time in milliseconds, and
 * writes the row back.
 */
class IncrementRunnable implements a_2 {
    final InsertObserver observer;
    final SearchEngine searchEngine;

    IncrementRunnable(InsertObserver observer, SearchEngine searchEngine) {
        this.observer = observer;
        this.searchEngine = searchEngine;
    }

    @Override
    public void run() {
        searchEngine.setUseCount(searchEngine.getUseCount() + 1);
        searchEngine.setLastUsed(Calendar.getInstance().getTimeInMillis());

        observer.activity.database.searchEngineDao().update(searchEngine);
    }
}
