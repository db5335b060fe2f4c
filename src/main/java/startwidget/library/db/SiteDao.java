/*
 * Declares etag lookup, listing, insert and update for favourite sites; reads return RxJava types.
 */
package startwidget.library.db;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

public interface SiteDao {
    Maybe<FavoriteSite> findByEtag(String etag);

    Single<List<FavoriteSite>> getAll();

    void insert(FavoriteSite obj);

    void update(FavoriteSite obj);
}
