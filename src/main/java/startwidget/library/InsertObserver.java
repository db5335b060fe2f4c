/*
 * Receives the result of looking up a search engine by etag and turns it into one database write.
 * A found row is passed to IncrementRunnable to raise its count, while an empty result makes
 * InsertRunnable add a new row from the fields held here. The activity reference gives those
 * actions their route to the DAOs. Each action runs at once on the thread that delivers the lookup
 * result, and lookup errors are only logged.
 */
package startwidget.library;

import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;

import startwidget.library.db.SearchEngine;

class InsertObserver implements MaybeObserver<SearchEngine> {
    final StartWidgetSearchActivity activity;
    final String etag;
    final String title;
    final String image;
    final String bang;
    final String url;

    InsertObserver(StartWidgetSearchActivity activity, String etag, String title, String image, String bang, String url) {
        this.activity = activity;
        this.etag = etag;
        this.title = title;
        this.image = image;
        this.bang = bang;
        this.url = url;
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
        Completable.fromAction(new InsertRunnable(this)).subscribe();
    }

    @Override
    public void onSuccess(final SearchEngine searchEngine) {
        Completable.fromAction(new IncrementRunnable(this, searchEngine)).subscribe();
    }
}
