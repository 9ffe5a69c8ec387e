/*
 * One timestamp is shared by every caller in the process, so a tap on one button also blocks a tap
 * on another within the interval.
 */
package com.dortevio.cd.sales.client.generalutils;

/**
 * 类的功能： 防止短时间内重复点击(或重复触发)
 */
public class RepeatClickUtils {

	/** 两次触发的最小间隔(毫秒) **/
	private static final long MIN_INTERVAL = 1000;

	private static long lastClickTime;

	/**
	 * 距上一次调用不到1秒返回true；只有返回false的调用才重新计时
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < MIN_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
