package startwidget.library.db;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

public interface SearchEngineDao {

    /**
     * Because etag is unique, at most one row can match.
     */
    Maybe<SearchEngine> findByEtag(String etag);

    // Entries whose query starts with the given text, most used first.
    Single<List<SearchEngine>> searchByQuery(String query);

    void insert(SearchEngine obj);

    void update(SearchEngine obj);
}
