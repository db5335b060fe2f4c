/*
 * Receives the result of looking up a favorite site by etag and turns it into one database write.
 * A match goes to UpdateVisitRunnable, which also stores this observer's url on the row, while an
 * empty result inserts a new site through InsertNavigationRunnable. The fields carry the chosen
 * suggestion's details to those actions. Each action runs at once on the thread that delivers the
 * result, and errors are only logged.
 */
package startwidget.library;

import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;

import startwidget.library.db.FavoriteSite;

class NavigationObserver implements MaybeObserver<FavoriteSite> {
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
    public void onError(Throwable e) {
        Log.e("onError", "" + e.getMessage());
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onComplete() {
        Completable.fromAction(new InsertNavigationRunnable(this)).subscribe();
    }

    @Override
    public void onSuccess(FavoriteSite site) {
        Completable.fromAction(new UpdateVisitRunnable(this, site)).subscribe();
    }
}
