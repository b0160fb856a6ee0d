/*
 * Stores, changes and reads asset records in an SQLite table through Room, mapping each
 * AssetTracker object to one row of twelve columns keyed by uid. Three statement adapters, built
 * once in the constructor, hold the insert, delete and update SQL and copy an object's fields into
 * numbered placeholders; the write methods run them inside a database transaction. The read
 * methods bind their arguments to a pooled query, walk the returned cursor and fill one new
 * AssetTracker per row, converting the stored date number through AssetModelTypeConverter and
 * keeping NULL amounts as null. Every method works through the single RoomDatabase given to the
 * constructor.
 */
package com.norvario.core.features.asset_tracker;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norvario.core.models.AssetTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is tied to one database and builds all its statement adapters eagerly, so it is
 * ready for any call once construction returns.
 */
public final class AssetTrackerDAO_Impl implements AssetTrackerDAO {
  /**
   * Owns the connection and the transaction state; every read and write in this class goes through
   * it, so callers share its threading and transaction rules.
   */
  private final RoomDatabase __db;

  /**
   * Writes new rows; its SQL column list and the bind positions 1 to 12 must stay in the same
   * order, because values are placed by number, not by name.
   */
  private final EntityInsertionAdapter<AssetTracker> __insertionAdapterOfAssetTracker;

  /**
   * Removes the row whose uid matches each object passed in; no other field of the object is read.
   */
  private final EntityDeletionOrUpdateAdapter<AssetTracker> __deletionAdapterOfAssetTracker;

  /**
   * Rewrites every column of the row whose uid equals the object's uid.
   */
  private final EntityDeletionOrUpdateAdapter<AssetTracker> __updateAdapterOfAssetTracker;

