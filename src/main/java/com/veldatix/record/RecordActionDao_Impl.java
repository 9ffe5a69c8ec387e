/*
 * Implements RecordActionDao on a RoomDatabase: each write runs in its own transaction, and each
 * read maps every cursor row into a new RecordActionEntity. The insert adapter and both delete
 * statements are built once in the constructor and reused. Each delete acquires its shared
 * statement, binds the argument and executes it. It then releases the statement in finally, so the
 * next call can reuse it even after a failure. Every method calls assertNotSuspendingTransaction
 * before touching the database.
 */
package com.veldatix.record;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RecordActionDao_Impl implements RecordActionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecordActionEntity> __insertionAdapterOfRecordActionEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOld;

  public RecordActionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordActionEntity = new EntityInsertionAdapter<RecordActionEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id was never set is inserted
        // without an explicit key. OR REPLACE overwrites any row that conflicts with it, such as
        // one with the same id.
        return "INSERT OR REPLACE INTO `tbl_record_action` (`id`,`app_key`,`time_stamp`,`product_type`,`app_info`,`device_info`,`events`,`delay`,`device_id`,`created`,`l_created`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordActionEntity value) {
        // Bind positions follow the column list, from 1 for id through 11 for l_created. Nullable
        // strings are bound as NULL explicitly, and primitives are bound directly.
        stmt.bindLong(1, value.id);
        if (value.appKey == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.appKey);
        }
        stmt.bindLong(3, value.timeStamp);
        if (value.productType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.productType);
        }
        if (value.appInfo == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.appInfo);
        }
        if (value.deviceInfo == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.deviceInfo);
        }
        if (value.events == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.events);
        }
        final int _tmp;
        // delay is stored as 1 or 0, and getEntities reads any non-zero value back as true.
        _tmp = value.delay ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.deviceId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.deviceId);
        }
        if (value.created == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.created);
        }
        stmt.bindLong(11, value.lCreated);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tbl_record_action WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOld = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // strftime('%s','now') is the current Unix time in seconds, and multiplying by 1000 gives
        // milliseconds, so the bound value is an age in milliseconds. For example, 86400000
        // removes rows whose l_created is more than one day before now.
        final String _query = "DELETE FROM tbl_record_action WHERE l_created < (SELECT strftime('%s','now') * 1000 - ?)";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RecordActionEntity recordActionEntity) {
    __db.assertNotSuspendingTransaction();
    // endTransaction in finally rolls the insert back if an exception skips
    // setTransactionSuccessful, so a failed insert leaves no partial write.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordActionEntity.insert(recordActionEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteOld(final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOld.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timeStamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOld.release(_stmt);
    }
  }

  @Override
  public List<RecordActionEntity> getEntities(final int limit) {
    // With no ORDER BY, SQLite decides which rows fit under the limit and in what order. A limit
    // of 0 returns an empty list, and a negative limit returns every row.
    final String _sql = "SELECT * FROM tbl_record_action LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws
      // IllegalArgumentException instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "app_key");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "product_type");
      final int _cursorIndexOfAppInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "app_info");
      final int _cursorIndexOfDeviceInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "device_info");
      final int _cursorIndexOfEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "events");
      final int _cursorIndexOfDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "delay");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfLCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "l_created");
      // The list is presized to the cursor's row count, and an empty table gives an empty list,
      // never null.
      final List<RecordActionEntity> _result = new ArrayList<RecordActionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordActionEntity _item;
        _item = new RecordActionEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.appKey = _cursor.getString(_cursorIndexOfAppKey);
        _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.productType = _cursor.getString(_cursorIndexOfProductType);
        _item.appInfo = _cursor.getString(_cursorIndexOfAppInfo);
        _item.deviceInfo = _cursor.getString(_cursorIndexOfDeviceInfo);
        _item.events = _cursor.getString(_cursorIndexOfEvents);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDelay);
        _item.delay = _tmp != 0;
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.created = _cursor.getString(_cursorIndexOfCreated);
        _item.lCreated = _cursor.getLong(_cursorIndexOfLCreated);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
