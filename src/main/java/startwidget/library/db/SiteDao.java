package startwidget.library.db;

import c.a.g_2;

import java.util.List;

/**
 * Mirrors SearchEngineDao, but returns every entry instead of a prefix search.
 */
public interface SiteDao {
    c.a.c_2<FavoriteSite> findByEtag(String etag);

    g_2<List<FavoriteSite>> getAll();

    void insert(FavoriteSite obj);

    void update(FavoriteSite obj);
}
