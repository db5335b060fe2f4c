package startwidget.library.db;

import androidx.room.h0;
import androidx.room.r0;
import androidx.room.z;
import androidx.room.z0.c_2;
import androidx.room.z0.f_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each data access object is created at most once. The fields are volatile so the unlocked first
 * check in each accessor never sees a half-built instance.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile SearchEngineDao _searchEngineDao;

  private volatile SiteDao _siteDao;

  // Builds the open helper that creates, opens and validates the schema (version 3).
  @Override
  protected a.n.a.c_2 f(z configuration) {
    final r0 openHelper = new r0(configuration, new r0.a_2(3) {
      @Override
      public void a(a.n.a.b_2 _db) {
        // IF NOT EXISTS makes running this again on a partly created database harmless.
        _db.q("CREATE TABLE IF NOT EXISTS `FavoriteSearchEngines` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `etag` TEXT, `title` TEXT, `image` TEXT, `query` TEXT, `url` TEXT, `count` INTEGER NOT NULL, `create_date` INTEGER NOT NULL, `update_date` INTEGER NOT NULL)");
        // The unique etag index rejects a second row with the same non-null etag. SQLite still
        // allows any number of rows whose etag is NULL.
        _db.q("CREATE UNIQUE INDEX IF NOT EXISTS `index_FavoriteSearchEngines_etag` ON `FavoriteSearchEngines` (`etag`)");
        _db.q("CREATE INDEX IF NOT EXISTS `index_FavoriteSearchEngines_query` ON `FavoriteSearchEngines` (`query`)");
        // Unlike FavoriteSearchEngines, this table has no query index. g() expects exactly one
        // index here, so adding an index in this method alone would fail validation.
        _db.q("CREATE TABLE IF NOT EXISTS `FavoriteSites` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `etag` TEXT, `title` TEXT, `image` TEXT, `query` TEXT, `url` TEXT, `count` INTEGER NOT NULL, `create_date` INTEGER NOT NULL, `update_date` INTEGER NOT NULL)");
        _db.q("CREATE UNIQUE INDEX IF NOT EXISTS `index_FavoriteSites_etag` ON `FavoriteSites` (`etag`)");
        _db.q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id keeps a single row, and OR REPLACE overwrites it on every run.
        _db.q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2701c6e72dc137358c4881c8b31b57be')");
      }

      @Override
      public void b(a.n.a.b_2 _db) {
        // Only the two entity tables are dropped. The room_master_table row survives and is
        // overwritten when the tables are created again.
        _db.q("DROP TABLE IF EXISTS `FavoriteSearchEngines`");
        _db.q("DROP TABLE IF EXISTS `FavoriteSites`");
        if (h != null) {
          int _size = h.size();
          for (int _i = 0; _i < _size; _i++) {
            h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(a.n.a.b_2 _db) {
        if (h != null) {
          int _size = h.size();
          for (int _i = 0; _i < _size; _i++) {
            h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(a.n.a.b_2 _db) {
        // The database is stored before p(_db) and the loop run, so both see the newly opened
        // database.
        a_5 = _db;
        p(_db);
        if (h != null) {
          int _size = h.size();
          for (int _i = 0; _i < _size; _i++) {
            h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(a.n.a.b_2 _db) {
      }

      @Override
      public void f(a.n.a.b_2 _db) {
        c_2.a(_db);
      }

      // Compares the expected table layout with the one found on disk.
      @Override
      protected r0.b_2 g(a.n.a.b_2 _db) {
        final HashMap<String, f_2.a_2> _columnsFavoriteSearchEngines = new HashMap<String, f_2.a_2>(9);
        _columnsFavoriteSearchEngines.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsFavoriteSearchEngines.put("etag", new f_2.a_2("etag", "TEXT", false, 0, null, 1));
        _columnsFavoriteSearchEngines.put("title", new f_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsFavoriteSearchEngines.put("image", new f_2.a_2("image", "TEXT", false, 0, null, 1));
        _columnsFavoriteSearchEngines.put("query", new f_2.a_2("query", "TEXT", false, 0, null, 1));
        _columnsFavoriteSearchEngines.put("url", new f_2.a_2("url", "TEXT", false, 0, null, 1));
        _columnsFavoriteSearchEngines.put("count", new f_2.a_2("count", "INTEGER", true, 0, null, 1));
        _columnsFavoriteSearchEngines.put("create_date", new f_2.a_2("create_date", "INTEGER", true, 0, null, 1));
        _columnsFavoriteSearchEngines.put("update_date", new f_2.a_2("update_date", "INTEGER", true, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysFavoriteSearchEngines = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesFavoriteSearchEngines = new HashSet<f_2.d_2>(2);
        _indicesFavoriteSearchEngines.add(new f_2.d_2("index_FavoriteSearchEngines_etag", true, Arrays.asList("etag")));
        _indicesFavoriteSearchEngines.add(new f_2.d_2("index_FavoriteSearchEngines_query", false, Arrays.asList("query")));
        final f_2 _infoFavoriteSearchEngines = new f_2("FavoriteSearchEngines", _columnsFavoriteSearchEngines, _foreignKeysFavoriteSearchEngines, _indicesFavoriteSearchEngines);
        final f_2 _existingFavoriteSearchEngines = f_2.a(_db, "FavoriteSearchEngines");
        // On a mismatch the result reports both layouts, and FavoriteSites is not checked.
        if (! _infoFavoriteSearchEngines.equals(_existingFavoriteSearchEngines)) {
          return new r0.b_2(false, "FavoriteSearchEngines(startwidget.library.db.FavoriteSearchEngines).\n"
                  + " Expected:\n" + _infoFavoriteSearchEngines + "\n"
                  + " Found:\n" + _existingFavoriteSearchEngines);
        }
        final HashMap<String, f_2.a_2> _columnsFavoriteSites = new HashMap<String, f_2.a_2>(9);
        _columnsFavoriteSites.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsFavoriteSites.put("etag", new f_2.a_2("etag", "TEXT", false, 0, null, 1));
        _columnsFavoriteSites.put("title", new f_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsFavoriteSites.put("image", new f_2.a_2("image", "TEXT", false, 0, null, 1));
        _columnsFavoriteSites.put("query", new f_2.a_2("query", "TEXT", false, 0, null, 1));
        _columnsFavoriteSites.put("url", new f_2.a_2("url", "TEXT", false, 0, null, 1));
        _columnsFavoriteSites.put("count", new f_2.a_2("count", "INTEGER", true, 0, null, 1));
        _columnsFavoriteSites.put("create_date", new f_2.a_2("create_date", "INTEGER", true, 0, null, 1));
        _columnsFavoriteSites.put("update_date", new f_2.a_2("update_date", "INTEGER", true, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysFavoriteSites = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesFavoriteSites = new HashSet<f_2.d_2>(1);
        _indicesFavoriteSites.add(new f_2.d_2("index_FavoriteSites_etag", true, Arrays.asList("etag")));
        final f_2 _infoFavoriteSites = new f_2("FavoriteSites", _columnsFavoriteSites, _foreignKeysFavoriteSites, _indicesFavoriteSites);
        final f_2 _existingFavoriteSites = f_2.a(_db, "FavoriteSites");
        if (! _infoFavoriteSites.equals(_existingFavoriteSites)) {
          return new r0.b_2(false, "FavoriteSites(startwidget.library.db.FavoriteSites).\n"
                  + " Expected:\n" + _infoFavoriteSites + "\n"
                  + " Found:\n" + _existingFavoriteSites);
        }
        return new r0.b_2(true, null);
      }
    }, "2701c6e72dc137358c4881c8b31b57be", "8a6457a03fa5be99a7682fb475509b1a");
    final a.n.a.c_2.b_2 _sqliteConfig = a.n.a.c_2.b_2.a(configuration.b).c(configuration.c).b(openHelper).a();
    final a.n.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected h0 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both tables are listed, with no shadow tables or views.
    return new h0(this, _shadowTablesMap, _viewTables, "FavoriteSearchEngines","FavoriteSites");
  }

  // Type converters required by each DAO.
  @Override
  protected Map<Class<?>, List<Class<?>>> k() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SearchEngineDao.class, SearchEngineDaoImpl.getRequiredConverters());
    // The SiteDao implementation class is FavoriteSiteDao, not a name ending in Impl.
    _typeConvertersMap.put(SiteDao.class, FavoriteSiteDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Double-checked creation: the unlocked read serves later calls. The second check under the lock
   * stops two threads that both saw null from creating two instances.
   */
  @Override
  public SearchEngineDao searchEngineDao() {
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
