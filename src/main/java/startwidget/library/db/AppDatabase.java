/*
 * Declares the Room database and one accessor for each DAO type.
 */
package startwidget.library.db;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract SearchEngineDao searchEngineDao();
    public abstract SiteDao siteDao();
}
