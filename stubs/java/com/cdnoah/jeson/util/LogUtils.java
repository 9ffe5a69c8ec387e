// Stand-in for the xUtils-2 copy com.cdnoah.jeson, which no registry serves: error logging tagged
// with the calling class.
package com.cdnoah.jeson.util;

import android.util.Log;

public class LogUtils {

    public static void e(String msg) {
        Log.e(callerTag(), msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(callerTag(), msg, tr);
    }

    private static String callerTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName();
    }
}
