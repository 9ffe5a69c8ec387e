/*
 * Base for database events. All subclasses share one lazily built SQLiteOpenHelper for
 * sales_client.db. A subclass calls requestExecute, which opens the database readable or writable,
 * runs onExecute, and then closes every cursor passed to managerCursor. The helper's onCreate and
 * onUpgrade are empty, so no table exists until an event creates it, and tabbleIsExist lets it
 * check first.
 */
package com.dortevio.cd.sales.client.event.dbevent;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.event.Event;

import java.util.ArrayList;
import java.util.List;

/*
* 说明：数据库事件，同步执行；表由各事件按需创建(createTableSql)
*/
public abstract class DBEvent extends Event implements DBTableCreateable {

	private static final String DB_NAME = "sales_client.db";

	private static final int DB_VERSION = 1;

	/**
	 * Shared by all instances and built only inside the synchronized getHelper.
	 */
	private static SQLiteOpenHelper sHelper;

	/**
	 * 本次执行是读(true)还是写(false)，由 requestExecute 设置
	 */
	protected boolean isRead;

	/**
	 * Kept per instance without locking, so one instance should not run requestExecute on two
	 * threads at once.
	 */
	private final List<Cursor> cursors = new ArrayList<Cursor>();

	public DBEvent(int nEventCode) {
		super(nEventCode);
	}

	private static synchronized SQLiteOpenHelper getHelper() {
		if (sHelper == null) {
			Context context = BaseApplication.getApplication();
			sHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return sHelper;
	}

	/**
	 * 打开数据库并执行 onExecute，执行后关闭 managerCursor 登记的游标
	 */
	protected void requestExecute(boolean read) {
		isRead = read;
		SQLiteDatabase db = read ? getHelper().getReadableDatabase() : getHelper().getWritableDatabase();
		try {
			onExecute(db);
		} finally {
			// Runs even when onExecute throws; clearing the list lets the same event run again
			// without reclosing old cursors.
			for (Cursor cursor : cursors) {
				cursor.close();
			}
			cursors.clear();
		}
	}

	protected abstract void onExecute(SQLiteDatabase db);

	/**
	 * 登记游标，onExecute 结束后统一关闭
	 */
	protected void managerCursor(Cursor cursor) {
		cursors.add(cursor);
	}

	public boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
				new String[] { tableName });
		try {
			// count(*) returns one row, which is above 0 when the table exists; the moveToFirst
			// check avoids reading an empty cursor.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}
}
