/*
 * Adds nothing to FavoriteRow; it only gives saved-search-engine rows their own type, apart from
 * visited sites.
 */
package startwidget.library.db;

/**
 * A saved search engine: one row of the FavoriteSearchEngines table.
 */
public class SearchEngine extends FavoriteRow {
    public SearchEngine(String etag, String title, String image, String query, String url, int count, long createDate, long updateDate) {
        super(etag, title, image, query, url, count, createDate, updateDate);
    }
}
