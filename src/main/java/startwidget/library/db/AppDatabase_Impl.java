/*
 * Implements AppDatabase for Room by creating two tables with identical columns, checking any
 * existing layout against the expected one, and passing open events to registered callbacks. Each
 * DAO is built lazily on first request and then shared. The invalidation tracker watches both
 * tables so observers hear about writes. clearAllTables empties both tables together inside one
 * transaction.
 */
package startwidget.library.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Created on the first call to searchEngineDao() and reused afterwards; volatile so the
   * unsynchronised first check sees a fully built instance.
   */
  private volatile SearchEngineDao _searchEngineDao;

  /**
   * Same lazy pattern, filled by siteDao().
   */
  private volatile SiteDao _siteDao;

  // Builds the open helper that creates, opens and validates the schema (version 3).
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 3 is the schema version; RoomOpenHelper weighs it against the stored version to choose
    // between creating the tables, migrating, or just opening.
    final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the autoincrement primary key; count and both dates are NOT NULL while every text
        // column accepts NULL, which is exactly what onValidateSchema expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FavoriteSearchEngines` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `etag` TEXT, `title` TEXT, `image` TEXT, `query` TEXT, `url` TEXT, `count` INTEGER NOT NULL, `create_date` INTEGER NOT NULL, `update_date` INTEGER NOT NULL)");
        // Stops two rows sharing a non-null etag, though SQLite still allows many rows whose etag
        // is NULL. An INSERT OR REPLACE that repeats an existing etag collides with this index and
        // replaces that row.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_FavoriteSearchEngines_etag` ON `FavoriteSearchEngines` (`etag`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_FavoriteSearchEngines_query` ON `FavoriteSearchEngines` (`query`)");
        // Unlike FavoriteSearchEngines, this table has no query index. onValidateSchema() expects exactly one
        // index here, so adding an index in this method alone would fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FavoriteSites` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `etag` TEXT, `title` TEXT, `image` TEXT, `query` TEXT, `url` TEXT, `count` INTEGER NOT NULL, `create_date` INTEGER NOT NULL, `update_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_FavoriteSites_etag` ON `FavoriteSites` (`etag`)");
        // room_master_table keeps the schema identity hash under the fixed id 42; Room compares it
        // with the hash given to RoomOpenHelper on open, and a mismatch fails the open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps a single row at id 42 if this runs against an existing table.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2701c6e72dc137358c4881c8b31b57be')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables; each registered callback is then told that a
        // destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `FavoriteSearchEngines`");
        _db.execSQL("DROP TABLE IF EXISTS `FavoriteSites`");
        // mCallbacks is null when no callbacks were registered, so every loop over it is guarded.
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables, so callbacks already see the empty tables.
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before internalInitInvalidationTracker(_db) and the loop run, so both see the newly opened
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step, removing the triggers Room uses to keep FTS tables in
        // sync.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected table layout with the one found on disk.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, the NOT NULL flag and the position in the primary key,
        // 1 for id and 0 for the rest. The map is keyed by name, so the order of these puts does
        // not matter.
        final HashMap<String, TableInfo.Column> _columnsFavoriteSearchEngines = new HashMap<String, TableInfo.Column>(9);
        _columnsFavoriteSearchEngines.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFavoriteSearchEngines.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, 1));
        _columnsFavoriteSearchEngines.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsFavoriteSearchEngines.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsFavoriteSearchEngines.put("query", new TableInfo.Column("query", "TEXT", false, 0, null, 1));
        _columnsFavoriteSearchEngines.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsFavoriteSearchEngines.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsFavoriteSearchEngines.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, 1));
        _columnsFavoriteSearchEngines.put("update_date", new TableInfo.Column("update_date", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteSearchEngines = new HashSet<TableInfo.ForeignKey>(0);
        // Both indexes from createAllTables must be listed; a missing, extra or differently unique
        // index makes the comparison fail.
        final HashSet<TableInfo.Index> _indicesFavoriteSearchEngines = new HashSet<TableInfo.Index>(2);
        _indicesFavoriteSearchEngines.add(new TableInfo.Index("index_FavoriteSearchEngines_etag", true, Arrays.asList("etag")));
        _indicesFavoriteSearchEngines.add(new TableInfo.Index("index_FavoriteSearchEngines_query", false, Arrays.asList("query")));
        final TableInfo _infoFavoriteSearchEngines = new TableInfo("FavoriteSearchEngines", _columnsFavoriteSearchEngines, _foreignKeysFavoriteSearchEngines, _indicesFavoriteSearchEngines);
        final TableInfo _existingFavoriteSearchEngines = TableInfo.read(_db, "FavoriteSearchEngines");
        // On a mismatch the expected and found layouts are returned as text, and Room fails the
        // open with that message rather than use a table of the wrong shape.
        if (! _infoFavoriteSearchEngines.equals(_existingFavoriteSearchEngines)) {
          return new RoomOpenHelper.ValidationResult(false, "FavoriteSearchEngines(startwidget.library.db.FavoriteSearchEngines).\n"
                  + " Expected:\n" + _infoFavoriteSearchEngines + "\n"
                  + " Found:\n" + _existingFavoriteSearchEngines);
        }
        // Same columns as FavoriteSearchEngines; only the index set differs.
        final HashMap<String, TableInfo.Column> _columnsFavoriteSites = new HashMap<String, TableInfo.Column>(9);
        _columnsFavoriteSites.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFavoriteSites.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, 1));
        _columnsFavoriteSites.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsFavoriteSites.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsFavoriteSites.put("query", new TableInfo.Column("query", "TEXT", false, 0, null, 1));
        _columnsFavoriteSites.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsFavoriteSites.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsFavoriteSites.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, 1));
        _columnsFavoriteSites.put("update_date", new TableInfo.Column("update_date", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteSites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteSites = new HashSet<TableInfo.Index>(1);
        _indicesFavoriteSites.add(new TableInfo.Index("index_FavoriteSites_etag", true, Arrays.asList("etag")));
        final TableInfo _infoFavoriteSites = new TableInfo("FavoriteSites", _columnsFavoriteSites, _foreignKeysFavoriteSites, _indicesFavoriteSites);
        final TableInfo _existingFavoriteSites = TableInfo.read(_db, "FavoriteSites");
        if (! _infoFavoriteSites.equals(_existingFavoriteSites)) {
          return new RoomOpenHelper.ValidationResult(false, "FavoriteSites(startwidget.library.db.FavoriteSites).\n"
                  + " Expected:\n" + _infoFavoriteSites + "\n"
                  + " Found:\n" + _existingFavoriteSites);
        }
        // Both tables match, so opening goes on.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2701c6e72dc137358c4881c8b31b57be", "8a6457a03fa5be99a7682fb475509b1a");
    // The RoomOpenHelper is set as the callback, so the SQLite helper calls it on create, upgrade
    // and open; the factory from the configuration builds the real helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread. Both deletes share one transaction: if either throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back, so both tables keep their
    // rows. room_master_table is left alone, so the identity hash survives.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FavoriteSearchEngines`");
      _db.execSQL("DELETE FROM `FavoriteSites`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views; the tracker watches just the two entity tables and notifies their
    // observers after writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FavoriteSearchEngines","FavoriteSites");
  }

  // Type converters required by each DAO.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO interface maps to the converters its implementation reports.
    _typeConvertersMap.put(SearchEngineDao.class, SearchEngineDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SiteDao.class, FavoriteSiteDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public SearchEngineDao searchEngineDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock keeps two racing threads from building two instances.
    if (_searchEngineDao != null) {
      return _searchEngineDao;
    } else {
      synchronized(this) {
        if(_searchEngineDao == null) {
          _searchEngineDao = new SearchEngineDaoImpl(this);
        }
        return _searchEngineDao;
      }
    }
  }

  @Override
  public SiteDao siteDao() {
    // Same double-checked pattern as searchEngineDao().
    if (_siteDao != null) {
      return _siteDao;
    } else {
      synchronized(this) {
        if(_siteDao == null) {
          _siteDao = new FavoriteSiteDao(this);
        }
        return _siteDao;
      }
    }
  }
}
