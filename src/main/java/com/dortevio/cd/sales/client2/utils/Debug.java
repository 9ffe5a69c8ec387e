/*
 * Writes debug and error lines to the Android log only after setLogEnable(true), since logging
 * starts disabled. The tag is the simple class name of whoever called log or logE, found from the
 * stack.
 */
package com.dortevio.cd.sales.client2.utils;

import android.util.Log;

/**
 * 调试日志，setLogEnable(false)后不再输出；tag为调用者的类名
 */
public class Debug {

	private static boolean sLogEnable = false;

	public static void setLogEnable(boolean enable) {
		sLogEnable = enable;
	}

	/**
	 * 输出调用者的方法名和行号
	 */
	public static void log() {
		if (sLogEnable) {
			StackTraceElement caller = getCaller();
			Log.d(getTag(caller), caller.getMethodName() + ":" + caller.getLineNumber());
		}
	}

	public static void log(String msg) {
		if (sLogEnable) {
			Log.d(getTag(getCaller()), String.valueOf(msg));
		}
	}

	public static void logE(String msg) {
		if (sLogEnable) {
			Log.e(getTag(getCaller()), String.valueOf(msg));
		}
	}

	private static StackTraceElement getCaller() {
		// [0] getCaller, [1] log/logE, [2] 调用者
		return new Throwable().getStackTrace()[2];
	}

	private static String getTag(StackTraceElement caller) {
		String className = caller.getClassName();
		// For com.x.Foo the tag is Foo; with no dot, lastIndexOf gives -1 and the whole name is
		// kept.
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
