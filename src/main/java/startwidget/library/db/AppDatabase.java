package startwidget.library.db;

import androidx.room.p0;

/**
 * Declares one data access object per table; the implementation creates each lazily and reuses it.
 */
public abstract class AppDatabase extends p0 {
    public abstract SearchEngineDao searchEngineDao();
    public abstract SiteDao siteDao();
}
