/*
 * Room data access for AssetTrackerLocation rows. Three statement adapters, built once in the
 * constructor, map an entity's uid, title and address onto insert, delete and update SQL.
 * getAllLocs maps every row back into entities. Each write runs in its own transaction on the same
 * RoomDatabase.
 */
package com.norvario.core.features.asset_tracker;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norvario.core.models.AssetTrackerLocation;

import java.util.ArrayList;
import java.util.List;

public final class AssetTrackerLocationDAO_Impl implements AssetTrackerLocationDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAssetTrackerLocation;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAssetTrackerLocation;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAssetTrackerLocation;

  public AssetTrackerLocationDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssetTrackerLocation = new EntityInsertionAdapter<AssetTrackerLocation>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL, so a new entity with the default uid lets SQLite
        // choose the key for an integer primary key, while a nonzero uid is stored as given. OR
        // ABORT makes a key clash fail the statement.
        return "INSERT OR ABORT INTO `AssetTrackerLocation`(`uid`,`location_title`,`address`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetTrackerLocation value) {
        // Bind indexes follow the column order in the SQL above. A null title or address is stored
        // as SQL NULL.
        stmt.bindLong(1, value.getUid());
        if (value.getLocationTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocationTitle());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
      }
    };
    this.__deletionAdapterOfAssetTrackerLocation = new EntityDeletionOrUpdateAdapter<AssetTrackerLocation>(__db) {
      @Override
      public String createQuery() {
        // Only uid identifies the row to delete; title and address are ignored. A uid that matches
        // no row changes nothing.
        return "DELETE FROM `AssetTrackerLocation` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetTrackerLocation value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfAssetTrackerLocation = new EntityDeletionOrUpdateAdapter<AssetTrackerLocation>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, and the row is found by the same uid, bound again at index 4.
        // So an update never moves a row to another key.
        return "UPDATE OR ABORT `AssetTrackerLocation` SET `uid` = ?,`location_title` = ?,`address` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetTrackerLocation value) {
        stmt.bindLong(1, value.getUid());
        if (value.getLocationTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocationTitle());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
        stmt.bindLong(4, value.getUid());
      }
    };
  }

  @Override
  public void insert(final AssetTrackerLocation assetTrackerLocation) {
    // setTransactionSuccessful is reached only if the write did not throw. endTransaction in
    // finally then commits, or rolls back after an exception, which still reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAssetTrackerLocation.insert(assetTrackerLocation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AssetTrackerLocation assetTrackerLocation) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAssetTrackerLocation.handle(assetTrackerLocation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AssetTrackerLocation assetTrackerLocation) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAssetTrackerLocation.handle(assetTrackerLocation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AssetTrackerLocation> getAllLocs() {
    // Reads the whole table with no ordering clause. An empty table gives an empty list.
    final String _sql = "SELECT * FROM assettrackerlocation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name, so this throws if the result lacks any of these
      // columns.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfLocationTitle = _cursor.getColumnIndexOrThrow("location_title");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final List<AssetTrackerLocation> _result = new ArrayList<AssetTrackerLocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AssetTrackerLocation _item;
        _item = new AssetTrackerLocation();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpLocationTitle;
        // getString returns null for a NULL column, so title and address may be null on the
        // returned entities.
        _tmpLocationTitle = _cursor.getString(_cursorIndexOfLocationTitle);
        _item.setLocationTitle(_tmpLocationTitle);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _item.setAddress(_tmpAddress);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
