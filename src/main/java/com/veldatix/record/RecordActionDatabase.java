/*
 * Lazily builds one Room database over the file named by DB_NAME and exposes RecordActionDao. Both
 * static methods lock the class, so building and closing never overlap.
 */
package com.veldatix.record;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.blankj.utilcode.util.Utils;

@Database(entities = {RecordActionEntity.class}, version = 1, exportSchema = false)
public abstract class RecordActionDatabase extends RoomDatabase {
    private static RecordActionDatabase instance;

    public static synchronized RecordActionDatabase getInstance() {
        if (instance == null || !instance.isOpen()) {
            // A missing or closed instance is rebuilt from the app context. On a version change
            // without a migration, the tables are dropped and recreated, which loses stored
            // records. Write-ahead logging lets reads run alongside a write.
            instance = Room.databaseBuilder(Utils.getApp(), RecordActionDatabase.class, DB_NAME)
                .fallbackToDestructiveMigration().setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING).build();
        }
        return instance;
    }

    // This closes the database and drops the reference. The next getInstance() call
    // builds a new one.
    public static synchronized void clear(){
        if(instance != null && instance.isOpen()){
            instance.close();
            instance = null;
        }
    }

    private static final String DB_NAME = "sqlite_record_action.db";

    public abstract RecordActionDao getRecordActionDao();
}
