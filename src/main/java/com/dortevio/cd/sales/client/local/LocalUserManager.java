package com.dortevio.cd.sales.client.local;

import android.content.SharedPreferences;

import com.dortevio.cd.sales.client.BaseApplication;
import com.dortevio.cd.sales.client.entity.LoginUser;

/**
 * 类的功能：存储登陆界面每次登陆后的信息，保存在SharedPreferences中
 */
public class LocalUserManager {
	private static LocalUserManager instance;
	private SharedPreferences sp = BaseApplication.getDefaultSharedPreferences();
	private String account = sp.getString("userName", null);
	private String password = sp.getString("userPassword", null);
	private String jsessionId = sp.getString("jsessionId", null);
	private String pushId = sp.getString("pushId", null);
	private LoginUser loginUser = new LoginUser(sp);

	public static LocalUserManager getsInstance() {
		if (instance == null) {
			instance = new LocalUserManager();
		}
		return instance;
	}

	public void saveLocalUser(LoginUser user, String account, String password) {
		SharedPreferences.Editor et = sp.edit();
		this.account = account;
		this.password = password;
		et.putString("userName", account);
		et.putString("userPassword", password);
		et.putLong("id", user.getId());
		et.putLong("userId", user.getUserId());
		et.putString("name", user.getName());
		et.putString("phone", user.getPhone());
		et.putInt("NoahLevel", user.getNoahLevel());
		et.commit();
		loginUser = user;
	}

	public void saveLocalUser(LoginUser user) {
		// 更新用户信息
		SharedPreferences.Editor et = sp.edit();
		et.putLong("id", user.getId());
		et.putString("name", user.getName());
		et.putLong("userId", user.getUserId());
		et.putString("phone", user.getPhone());
		et.putInt("NoahLevel", user.getNoahLevel());
		et.commit();
		loginUser = user;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public void setUserName(String userName) {
		loginUser.setName(userName);
		SharedPreferences.Editor et = sp.edit();
		et.putString("name", loginUser.getName());
		et.commit();
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
		SharedPreferences.Editor et = sp.edit();
		et.putString("pushId", pushId);
		et.commit();
	}

	public void clearLocalUser() {
		SharedPreferences.Editor et = sp.edit();
		et.clear();
		et.putString("pushId", pushId);
		et.commit();
		loginUser = null;
		account = null;
		password = null;
		jsessionId = null;
	}

	public LoginUser getLoginUser() {
		return loginUser;
	}

	public boolean isLogined() {
		if (loginUser != null) {
			return loginUser.getId() != -1 ? true : false;
		}
		return false;
	}

	public String getJsessionId() {
		return jsessionId;
	}

	public void setJsessionId(String jsessionId) {
		this.jsessionId = jsessionId;
		SharedPreferences.Editor et = sp.edit();
		et.putString("jsessionId", jsessionId);
		et.commit();
	}
}
