package startwidget.library.db;

import android.database.Cursor;

import androidx.room.c0;
import androidx.room.d0;
import androidx.room.p0;
import androidx.room.s0;
import androidx.room.t0;
import androidx.room.z0.b_2;
import androidx.room.z0.c_2;

import c.a.g_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Backs SearchEngineDao with the FavoriteSearchEngines table. Each write runs between c() and g().
 * Each read runs inside the Callable it hands on, not when the method is called.
 */
public final class SearchEngineDaoImpl implements SearchEngineDao {
  private final p0 database;

  private final d0<SearchEngine> insertionAdapter;

  private final c0<SearchEngine> updateAdapter;

  public SearchEngineDaoImpl(p0 database) {
    this.database = database;
    this.insertionAdapter = new d0<SearchEngine>(database) {
      @Override
      public String d() {
        // nullif(?, 0) turns id 0 into NULL, so SQLite assigns the next AUTOINCREMENT id. Any
        // other id replaces that row. OR REPLACE also deletes a different row holding the same
        // etag. For example, inserting id 0 with etag "x" while row 5 has etag "x" removes row 5
        // and stores the new entry under a fresh id.
        return "INSERT OR REPLACE INTO `FavoriteSearchEngines` (`id`,`etag`,`title`,`image`,`query`,`url`,`count`,`create_date`,`update_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Binds the entity's fields to the statement's placeholders.
      @Override
      public void g(a.n.a.f_2 stmt, SearchEngine value) {
        // Placeholders 1 to 9 follow the column order in d(). A null string binds NULL. The
        // primitives are bound as they are.
        stmt.u(1, value.id);
        if (value.getEtag() == null) {
          stmt.E(2);
        } else {
          stmt.s(2, value.getEtag());
        }
        if (value.getTitle() == null) {
          stmt.E(3);
        } else {
          stmt.s(3, value.getTitle());
        }
        if (value.getImage() == null) {
          stmt.E(4);
        } else {
          stmt.s(4, value.getImage());
        }
        if (value.getQuery() == null) {
          stmt.E(5);
        } else {
          stmt.s(5, value.getQuery());
        }
        if (value.getUrl() == null) {
          stmt.E(6);
        } else {
          stmt.s(6, value.getUrl());
        }
        stmt.u(7, value.getCount());
        stmt.u(8, value.getCreateDate());
        stmt.u(9, value.getUpdateDate());
      }
    };
    this.updateAdapter = new c0<SearchEngine>(database) {
      @Override
      public String d() {
        // The row is chosen by id and the id is written back unchanged. If the new etag collides
        // with another row, the statement aborts. If no row has this id, nothing changes.
        return "UPDATE OR ABORT `FavoriteSearchEngines` SET `id` = ?,`etag` = ?,`title` = ?,`image` = ?,`query` = ?,`url` = ?,`count` = ?,`create_date` = ?,`update_date` = ? WHERE `id` = ?";
      }

      @Override
      public void g(a.n.a.f_2 stmt, SearchEngine value) {
        stmt.u(1, value.id);
        if (value.getEtag() == null) {
          stmt.E(2);
        } else {
          stmt.s(2, value.getEtag());
        }
        if (value.getTitle() == null) {
          stmt.E(3);
        } else {
          stmt.s(3, value.getTitle());
        }
        if (value.getImage() == null) {
          stmt.E(4);
        } else {
          stmt.s(4, value.getImage());
        }
        if (value.getQuery() == null) {
          stmt.E(5);
        } else {
          stmt.s(5, value.getQuery());
        }
        if (value.getUrl() == null) {
          stmt.E(6);
        } else {
          stmt.s(6, value.getUrl());
        }
        stmt.u(7, value.getCount());
        stmt.u(8, value.getCreateDate());
        stmt.u(9, value.getUpdateDate());
        // Placeholder 10 is the WHERE id and holds the same value as placeholder 1.
        stmt.u(10, value.id);
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(SearchEngine obj) {
    // y() is reached only if the write returns normally. g() always runs, including after an
    // exception.
    database.b();
    database.c();
    try {
      insertionAdapter.h(obj);
      database.y();
    } finally {
      database.g();
    }
  }

  @Override
  public void update(SearchEngine obj) {
    database.b();
    database.c();
    try {
      updateAdapter.h(obj);
      database.y();
    } finally {
      database.g();
    }
  }

  @Override
  public g_2<List<SearchEngine>> searchByQuery(String query) {
    // The query is a prefix match: "go" matches "google" and "go". A % or _ inside the query acts
    // as a wildcard. A null query makes NULL || '%' NULL, so nothing matches. Rows with count 0 or
    // less are skipped. At most 20 rows come back, highest count first, with ties in no fixed
    // order.
    final s0 _statement = s0.Z("SELECT * FROM FavoriteSearchEngines WHERE `query` LIKE ? || '%' AND count > 0 order by count desc LIMIT 20", 1);
    int _argIndex = 1;
    if (query == null) {
      _statement.E(_argIndex);
    } else {
      _statement.s(_argIndex, query);
    }
    return t0.a(new Callable<List<SearchEngine>>() {
      @Override
      public List<SearchEngine> call() {
        Cursor _cursor = c_2.b(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.e(_cursor, "id");
          final int _cursorIndexOfEtag = b_2.e(_cursor, "etag");
          final int _cursorIndexOfTitle = b_2.e(_cursor, "title");
          final int _cursorIndexOfImage = b_2.e(_cursor, "image");
          final int _cursorIndexOfQuery = b_2.e(_cursor, "query");
          final int _cursorIndexOfUrl = b_2.e(_cursor, "url");
          final int _cursorIndexOfCount = b_2.e(_cursor, "count");
          final int _cursorIndexOfCreateDate = b_2.e(_cursor, "create_date");
          final int _cursorIndexOfUpdateDate = b_2.e(_cursor, "update_date");
          // The list is presized to the row count, which is never more than 20.
          final List<SearchEngine> _result = new ArrayList<SearchEngine>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpEtag;
            if (_cursor.isNull(_cursorIndexOfEtag)) {
              _tmpEtag = null;
            } else {
              _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final String _tmpQuery;
            if (_cursor.isNull(_cursorIndexOfQuery)) {
              _tmpQuery = null;
            } else {
              _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            // count and both dates are NOT NULL columns, so they are read without a null check.
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final long _tmpCreate_date;
            _tmpCreate_date = _cursor.getLong(_cursorIndexOfCreateDate);
            final long _tmpUpdate_date;
            _tmpUpdate_date = _cursor.getLong(_cursorIndexOfUpdateDate);
            final SearchEngine _item;
            _item = new SearchEngine(_tmpEtag,_tmpTitle,_tmpImage,_tmpQuery,_tmpUrl,_tmpCount,_tmpCreate_date,_tmpUpdate_date);
            // The constructor takes no id, so the id is set afterwards.
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is bound once, so every call() reruns the query with the same argument until
      // the Callable is collected.
      @Override
      protected void finalize() {
        _statement.c0();
      }
    });
  }

  @Override
  public c.a.c_2<SearchEngine> findByEtag(String etag) {
    // A null etag binds NULL. `etag` = NULL is never true, so no row is found, not even rows whose
    // etag is NULL.
    final s0 _statement = s0.Z("SELECT * FROM FavoriteSearchEngines WHERE `etag` = ?", 1);
    int _argIndex = 1;
    if (etag == null) {
      _statement.E(_argIndex);
    } else {
      _statement.s(_argIndex, etag);
    }
    return c.a.c_2.b(new Callable<SearchEngine>() {
      @Override
      public SearchEngine call() {
        Cursor _cursor = c_2.b(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.e(_cursor, "id");
          final int _cursorIndexOfEtag = b_2.e(_cursor, "etag");
          final int _cursorIndexOfTitle = b_2.e(_cursor, "title");
          final int _cursorIndexOfImage = b_2.e(_cursor, "image");
          final int _cursorIndexOfQuery = b_2.e(_cursor, "query");
          final int _cursorIndexOfUrl = b_2.e(_cursor, "url");
          final int _cursorIndexOfCount = b_2.e(_cursor, "count");
          final int _cursorIndexOfCreateDate = b_2.e(_cursor, "create_date");
          final int _cursorIndexOfUpdateDate = b_2.e(_cursor, "update_date");
          final SearchEngine _result;
          // Only the first row is read. With no row, call() returns null.
          if(_cursor.moveToFirst()) {
            final String _tmpEtag;
            if (_cursor.isNull(_cursorIndexOfEtag)) {
              _tmpEtag = null;
            } else {
              _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final String _tmpQuery;
            if (_cursor.isNull(_cursorIndexOfQuery)) {
              _tmpQuery = null;
            } else {
              _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final long _tmpCreate_date;
            _tmpCreate_date = _cursor.getLong(_cursorIndexOfCreateDate);
            final long _tmpUpdate_date;
            _tmpUpdate_date = _cursor.getLong(_cursorIndexOfUpdateDate);
            _result = new SearchEngine(_tmpEtag,_tmpTitle,_tmpImage,_tmpQuery,_tmpUrl,_tmpCount,_tmpCreate_date,_tmpUpdate_date);
            _result.id = _cursor.getLong(_cursorIndexOfId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.c0();
      }
    });
  }
}
