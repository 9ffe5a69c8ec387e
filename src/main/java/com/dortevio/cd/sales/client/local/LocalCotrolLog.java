package com.dortevio.cd.sales.client.local;

import android.util.Log;

/**
 * 类的功能: 程序日志控制类
 */
public class LocalCotrolLog{
	//单例的实例
	public static LocalCotrolLog instance;
	//是否为调试模式，默认为false，不显示log日志
	private Boolean isDebug = false;
	
	public static LocalCotrolLog getsInstance() {
		if (instance == null) {
			instance = new LocalCotrolLog();
		}
		return instance;
	}
	
	/**
	 * 方法的功能： 打印log日志
	 * @param logString
	 *            log的消息
	 */
	public void showLog(String logString) {
		if (instance.isDebug)
			Log.e("------log----", logString);
	}

	/**
	 * 方法的功能：打印log日志
	 * @param flagName
	 *            打印log的标志 一般可以是类名
	 * @param logString  log的消息
	 */
	public void showLog(String flagName, String logString) {
		if (instance.isDebug)
			Log.e(flagName, logString);
	}

	/**
	 * 方法的功能：返回是打印log，还是隐藏log
	 * @return
	 */
	public Boolean getIsDebug() {
		return isDebug;
	}
	
	/**
	 * 方法的功能：设置是否打印log
	 * @param isDebug
	 *            true 打印 false隐藏
	 */
	public void setIsDebug(Boolean isDebug) {
		instance.isDebug = isDebug;
	}

}
