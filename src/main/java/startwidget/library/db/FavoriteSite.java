/*
 * Adds nothing to FavoriteRow; it gives FavoriteSiteDao a concrete type to build from each row and
 * to bind back.
 */
package startwidget.library.db;

/**
 * A visited site: one row of the FavoriteSites table.
 */
public class FavoriteSite extends FavoriteRow {
    public FavoriteSite(String etag, String title, String image, String query, String url, int count, long createDate, long updateDate) {
        super(etag, title, image, query, url, count, createDate, updateDate);
    }
}
