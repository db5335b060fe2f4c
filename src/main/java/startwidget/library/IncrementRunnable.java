/*
 * Raises the use count of a search engine row that was already found, stamps it with the current
 * time and writes it back; InsertObserver runs it when its etag lookup finds a match.
 */
package startwidget.library;

import io.reactivex.functions.Action;

import java.util.Calendar;

import startwidget.library.db.SearchEngine;

class IncrementRunnable implements Action {
    final InsertObserver observer;
    final SearchEngine searchEngine;

    IncrementRunnable(InsertObserver observer, SearchEngine searchEngine) {
        this.observer = observer;
        this.searchEngine = searchEngine;
    }

    @Override
    public void run() {
        searchEngine.setCount(searchEngine.getCount() + 1);
        searchEngine.setUpdateDate(Calendar.getInstance().getTimeInMillis());

        observer.activity.database.searchEngineDao().update(searchEngine);
    }
}
