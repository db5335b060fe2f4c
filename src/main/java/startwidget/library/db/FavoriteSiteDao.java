/*
 * Reads and writes FavoriteSite rows with hand-written SQL on a RoomDatabase. Both writes bind the
 * same nine columns through bindRow, and the update binds the id again for its WHERE clause. Both
 * reads build and bind their query at once, but run it and map each cursor row in readAll only
 * when the returned Maybe or Single is subscribed. Writes run on the calling thread and must not
 * be called inside a suspending transaction.
 */
package startwidget.library.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Backs SiteDao with the FavoriteSites table, in the form of SearchEngineDaoImpl: each write runs
 * in a transaction, each read inside the Callable it hands on.
 */
public final class FavoriteSiteDao implements SiteDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<FavoriteSite> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<FavoriteSite> updateAdapter;

  public FavoriteSiteDao(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<FavoriteSite>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert with an existing id overwrite that row instead of failing.
        // nullif turns an id of 0 into NULL, so a new site gets its id from SQLite.
        return "INSERT OR REPLACE INTO `FavoriteSites` (`id`,`etag`,`title`,`image`,`query`,`url`,`count`,`create_date`,`update_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSite value) {
        bindRow(stmt, value);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<FavoriteSite>(database) {
      @Override
      public String createQuery() {
        // OR ABORT fails the statement on a constraint conflict. An id with no matching row
        // updates nothing and raises no error.
        return "UPDATE OR ABORT `FavoriteSites` SET `id` = ?,`etag` = ?,`title` = ?,`image` = ?,`query` = ?,`url` = ?,`count` = ?,`create_date` = ?,`update_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteSite value) {
        bindRow(stmt, value);
        // Parameter 10 is the WHERE id. The SET clause gets the same id, so an update never moves
        // a row.
        stmt.bindLong(10, value.id);
      }
    };
  }

  /**
   * No type converters are needed, as every column is text or an integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * bindString takes no null, so a null text is bound as SQL NULL instead.
   */
  private static void bindText(SupportSQLiteProgram stmt, int index, String text) {
    if (text == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, text);
    }
  }

  /**
   * The parameter order must match the column lists of both statements: id, etag, title, image,
   * query, url, count, create_date, update_date.
   */
  private static void bindRow(SupportSQLiteStatement stmt, FavoriteSite value) {
    stmt.bindLong(1, value.id);
    bindText(stmt, 2, value.getEtag());
    bindText(stmt, 3, value.getTitle());
    bindText(stmt, 4, value.getImage());
    bindText(stmt, 5, value.getQuery());
    bindText(stmt, 6, value.getUrl());
    stmt.bindLong(7, value.getCount());
    stmt.bindLong(8, value.getCreateDate());
    stmt.bindLong(9, value.getUpdateDate());
  }

  /**
   * Reads every row of the query into sites; a NULL text column reads as null.
   */
  private List<FavoriteSite> readAll(RoomSQLiteQuery statement) {
    // Columns are looked up by name, so their order in the table does not matter, and a missing
    // column throws. The finally block closes the cursor even when mapping fails.
    Cursor cursor = DBUtil.query(database, statement, false, null);
    try {
      final List<FavoriteSite> result = new ArrayList<FavoriteSite>(cursor.getCount());
      while (cursor.moveToNext()) {
        FavoriteSite site = new FavoriteSite(
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "etag")),
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "title")),
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "image")),
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "query")),
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "url")),
                cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "count")),
                cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "create_date")),
                cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "update_date")));
        // id is set after construction because the constructor has no id parameter.
        site.id = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
        result.add(site);
      }
      return result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public Maybe<FavoriteSite> findByEtag(String etag) {
    // The statement is bound now but runs on each subscription, on whatever thread subscribes.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM FavoriteSites WHERE `etag` = ?", 1);
    bindText(statement, 1, etag);
    // An empty result gives null, which completes the Maybe without a value.
    return Maybe.fromCallable(new Callable<FavoriteSite>() {
      @Override
      public FavoriteSite call() {
        List<FavoriteSite> sites = readAll(statement);
        // When several rows share one etag, the first one the database returns wins, since the
        // query has no ORDER BY.
        return sites.isEmpty() ? null : sites.get(0);
      }
    });
  }

  @Override
  public Single<List<FavoriteSite>> getAll() {
    // Most-used sites come first, ties come in the database's order, and an empty table gives an
    // empty list.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM FavoriteSites ORDER BY count DESC", 0);
    return Single.fromCallable(new Callable<List<FavoriteSite>>() {
      @Override
      public List<FavoriteSite> call() {
        return readAll(statement);
      }
    });
  }

  @Override
  public void insert(FavoriteSite obj) {
    // Throws when called inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(obj);
      // Without this call, endTransaction rolls back, so a failing insert leaves the table
      // unchanged.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(FavoriteSite obj) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle runs the UPDATE for obj, matched by its id.
      updateAdapter.handle(obj);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
