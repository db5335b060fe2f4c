/*
 * Inserts a search engine row built from an InsertObserver's details, run when the etag lookup
 * found nothing; the row starts at count 1 with the current time stored in both date columns.
 */
package startwidget.library;

import io.reactivex.functions.Action;

import java.util.Calendar;

import startwidget.library.db.SearchEngine;

class InsertRunnable implements Action {
    final InsertObserver observer;

    InsertRunnable(InsertObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        long nowMillis = Calendar.getInstance().getTimeInMillis();

        observer.activity.database.searchEngineDao().insert(new SearchEngine(observer.etag, observer.title, observer.image, observer.bang, observer.url, 1, nowMillis, nowMillis));
    }
}
