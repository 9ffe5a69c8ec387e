/*
 * Names of the local SQLite tables and columns. Both tables use id as the key column name.
 */
package com.dortevio.cd.sales.client.event.dbevent;

/**
 * 数据库表定义
 */
public class DBColumns {
	public static class CouponTable {
		public static final String TABLENAME = "coupon";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_COUPONJSON = "couponJson";
		public static final String COLUMN_SHOP_ID = "shopId";
	};
	
	public static class ChattingMassageTable {
		public static final String TABLENAME = "ChattingMassageTable";
		public static final String CHATTING_MG_ID = "id";
		/**
		 * Same string as CouponTable.COLUMN_COUPONJSON, and it must match ChattingMSGEvent's
		 * CREATE TABLE.
		 */
		public static final String CHATTING_MG_JSON = "couponJson";
	};
	
	
}
