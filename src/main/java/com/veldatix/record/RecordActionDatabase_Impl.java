/*
 * Builds the Room open helper for a SQLite database with one table, tbl_record_action, whose
 * columns mirror RecordActionEntity. RoomOpenHelper calls the delegate at three points: it creates
 * the tables on a fresh file, drops them on a destructive migration, and on open compares the
 * on-disk schema with the expected column list. The hash stored in room_master_table lets Room
 * notice a schema mismatch. The invalidation tracker watches the same table, clearAllTables
 * empties it, and getRecordActionDao hands out one lazily built DAO bound to this database.
 */
package com.veldatix.record;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordActionDatabase_Impl extends RecordActionDatabase {
  // Cached DAO. It is volatile so the unlocked null check in getRecordActionDao sees an instance
  // that was fully written inside the lock.
  private volatile RecordActionDao _recordActionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The first of the two trailing hash strings is the same value that
    // createAllTables stores.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a repeat run harmless. AUTOINCREMENT keeps SQLite from reusing the
        // ids of deleted rows. time_stamp, delay and l_created are NOT NULL to match the entity's
        // primitive fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_record_action` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_key` TEXT, `time_stamp` INTEGER NOT NULL, `product_type` TEXT, `app_info` TEXT, `device_info` TEXT, `events` TEXT, `delay` INTEGER NOT NULL DEFAULT false, `device_id` TEXT, `created` TEXT, `l_created` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema identity hash, and INSERT OR REPLACE overwrites any earlier
        // value.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b59234d196896287c1ac51725ae66d1f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tbl_record_action`");
        // mCallbacks may be null when no callbacks were registered. Listeners are told only after
        // the table has been dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker set up before user callbacks run, so callbacks
        // that query through this database find it ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before migrating. This schema declares no FTS
        // table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema of 11 columns keyed by name. The boolean argument marks NOT NULL, the 1
        // on id makes it the first primary-key column, and delay carries the default false.
        final HashMap<String, TableInfo.Column> _columnsTblRecordAction = new HashMap<String, TableInfo.Column>(11);
        _columnsTblRecordAction.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRecordAction.put("app_key", new TableInfo.Column("app_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRecordAction.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRecordAction.put("product_type", new TableInfo.Column("product_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRecordAction.put("app_info", new TableInfo.Column("app_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRecordAction.put("device_info", new TableInfo.Column("device_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRecordAction.put("events", new TableInfo.Column("events", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRecordAction.put("delay", new TableInfo.Column("delay", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRecordAction.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRecordAction.put("created", new TableInfo.Column("created", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRecordAction.put("l_created", new TableInfo.Column("l_created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblRecordAction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblRecordAction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblRecordAction = new TableInfo("tbl_record_action", _columnsTblRecordAction, _foreignKeysTblRecordAction, _indicesTblRecordAction);
        // Reads the live table from the database. Any difference in columns, foreign keys or
        // indices makes equals fail.
        final TableInfo _existingTblRecordAction = TableInfo.read(_db, "tbl_record_action");
        if (! _infoTblRecordAction.equals(_existingTblRecordAction)) {
          // The failure message carries both the expected and the found schema so the mismatch can
          // be read off directly.
          return new RoomOpenHelper.ValidationResult(false, "tbl_record_action(com.veldatix.record.RecordActionEntity).\n"
                  + " Expected:\n" + _infoTblRecordAction + "\n"
                  + " Found:\n" + _existingTblRecordAction);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b59234d196896287c1ac51725ae66d1f", "b446f095c45a1ffca36492dbddc7ea62");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables and no views, only tbl_record_action is observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tbl_record_action");
  }

  @Override
  public void clearAllTables() {
    // The delete blocks, so calling this on the main thread fails the assertion.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tbl_record_action`");
      super.setTransactionSuccessful();
    } finally {
      // The order matters. The transaction ends first, then a full WAL checkpoint writes the
      // changes into the main file. VACUUM runs only outside a transaction, because SQLite rejects
      // it inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecordActionDao getRecordActionDao() {
    // Double-checked locking. The fast path skips the lock once the DAO exists, and the second
    // check inside synchronized stops two threads from each building a DAO.
    if (_recordActionDao != null) {
      return _recordActionDao;
    } else {
      synchronized(this) {
        if(_recordActionDao == null) {
          _recordActionDao = new RecordActionDao_Impl(this);
        }
        return _recordActionDao;
      }
    }
  }
}
