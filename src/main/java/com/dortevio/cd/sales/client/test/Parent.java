/*
 * Test entity that mixes public and private fields, including both java.util.Date and
 * java.sql.Date, set through setters and printed in full by toString.
 */
package com.dortevio.cd.sales.client.test;

import java.util.Date;

/**
 * DbUtils 测试用的实体：id 由数据库自增
 */
public class Parent {
	/**
	 * No setter exists for this field, so it reads 0 until filled from outside.
	 */
	private int id;
	public String name;
	private String email;
	private boolean admin;
	private Date time;
	private java.sql.Date date;

	public int getId() {
		return id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setDate(java.sql.Date date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "Parent{id=" + id + ", name='" + name + "', email='" + email + "', admin=" + admin
				+ ", time=" + time + ", date=" + date + "}";
	}
}
