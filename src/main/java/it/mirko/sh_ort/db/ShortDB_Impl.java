/*
 * Supplies the Room open helper and invalidation tracker for a database holding a single
 * `Response` table. When the database is opened, the delegate creates the table or drops it on
 * destructive migration, checks the existing columns against the expected shape, and starts change
 * tracking. Any callbacks in mCallbacks are forwarded on create, on open and on destructive
 * migration. clearAllTables empties the table inside a transaction, then checkpoints and vacuums
 * the file. The DAO is created lazily, only once, under double-checked locking.
 */
package it.mirko.sh_ort.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.ResponseDao;
import app.data.ResponseDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ShortDB_Impl extends ShortDB {
  /**
   * Volatile, so a DAO assigned inside the synchronized block is fully visible to threads that
   * read it without the lock.
   */
  public volatile ResponseDao _responseDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares the hash stored in room_master_table with the first hash passed
    // after the delegate, so that string must match the one inserted in createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // shortUrl is the primary key, so a second row with the same short URL conflicts; date and
        // starred are NOT NULL integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Response` (`shortUrl` TEXT NOT NULL, `originalUrl` TEXT, `title` TEXT, `description` TEXT, `siteName` TEXT, `user` TEXT, `clicks` TEXT, `countries` TEXT, `date` INTEGER NOT NULL, `images` TEXT, `icons` TEXT, `starred` INTEGER NOT NULL, PRIMARY KEY(`shortUrl`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id means INSERT OR REPLACE always leaves one row holding the hash.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cc4684acb68546ba401e829072468642')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Response`");
        // The callback list may be absent, so each loop is guarded.
        if (mCallbacks != null) {
          for (int i = 0; i < mCallbacks.size(); i++) {
            // Callbacks are told the data was discarded only after the table is gone.
            mCallbacks.get(i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The invalidation tracker is started on the opened database, so writes refresh the live list.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        // Callbacks run last, so they see the invalidation tracker already started.
        if (mCallbacks != null) {
          for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // FTS sync triggers are dropped before migrating; onPostMigrate stays empty.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        HashMap<String, TableInfo.Column> _columnsResponse = new HashMap<String, TableInfo.Column>(12);
        // The fourth argument is the column's position in the primary key: 1 for shortUrl and 0
        // for every column outside the key.
        _columnsResponse.put("shortUrl", new TableInfo.Column("shortUrl", "TEXT", true, 1, null, 1));
        _columnsResponse.put("originalUrl", new TableInfo.Column("originalUrl", "TEXT", false, 0, null, 1));
        _columnsResponse.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsResponse.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsResponse.put("siteName", new TableInfo.Column("siteName", "TEXT", false, 0, null, 1));
        _columnsResponse.put("user", new TableInfo.Column("user", "TEXT", false, 0, null, 1));
        _columnsResponse.put("clicks", new TableInfo.Column("clicks", "TEXT", false, 0, null, 1));
        _columnsResponse.put("countries", new TableInfo.Column("countries", "TEXT", false, 0, null, 1));
        _columnsResponse.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsResponse.put("images", new TableInfo.Column("images", "TEXT", false, 0, null, 1));
        _columnsResponse.put("icons", new TableInfo.Column("icons", "TEXT", false, 0, null, 1));
        _columnsResponse.put("starred", new TableInfo.Column("starred", "INTEGER", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> _foreignKeysResponse = new HashSet<TableInfo.ForeignKey>(0);
        HashSet<TableInfo.Index> _indicesResponse = new HashSet<TableInfo.Index>(0);
        TableInfo _infoResponse = new TableInfo("Response", _columnsResponse, _foreignKeysResponse, _indicesResponse);
        // Reads the actual columns, keys and indices from the opened file.
        TableInfo _existingResponse = TableInfo.read(db, "Response");

        // A changed type, nullability or key, or an extra or missing column, fails validation, and
        // the message prints both shapes.
        if(!_infoResponse.equals(_existingResponse)){
          return new RoomOpenHelper.ValidationResult(false, "Response(it.mirko.sh_ort.api.model.Response).\n"
                  + " Expected:\n" + _infoResponse + "\n"
                  + " Found:\n" + _existingResponse);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cc4684acb68546ba401e829072468642", "a4d2171ca8a83811bb3d63ce58c2d039");

    SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();

    // The configured factory builds the real helper, so the delegate above runs on the first open.
    return configuration.sqliteOpenHelperFactory.create(config);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so only writes to `Response` notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Response");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the delete throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally block rolls the rows back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Response`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves WAL content into the main file. VACUUM then shrinks it, but only when
      // no outer transaction is open, because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ResponseDao responseDao() {
    // Fast path without locking once the DAO exists. The second null check inside the lock stops
    // two threads from each creating one.
    if (_responseDao != null) {
      return _responseDao;
    } else {
      synchronized(this) {
        if(_responseDao == null) {
          _responseDao = new ResponseDao_Impl(this);
        }
        return _responseDao;
      }
    }
  }
}
