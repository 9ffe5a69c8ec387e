/*
 * Persists chat messages as JSON text in the local table ChattingMassageTable and loads them back.
 * run stores its ChattingMsgParam in a field and calls requestExecute with false for handleType 0
 * or 2 and true otherwise. onExecute then branches on isRead to append every stored row to the
 * param's objects list, clear the table, or insert the param's one message.
 */
package com.dortevio.cd.sales.client.event.dbevent;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortevio.cd.sales.client.entity.Msg;
import com.dortevio.cd.sales.client.generalutils.SystemUtils;
import com.dortevio.cd.sales.client.parampoolfordb.ChattingMsgParam;

/**
 * 聊天信息的持久化类
 */
public class ChattingMSGEvent extends DBEvent {

	/**
	 * Set by run and read by onExecute, so run must come first.
	 */
	private ChattingMsgParam cattingMsgParam;

	public ChattingMSGEvent(int nEventCode) {
		super(nEventCode);
	}

	@Override
	public String createTableSql() {
		return "CREATE TABLE ChattingMassageTable " + "(id "
				+ " INTEGER " + " not null " + "primary key," + " couponJson "
				+ " TEXT " + ");";
	}

	@Override
	protected void onExecute(SQLiteDatabase db) {
		if (isRead) {
			String sql = "select * from ChattingMassageTable";
			Cursor cursor = db.rawQuery(sql, null);
			managerCursor(cursor);
			while (cursor.moveToNext()) {
				// Rows are appended, and the list is not cleared first.
				cattingMsgParam.objects.add(readOneMsgFromeDB(cursor));
			}
		} else {

			// handleType 2: 清空消息表; handleType 0: 写入一条消息
			if (cattingMsgParam.handleType == 2) {
				deleteMsgs(db);
			} else {
				// A null message is skipped without error.
				if (cattingMsgParam.object != null) {
					Msg msg = cattingMsgParam.object;
					if (cattingMsgParam.handleType == 0) {
						writeOneMSg(db, msg);
					}
				}
			}
		}

	}

	/**
	 * 删除缓存列表
	 * 
	 * @param db
	 */
	private void deleteMsgs(SQLiteDatabase db) {
		try {
			// Any exception, such as one from a missing table, is dropped.
			db.delete(DBColumns.ChattingMassageTable.TABLENAME, null, null);
		} catch (Exception e) {
		}
	}

	/**
	 * 写入一条消息到数据库内
	 * 
	 * @param db
	 * @param msg
	 */
	private void writeOneMSg(SQLiteDatabase db, Msg msg) {
		ContentValues cv = new ContentValues();
		try {
			cv.put(DBColumns.ChattingMassageTable.CHATTING_MG_JSON,
					SystemUtils.objectToJson(msg));
			if (!tabbleIsExist(DBColumns.ChattingMassageTable.TABLENAME, db)) {
				db.execSQL(createTableSql());
			}
			db.insert(DBColumns.ChattingMassageTable.TABLENAME, null, cv);
		} catch (Exception e) {
			// After a failure, the table is created and the insert retried only if tabbleIsExist
			// reports the table missing. Otherwise the error is dropped.
			if (!tabbleIsExist(DBColumns.ChattingMassageTable.TABLENAME, db)) {
				db.execSQL(createTableSql());
				db.insert(DBColumns.ChattingMassageTable.TABLENAME, null, cv);
			}
		}
	}

	private Msg readOneMsgFromeDB(Cursor cursor) {
		String oneMsgr = cursor
				.getString(cursor
						.getColumnIndex(DBColumns.ChattingMassageTable.CHATTING_MG_JSON));
		return SystemUtils.jsonToObject(oneMsgr, Msg.class);
	}

	@Override
	public void run(Object... params) throws Exception {
		// params[0] must be a ChattingMsgParam, or the cast throws.
		cattingMsgParam = (ChattingMsgParam) params[0];
		int type = cattingMsgParam.handleType;
		// 0 和 2 为写操作，其余为读取
		if (type == 0) {
			requestExecute(false);
		} else if (type == 2) {
			requestExecute(false);
		} else {
			requestExecute(true);
		}

	}

}
