/*
 * Declares the queries on tbl_record_action: insert with replace on conflict, delete one row by
 * id, delete rows older than a given age, and read up to a limit of rows.
 */
package com.veldatix.record;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RecordActionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RecordActionEntity recordActionEntity);

    @Query("DELETE FROM tbl_record_action WHERE id = :id")
    void delete(int id);

    @Query("DELETE FROM tbl_record_action WHERE l_created < (SELECT strftime('%s','now') * 1000 - :timeStamp)")
    void deleteOld(long timeStamp);

    @Query("SELECT * FROM tbl_record_action LIMIT :limit")
    List<RecordActionEntity> getEntities(int limit);
}
