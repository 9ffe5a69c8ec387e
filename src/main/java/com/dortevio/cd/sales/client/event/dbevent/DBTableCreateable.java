package com.dortevio.cd.sales.client.event.dbevent;

/**
 * 建立SQL数据库表 的接口
 * */
public interface DBTableCreateable {

	/**
	 * 创建数据库表的Sql
	 */
	public String createTableSql();

}
