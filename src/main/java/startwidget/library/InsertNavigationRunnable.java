/*
 * Inserts a new favorite site row built from a NavigationObserver's fields when no row with that
 * etag was found; the row starts at count 1 with the same current time in both date columns.
 */
package startwidget.library;

import io.reactivex.functions.Action;

import java.util.Calendar;

import startwidget.library.db.FavoriteSite;

class InsertNavigationRunnable implements Action {
    final NavigationObserver observer;

    InsertNavigationRunnable(NavigationObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        long nowMillis = Calendar.getInstance().getTimeInMillis();

        observer.activity.database.siteDao().insert(new FavoriteSite(observer.etag,
                observer.title, observer.image, observer.query, observer.url,
                1, nowMillis, nowMillis));
    }
}
