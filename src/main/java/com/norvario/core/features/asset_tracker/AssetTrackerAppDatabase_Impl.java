/*
 * Room database implementation for the two asset tables. createOpenHelper builds a RoomOpenHelper
 * whose delegate creates, drops and validates the AssetTracker and AssetTrackerLocation schemas at
 * version 1, then hands it to the configured SQLite helper factory. The invalidation tracker
 * watches the same two tables so observers are told of changes. Each DAO accessor lazily creates a
 * single instance with double-checked locking, and clearAllTables empties both tables in one
 * transaction before checkpointing and compacting the file.
 */
package com.norvario.core.features.asset_tracker;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AssetTrackerAppDatabase_Impl extends AssetTrackerAppDatabase {
  /**
   * volatile so a thread that sees a non-null value in the unlocked check also sees a fully
   * constructed DAO.
   */
  private volatile AssetTrackerDAO _assetTrackerDAO;

  private volatile AssetTrackerLocationDAO _assetTrackerLocationDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1; the first trailing string is the same one written into
    // room_master_table below, and RoomOpenHelper compares the stored value on open to detect a
    // schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns here must match validateMigration exactly: uid is the autoincrementing non-null
        // key, every other column is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AssetTracker` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `item_name` TEXT, `room_name` TEXT, `item_description` TEXT, `serial_number` TEXT, `location_title` TEXT, `address` TEXT, `image_one_filepath` TEXT, `image_two_filepath` TEXT, `image_three_filepath` TEXT, `date` INTEGER, `item_amount` REAL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AssetTrackerLocation` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `location_title` TEXT, `address` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row, so re-running creation overwrites the stored hash
        // instead of adding a duplicate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f5fa3b25f535d2cff1b40e388ddb97b0\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `AssetTracker`");
        _db.execSQL("DROP TABLE IF EXISTS `AssetTrackerLocation`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when none were registered; each registered callback runs once,
        // right after the tables are created.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the invalidation tracker is initialised and before user
        // onOpen callbacks run, so both can already use it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected schema is built in code and compared with what TableInfo.read finds; Column
        // arguments are name, type, notNull and primary-key position, so uid is non-null at key
        // position 1.
        final HashMap<String, TableInfo.Column> _columnsAssetTracker = new HashMap<String, TableInfo.Column>(12);
        _columnsAssetTracker.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsAssetTracker.put("item_name", new TableInfo.Column("item_name", "TEXT", false, 0));
        _columnsAssetTracker.put("room_name", new TableInfo.Column("room_name", "TEXT", false, 0));
        _columnsAssetTracker.put("item_description", new TableInfo.Column("item_description", "TEXT", false, 0));
        _columnsAssetTracker.put("serial_number", new TableInfo.Column("serial_number", "TEXT", false, 0));
        _columnsAssetTracker.put("location_title", new TableInfo.Column("location_title", "TEXT", false, 0));
        _columnsAssetTracker.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsAssetTracker.put("image_one_filepath", new TableInfo.Column("image_one_filepath", "TEXT", false, 0));
        _columnsAssetTracker.put("image_two_filepath", new TableInfo.Column("image_two_filepath", "TEXT", false, 0));
        _columnsAssetTracker.put("image_three_filepath", new TableInfo.Column("image_three_filepath", "TEXT", false, 0));
        _columnsAssetTracker.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsAssetTracker.put("item_amount", new TableInfo.Column("item_amount", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssetTracker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssetTracker = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAssetTracker = new TableInfo("AssetTracker", _columnsAssetTracker, _foreignKeysAssetTracker, _indicesAssetTracker);
        final TableInfo _existingAssetTracker = TableInfo.read(_db, "AssetTracker");
        // Any difference in columns, types, nullability, keys or indices throws with both
        // descriptions rather than opening a database with the wrong shape.
        if (! _infoAssetTracker.equals(_existingAssetTracker)) {
          throw new IllegalStateException("Migration didn't properly handle AssetTracker(com.norvario.core.models.AssetTracker).\n"
                  + " Expected:\n" + _infoAssetTracker + "\n"
                  + " Found:\n" + _existingAssetTracker);
        }
        // Same check for the location table: three columns with uid as the only key.
        final HashMap<String, TableInfo.Column> _columnsAssetTrackerLocation = new HashMap<String, TableInfo.Column>(3);
        _columnsAssetTrackerLocation.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsAssetTrackerLocation.put("location_title", new TableInfo.Column("location_title", "TEXT", false, 0));
        _columnsAssetTrackerLocation.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssetTrackerLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssetTrackerLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAssetTrackerLocation = new TableInfo("AssetTrackerLocation", _columnsAssetTrackerLocation, _foreignKeysAssetTrackerLocation, _indicesAssetTrackerLocation);
        final TableInfo _existingAssetTrackerLocation = TableInfo.read(_db, "AssetTrackerLocation");
        if (! _infoAssetTrackerLocation.equals(_existingAssetTrackerLocation)) {
          throw new IllegalStateException("Migration didn't properly handle AssetTrackerLocation(com.norvario.core.models.AssetTrackerLocation).\n"
                  + " Expected:\n" + _infoAssetTrackerLocation + "\n"
                  + " Found:\n" + _existingAssetTrackerLocation);
        }
      }
    }, "f5fa3b25f535d2cff1b40e388ddb97b0", "28345bf4bf01623efdbf20d33e79af3a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from whichever factory the configuration holds; the database is opened only
    // when it is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the CREATE TABLE names or change notifications would not fire for
    // those tables.
    return new InvalidationTracker(this, "AssetTracker","AssetTrackerLocation");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Both deletes share one transaction, so either both tables end up empty or neither does.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AssetTracker`");
      _db.execSQL("DELETE FROM `AssetTrackerLocation`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back if setTransactionSuccessful was not reached; the checkpoint then
      // flushes the write-ahead log, and VACUUM runs only outside an enclosing transaction because
      // SQLite rejects it inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AssetTrackerDAO assetTrackerDAO() {
    // The unlocked check skips locking once the DAO exists; the second check under the lock means
    // two threads that both saw null still share one instance.
    if (_assetTrackerDAO != null) {
      return _assetTrackerDAO;
    } else {
      synchronized(this) {
        if(_assetTrackerDAO == null) {
          _assetTrackerDAO = new AssetTrackerDAO_Impl(this);
        }
        return _assetTrackerDAO;
      }
    }
  }

  @Override
  public AssetTrackerLocationDAO assetTrackerLocationDAO() {
    // Same double-checked pattern as assetTrackerDAO, for the location DAO.
    if (_assetTrackerLocationDAO != null) {
      return _assetTrackerLocationDAO;
    } else {
      synchronized(this) {
        if(_assetTrackerLocationDAO == null) {
          _assetTrackerLocationDAO = new AssetTrackerLocationDAO_Impl(this);
        }
        return _assetTrackerLocationDAO;
      }
    }
  }
}
