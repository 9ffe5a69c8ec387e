/*
 * Reads a saved login user from SharedPreferences once, in the constructor, so later changes to
 * the preferences are not seen here, and setName changes only this copy.
 */
package com.dortevio.cd.sales.client.entity;

import android.content.SharedPreferences;

/**
 * 本地保存的登录用户，从 LocalUserManager 写入的同名键读回；id 为 -1 表示没有登录过。
 */
public class LoginUser {
	private long id;
	private long userId;
	private String name;
	private String phone;
	private int NoahLevel;

	public LoginUser(SharedPreferences sp) {
		// Missing keys give -1 for both ids, null for name and phone, and 0 for NoahLevel.
		id = sp.getLong("id", -1);
		userId = sp.getLong("userId", -1);
		name = sp.getString("name", null);
		phone = sp.getString("phone", null);
		NoahLevel = sp.getInt("NoahLevel", 0);
	}

	public long getId() {
		return id;
	}

	public long getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public int getNoahLevel() {
		return NoahLevel;
	}
}
