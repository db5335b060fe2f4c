/*
 * Records another visit to a favorite site that already exists: it raises the count, replaces the
 * stored url with the one just opened, stamps the current time and writes the row back.
 */
package startwidget.library;

import io.reactivex.functions.Action;

import java.util.Calendar;

import startwidget.library.db.FavoriteSite;

class UpdateVisitRunnable implements Action {
    final NavigationObserver observer;
    final private FavoriteSite site;

    UpdateVisitRunnable(NavigationObserver observer, FavoriteSite site) {
        this.observer = observer;
        this.site = site;
    }

    @Override
    public void run() {
        site.setCount(site.getCount() + 1);
        site.setUrl(observer.url);
        site.setUpdateDate(Calendar.getInstance().getTimeInMillis());

        observer.activity.database.siteDao().update(site);
    }
}
