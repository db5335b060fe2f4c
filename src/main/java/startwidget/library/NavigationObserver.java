package startwidget.library;

import android.util.Log;

import c.a.a_2;
import c.a.d_2;
import c.a.l.b_2;

import startwidget.library.db.FavoriteSite;

/**
 * Callback for the etag lookup in recordNavigation. url is the second constructor argument, ahead
 * of etag. Errors are only logged.
 */
class NavigationObserver implements d_2<FavoriteSite> {
    final StartWidgetSearchActivity activity;
    final String url;
    final String etag;
    final String title;
    final String image;
    final String query;

    NavigationObserver(StartWidgetSearchActivity activity, String url, String etag,
                       String title, String image, String query) {
        this.activity = activity;
        this.url = url;
        this.etag = etag;
        this.title = title;
        this.image = image;
        this.query = query;
    }

    @Override
    public void a(Throwable e) {
        Log.e("onError", "" + e.getMessage());
    }

    @Override
    public void b(b_2 d) {

    }

    @Override
    public void d() {
        a_2.a(new InsertNavigationRunnable(this)).b();
    }

    @Override
    public void c(FavoriteSite site) {
        a_2.a(new UpdateVisitRunnable(this, site)).b();
    }
}
