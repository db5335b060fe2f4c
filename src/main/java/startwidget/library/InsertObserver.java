package startwidget.library;

import android.util.Log;

import c.a.a_2;
import c.a.d_2;
import c.a.l.b_2;

import startwidget.library.db.SearchEngine;

/**
 * Callback for the etag lookup in recordSearch. It holds the values for a new row; errors are only
 * logged.
 */
class InsertObserver implements d_2<SearchEngine> {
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
    public void a(Throwable e) {
        Log.e("onError", "" + e.getMessage());
    }

    @Override
    public void b(b_2 d) {

    }

    /**
     * Called without a row; inserts a new one from the captured values.
     */
    @Override
    public void d() {
        a_2.a(new InsertRunnable(this)).b();
    }

    /**
     * Called with the existing row; bumps its count.
     */
    @Override
    public void c(final SearchEngine searchEngine) {
        a_2.a(new IncrementRunnable(this, searchEngine)).b();
    }
}
