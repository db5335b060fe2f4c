/*
 * Stores and reads search-engine favourites in the FavoriteSearchEngines table through Room. The
 * constructor builds two reusable statement adapters, one for insert-or-replace and one for update
 * by id, that bind the nine fields in the same column order. The two reads bind their argument at
 * once, map each cursor row to a SearchEngine and set its id after construction. The pooled
 * statement is released only when the read's callable is finalized.
 */
package startwidget.library.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Backs SearchEngineDao with the FavoriteSearchEngines table. Each write runs between beginTransaction() and endTransaction().
 * Each read runs inside the Callable it hands on, not when the method is called.
 */
public final class SearchEngineDaoImpl implements SearchEngineDao {
  /**
   * Shared by both adapters and both read callables; every statement and transaction goes through
   * it.
   */
  private final RoomDatabase database;

  /**
   * Built once in the constructor and reused for every insert.
   */
  private final EntityInsertionAdapter<SearchEngine> insertionAdapter;

  /**
   * handle() binds one entity and executes the UPDATE.
   */
  private final EntityDeletionOrUpdateAdapter<SearchEngine> updateAdapter;

  public SearchEngineDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<SearchEngine>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next autoincrement id,
        // while any other id is written as given: id 0 gets a fresh id, id 7 writes row 7. OR
        // REPLACE deletes a row that collides on id or on the unique etag and inserts the new one,
        // so inserting id 0 with an existing etag moves that etag to a new id.
        return "INSERT OR REPLACE INTO `FavoriteSearchEngines` (`id`,`etag`,`title`,`image`,`query`,`url`,`count`,`create_date`,`update_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Binds the entity's fields to the statement's placeholders.
      @Override
      public void bind(SupportSQLiteStatement stmt, SearchEngine value) {
        // Placeholders 1 to 9 follow the column order in createQuery(). A null string binds NULL. The
        // primitives are bound as they are.
        stmt.bindLong(1, value.id);
        if (value.getEtag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEtag());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImage());
        }
        if (value.getQuery() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getQuery());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        stmt.bindLong(7, value.getCount());
        stmt.bindLong(8, value.getCreateDate());
        stmt.bindLong(9, value.getUpdateDate());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<SearchEngine>(database) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including id; the id is bound again at placeholder 10 as the
        // WHERE key. An id that matches no row changes nothing and raises no error. Under OR
        // ABORT, an etag already held by another row breaks the unique index and the statement
        // throws.
        return "UPDATE OR ABORT `FavoriteSearchEngines` SET `id` = ?,`etag` = ?,`title` = ?,`image` = ?,`query` = ?,`url` = ?,`count` = ?,`create_date` = ?,`update_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchEngine value) {
        // Placeholders 1 to 9 are bound as in the insert adapter; placeholder 10 repeats id to
        // select the row.
        stmt.bindLong(1, value.id);
        if (value.getEtag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEtag());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImage());
        }
        if (value.getQuery() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getQuery());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl());
        }
        stmt.bindLong(7, value.getCount());
        stmt.bindLong(8, value.getCreateDate());
        stmt.bindLong(9, value.getUpdateDate());
        stmt.bindLong(10, value.id);
      }
    };
  }

  /**
   * Every column is a string or a primitive, so no type converters are needed; AppDatabase_Impl
   * registers this list for SearchEngineDao.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(SearchEngine obj) {
    // setTransactionSuccessful() is reached only if the write returns normally. endTransaction() always runs, including after an
    // exception.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(obj);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(SearchEngine obj) {
    // Same transaction pattern as insert; an update that throws, such as on a duplicate etag, is
    // rolled back.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handle(obj);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Single<List<SearchEngine>> searchByQuery(String query) {
    // Prefix match: '%' is appended to the argument, so "go" matches "google" but not "ago".
    // SQLite's LIKE ignores ASCII case by default, and a '%' or '_' inside the argument acts as a
    // wildcard. Rows with count 0 are left out, and at most 20 rows come back, highest count
    // first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FavoriteSearchEngines WHERE `query` LIKE ? || '%' AND count > 0 order by count desc LIMIT 20", 1);
    int _argIndex = 1;
    // A null argument makes NULL || '%' evaluate to NULL, so LIKE matches no row and the Single
    // emits an empty list.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // The statement is bound once here; each subscription runs this callable and queries again, so
    // results reflect the table at subscription time.
    return Single.fromCallable(new Callable<List<SearchEngine>>() {
      @Override
      public List<SearchEngine> call() {
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indices are looked up once per query; getColumnIndexOrThrow throws if a column is
          // missing, so a renamed column fails here instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
          // Sized to the row count, which the LIMIT keeps at 20 or fewer.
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
            final int _tmpCount;
            // count and both dates are NOT NULL columns, so they are read without a null check.
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final long _tmpCreate_date;
            _tmpCreate_date = _cursor.getLong(_cursorIndexOfCreateDate);
            final long _tmpUpdate_date;
            _tmpUpdate_date = _cursor.getLong(_cursorIndexOfUpdateDate);
            final SearchEngine _item;
            _item = new SearchEngine(_tmpEtag,_tmpTitle,_tmpImage,_tmpQuery,_tmpUrl,_tmpCount,_tmpCreate_date,_tmpUpdate_date);
            // The constructor takes no id, so the primary key is set after the entity is built.
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when mapping throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement must stay bound for every later subscription, so it goes back to
        // the pool only when this callable is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<SearchEngine> findByEtag(String etag) {
    // The unique etag index allows at most one matching row, and moveToFirst below reads only the
    // first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FavoriteSearchEngines WHERE `etag` = ?", 1);
    int _argIndex = 1;
    // etag = NULL is never true in SQL, so a null argument always gives an empty Maybe, even when
    // rows with a null etag exist.
    if (etag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, etag);
    }
    return Maybe.fromCallable(new Callable<SearchEngine>() {
      @Override
      public SearchEngine call() {
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
          final SearchEngine _result;
          // With no row the result stays null, and Maybe.fromCallable treats a null return as
          // completing without a value.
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
            // Rows are mapped the same way as in searchByQuery, with id set after construction.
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
        _statement.release();
      }
    });
  }
}
