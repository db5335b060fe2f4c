package startwidget.library.db;

import c.a.g_2;

import java.util.List;

public interface SearchEngineDao {

    /**
     * Because etag is unique, at most one row can match.
     */
    c.a.c_2<SearchEngine> findByEtag(String etag);

    // Entries whose query starts with the given text, most used first.
    g_2<List<SearchEngine>> searchByQuery(String query);

    void insert(SearchEngine obj);

    void update(SearchEngine obj);
}
