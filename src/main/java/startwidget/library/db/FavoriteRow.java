/*
 * Holds the fields both favourite tables share. Only id, count, url and updateDate can change
 * after construction, and the DAO reads and writes every field by its column.
 */
package startwidget.library.db;

/**
 * The columns that the FavoriteSearchEngines and FavoriteSites tables share. count is how often a row
 * was used, and the dates are milliseconds since the epoch.
 */
public abstract class FavoriteRow {
    /**
     * 0 means not yet stored: the insert binds it through nullif(?, 0), so SQLite assigns a new
     * id. Reads set this field from the id column after construction, because the constructor does
     * not take it.
     */
    public long id;

    private String etag;
    private String title;
    private String image;
    private String query;
    private String url;
    private int count;
    private long createDate;
    private long updateDate;

    protected FavoriteRow(String etag, String title, String image, String query, String url, int count, long createDate, long updateDate) {
        this.etag = etag;
        this.title = title;
        this.image = image;
        this.query = query;
        this.url = url;
        this.count = count;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

    public String getEtag() {
        return etag;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getQuery() {
        return query;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    /**
     * Nothing here ties this date to count changes; a caller that bumps count sets both.
     */
    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
