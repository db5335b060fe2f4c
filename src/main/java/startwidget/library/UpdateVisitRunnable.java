package startwidget.library;

import c.a.n.a_2;

import java.util.Calendar;

import startwidget.library.db.FavoriteSite;

/**
 * Bumps the site's use count, replaces its URL with the one just opened, and stamps lastUsed.
 */
class UpdateVisitRunnable implements a_2 {
    final NavigationObserver observer;
    final private FavoriteSite site;

    UpdateVisitRunnable(NavigationObserver observer, FavoriteSite site) {
        this.observer = observer;
        this.site = site;
    }

    @Override
    public void run() {
        site.setUseCount(site.getUseCount() + 1);
        site.setUrl(observer.url);
        site.setLastUsed(Calendar.getInstance().getTimeInMillis());

        observer.activity.database.siteDao().update(site);
    }
}