  public AssetTrackerDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssetTracker = new EntityInsertionAdapter<AssetTracker>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL when the bound uid is 0 and the value itself otherwise, so an
        // object with uid 0 leaves the key to the database when uid is an integer primary key,
        // while an object with uid 7 is stored as 7. OR ABORT makes a constraint conflict, such as
        // a duplicate uid, fail the statement with an exception.
        return "INSERT OR ABORT INTO `AssetTracker`(`uid`,`item_name`,`room_name`,`item_description`,`serial_number`,`location_title`,`address`,`image_one_filepath`,`image_two_filepath`,`image_three_filepath`,`date`,`item_amount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetTracker value) {
        // The uid is always bound, even when it is 0, because the nullif in the SQL decides what
        // is actually stored.
        stmt.bindLong(1, value.getUid());
        // Each nullable text field is bound as SQL NULL when absent, so null text is stored as
        // NULL rather than handed to bindString; positions 2 to 10 follow this same pattern.
        if (value.getItemName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getItemName());
        }
        if (value.getRoomName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRoomName());
        }
        if (value.getItemDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getItemDescription());
        }
        if (value.getSerialNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSerialNumber());
        }
        if (value.getLocationTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocationTitle());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAddress());
        }
        if (value.getImageOneFilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageOneFilePath());
        }
        if (value.getImageTwoFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImageTwoFilePath());
        }
        if (value.getImageThreeFilePath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageThreeFilePath());
        }
        final Long _tmp;
        // The date goes through the converter to a Long; a null result stores NULL in the date
        // column, any other result is stored as an integer.
        _tmp = AssetModelTypeConverter.dateToTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        // The amount is a boxed nullable number: a present value such as 12.5 is unboxed and
        // stored as a real, an absent one as NULL, which avoids unboxing null.
        if (value.getItemAmount() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.getItemAmount());
        }
      }
    };
    this.__deletionAdapterOfAssetTracker = new EntityDeletionOrUpdateAdapter<AssetTracker>(__db) {
      @Override
      public String createQuery() {
        // Deleting an object whose uid matches no row changes nothing and raises no error.
        return "DELETE FROM `AssetTracker` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetTracker value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfAssetTracker = new EntityDeletionOrUpdateAdapter<AssetTracker>(__db) {
      @Override
      public String createQuery() {
        // The uid appears twice, once in SET and once in WHERE, and both get the same value, so
        // the row keeps its key while every other column is overwritten. OR ABORT turns a
        // constraint failure into an exception.
        return "UPDATE OR ABORT `AssetTracker` SET `uid` = ?,`item_name` = ?,`room_name` = ?,`item_description` = ?,`serial_number` = ?,`location_title` = ?,`address` = ?,`image_one_filepath` = ?,`image_two_filepath` = ?,`image_three_filepath` = ?,`date` = ?,`item_amount` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetTracker value) {
        // Positions 1 to 12 mirror the insert adapter exactly; when a column is added, both
        // adapters and the read methods must change together.
        stmt.bindLong(1, value.getUid());
        if (value.getItemName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getItemName());
        }
        if (value.getRoomName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRoomName());
        }
        if (value.getItemDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getItemDescription());
        }
        if (value.getSerialNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSerialNumber());
        }
        if (value.getLocationTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocationTitle());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAddress());
        }
        if (value.getImageOneFilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageOneFilePath());
        }
        if (value.getImageTwoFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImageTwoFilePath());
        }
        if (value.getImageThreeFilePath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageThreeFilePath());
        }
        final Long _tmp;
        _tmp = AssetModelTypeConverter.dateToTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        if (value.getItemAmount() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.getItemAmount());
        }
        // Position 13 feeds the WHERE clause, so an object with uid 5 rewrites only row 5, and a
        // uid with no row updates nothing without any error.
        stmt.bindLong(13, value.getUid());
      }
    };
  }

  /**
   * Inserting in one transaction makes the batch all-or-nothing: if any row aborts,
   * setTransactionSuccessful is skipped and endTransaction in the finally block rolls back the
   * rows already written in this call.
   */
  @Override
  public void insertAll(final AssetTracker... assetTrackers) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAssetTracker.insert(assetTrackers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts one object in its own transaction; the method returns nothing and does not write a key
   * chosen by the database back into the object, so an object inserted with uid 0 still holds 0
   * afterwards.
   */
  @Override
  public void insert(final AssetTracker assetTracker) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAssetTracker.insert(assetTracker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by the object's uid inside a transaction; an exception during the delete leaves the
   * transaction unmarked, so endTransaction rolls it back.
   */
  @Override
  public void delete(final AssetTracker assetTracker) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAssetTracker.handle(assetTracker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the delete statement once per element, all inside one transaction, so
   * either every listed row is removed or none are; an empty array deletes nothing.
   */
  @Override
  public void deleteAll(final AssetTracker... assetTracker) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAssetTracker.handleMultiple(assetTracker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates by uid inside a transaction; all twelve columns are written from the object, so fields
   * left null in memory become NULL in the row.
   */
  @Override
  public void update(final AssetTracker assetTracker) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAssetTracker.handle(assetTracker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AssetTracker> getAll() {
    // Reads every row in the order the database returns them; an empty table gives an empty list,
    // never null.
    final String _sql = "SELECT * FROM assettracker";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; getColumnIndexOrThrow throws
      // if a column is missing, so a renamed column fails here instead of reading the wrong data.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("item_name");
      final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
      final int _cursorIndexOfItemDescription = _cursor.getColumnIndexOrThrow("item_description");
      final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
      final int _cursorIndexOfLocationTitle = _cursor.getColumnIndexOrThrow("location_title");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfImageOneFilePath = _cursor.getColumnIndexOrThrow("image_one_filepath");
      final int _cursorIndexOfImageTwoFilePath = _cursor.getColumnIndexOrThrow("image_two_filepath");
      final int _cursorIndexOfImageThreeFilePath = _cursor.getColumnIndexOrThrow("image_three_filepath");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfItemAmount = _cursor.getColumnIndexOrThrow("item_amount");
      // The list is sized to the cursor's row count up front, so filling it does not trigger any
      // regrowth.
      final List<AssetTracker> _result = new ArrayList<AssetTracker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AssetTracker _item;
        _item = new AssetTracker();
        // The uid is read as an int, the same type of id that loadALLByIds accepts.
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setItemName(_cursor.getString(_cursorIndexOfItemName));
        _item.setRoomName(_cursor.getString(_cursorIndexOfRoomName));
        _item.setItemDescription(_cursor.getString(_cursorIndexOfItemDescription));
        _item.setSerialNumber(_cursor.getString(_cursorIndexOfSerialNumber));
        _item.setLocationTitle(_cursor.getString(_cursorIndexOfLocationTitle));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _item.setImageOneFilePath(_cursor.getString(_cursorIndexOfImageOneFilePath));
        _item.setImageTwoFilePath(_cursor.getString(_cursorIndexOfImageTwoFilePath));
        _item.setImageThreeFilePath(_cursor.getString(_cursorIndexOfImageThreeFilePath));
        final Long _tmp;
        // The NULL check must come before getLong, because on Android getLong on a NULL column
        // returns 0, which would turn a missing date into timestamp 0 before the converter sees
        // it.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.setDate(AssetModelTypeConverter.fromTimestamp(_tmp));
        // The same guard keeps a NULL amount as null; getDouble alone would yield 0.0 and make a
        // missing amount look like zero.
        if (_cursor.isNull(_cursorIndexOfItemAmount)) {
          _item.setItemAmount(null);
        } else {
          _item.setItemAmount(_cursor.getDouble(_cursorIndexOfItemAmount));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally runs even when a column lookup
      // throws, so the pooled query object is always returned for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AssetTracker> loadALLByIds(final int[] assetIds) {
    // The IN list is built to fit the input: for ids {3, 9}, appendPlaceholders adds two
    // placeholders, giving "SELECT * FROM assettracker WHERE uid IN(?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM assettracker WHERE uid IN(");
    // A null array fails here with a NullPointerException before any query is built.
    final int _inputSize = assetIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement gets exactly one argument slot per id, so the slot count always equals the
    // number of placeholders in the SQL.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in array order starting at position 1; for {3, 9}, position 1 gets 3 and
    // position 2 gets 9, each int widened to a long.
    for (int _item : assetIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("item_name");
      final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
      final int _cursorIndexOfItemDescription = _cursor.getColumnIndexOrThrow("item_description");
      final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
      final int _cursorIndexOfLocationTitle = _cursor.getColumnIndexOrThrow("location_title");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfImageOneFilePath = _cursor.getColumnIndexOrThrow("image_one_filepath");
      final int _cursorIndexOfImageTwoFilePath = _cursor.getColumnIndexOrThrow("image_two_filepath");
      final int _cursorIndexOfImageThreeFilePath = _cursor.getColumnIndexOrThrow("image_three_filepath");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfItemAmount = _cursor.getColumnIndexOrThrow("item_amount");
      // Rows come back in database order, not in the order of assetIds; an id with no row is
      // simply absent, and a repeated id still yields its row only once.
      final List<AssetTracker> _result = new ArrayList<AssetTracker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AssetTracker _item_1;
        _item_1 = new AssetTracker();
        _item_1.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item_1.setItemName(_cursor.getString(_cursorIndexOfItemName));
        _item_1.setRoomName(_cursor.getString(_cursorIndexOfRoomName));
        _item_1.setItemDescription(_cursor.getString(_cursorIndexOfItemDescription));
        _item_1.setSerialNumber(_cursor.getString(_cursorIndexOfSerialNumber));
        _item_1.setLocationTitle(_cursor.getString(_cursorIndexOfLocationTitle));
        _item_1.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _item_1.setImageOneFilePath(_cursor.getString(_cursorIndexOfImageOneFilePath));
        _item_1.setImageTwoFilePath(_cursor.getString(_cursorIndexOfImageTwoFilePath));
        _item_1.setImageThreeFilePath(_cursor.getString(_cursorIndexOfImageThreeFilePath));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _item_1.setDate(AssetModelTypeConverter.fromTimestamp(_tmp));
        if (_cursor.isNull(_cursorIndexOfItemAmount)) {
          _item_1.setItemAmount(null);
        } else {
          _item_1.setItemAmount(_cursor.getDouble(_cursorIndexOfItemAmount));
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AssetTracker getLocationAsset(final String locationTitle) {
    // The argument is compared with the item_name column.
    final String _sql = "SELECT * FROM assettracker WHERE item_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and since NULL never equals anything under =, the query then
    // matches no row and the method returns null.
    if (locationTitle == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locationTitle);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("item_name");
      final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
      final int _cursorIndexOfItemDescription = _cursor.getColumnIndexOrThrow("item_description");
      final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
      final int _cursorIndexOfLocationTitle = _cursor.getColumnIndexOrThrow("location_title");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfImageOneFilePath = _cursor.getColumnIndexOrThrow("image_one_filepath");
      final int _cursorIndexOfImageTwoFilePath = _cursor.getColumnIndexOrThrow("image_two_filepath");
      final int _cursorIndexOfImageThreeFilePath = _cursor.getColumnIndexOrThrow("image_three_filepath");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfItemAmount = _cursor.getColumnIndexOrThrow("item_amount");
      final AssetTracker _result;
      // Only the first matching row is read; any further matches are dropped, and no match at all
      // yields null rather than an exception.
      if (_cursor.moveToFirst()) {
        _result = new AssetTracker();
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setItemName(_cursor.getString(_cursorIndexOfItemName));
        _result.setRoomName(_cursor.getString(_cursorIndexOfRoomName));
        _result.setItemDescription(_cursor.getString(_cursorIndexOfItemDescription));
        _result.setSerialNumber(_cursor.getString(_cursorIndexOfSerialNumber));
        _result.setLocationTitle(_cursor.getString(_cursorIndexOfLocationTitle));
        _result.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _result.setImageOneFilePath(_cursor.getString(_cursorIndexOfImageOneFilePath));
        _result.setImageTwoFilePath(_cursor.getString(_cursorIndexOfImageTwoFilePath));
        _result.setImageThreeFilePath(_cursor.getString(_cursorIndexOfImageThreeFilePath));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.setDate(AssetModelTypeConverter.fromTimestamp(_tmp));
        if (_cursor.isNull(_cursorIndexOfItemAmount)) {
          _result.setItemAmount(null);
        } else {
          _result.setItemAmount(_cursor.getDouble(_cursorIndexOfItemAmount));
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AssetTracker getAssetByDate() {
    // Selects all rows with no WHERE or ORDER BY and keeps only the first row the cursor yields;
    // an empty table gives null.
    final String _sql = "SELECT * FROM assettracker";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("item_name");
      final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
      final int _cursorIndexOfItemDescription = _cursor.getColumnIndexOrThrow("item_description");
      final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
      final int _cursorIndexOfLocationTitle = _cursor.getColumnIndexOrThrow("location_title");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfImageOneFilePath = _cursor.getColumnIndexOrThrow("image_one_filepath");
      final int _cursorIndexOfImageTwoFilePath = _cursor.getColumnIndexOrThrow("image_two_filepath");
      final int _cursorIndexOfImageThreeFilePath = _cursor.getColumnIndexOrThrow("image_three_filepath");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfItemAmount = _cursor.getColumnIndexOrThrow("item_amount");
      final AssetTracker _result;
      // moveToFirst returns false on an empty result, which is the only path that sets the result
      // to null; otherwise the row is mapped exactly as in getAll, including the NULL guards for
      // date and amount.
      if (_cursor.moveToFirst()) {
        _result = new AssetTracker();
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setItemName(_cursor.getString(_cursorIndexOfItemName));
        _result.setRoomName(_cursor.getString(_cursorIndexOfRoomName));
        _result.setItemDescription(_cursor.getString(_cursorIndexOfItemDescription));
        _result.setSerialNumber(_cursor.getString(_cursorIndexOfSerialNumber));
        _result.setLocationTitle(_cursor.getString(_cursorIndexOfLocationTitle));
        _result.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _result.setImageOneFilePath(_cursor.getString(_cursorIndexOfImageOneFilePath));
        _result.setImageTwoFilePath(_cursor.getString(_cursorIndexOfImageTwoFilePath));
        _result.setImageThreeFilePath(_cursor.getString(_cursorIndexOfImageThreeFilePath));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.setDate(AssetModelTypeConverter.fromTimestamp(_tmp));
        if (_cursor.isNull(_cursorIndexOfItemAmount)) {
          _result.setItemAmount(null);
        } else {
          _result.setItemAmount(_cursor.getDouble(_cursorIndexOfItemAmount));
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
