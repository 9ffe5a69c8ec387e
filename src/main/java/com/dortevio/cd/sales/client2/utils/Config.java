/*
 * Static helpers that store and read app settings in the private SharedPreferences file "config".
 * Each method opens the file again, and each getter supplies its own default for a missing key.
 * Writes use apply, so the new value is visible in memory at once and is written to disk in the
 * background. savePrivacyVersion also sets an agreement flag in SPUtils' default store, which is a
 * separate file from "config". The broadcast action strings and the username and password keys are
 * only declared here.
 */
package com.dortevio.cd.sales.client2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.SPUtils;

public class Config {
    //配置
    public static final String SP_FILE_CONFIG = "config";
    public static final String SP_KEY_CHECK_UPDATE = "check_update";
    public static final String SP_KEY_AUTO_LOGIN = "auto_login";
    public static final String SP_KEY_AREA = "area";
    public static final String SP_KEY_AREA_UPDATE_TIME = "area_update_time";
    public static final String SP_KEY_USER = "user";
    public static final String SP_KEY_MODULE_FLAG = "module_flag";
    public static final String SP_KEY_PRIVACY_VERSION = "privacy_version";
    public static final String SP_KEY_SERVICE_INDEX = "service_index";
    public static final String SP_B_LOG = "b_log";

    /**
     * getServiceIndex returns this when no server choice has been saved.
     */
    private static final int DEFAULT_SERVICE_INDEX = 0;

    /**
     * Broadcast action names. No method in this class sends or receives them.
     */
    public final static String BROADCAST_LOGOUT = "com.client.logout";
    public final static String BROADCAST_NOTICE_COUNT = "com.client.notice.count";
    public final static String BROADCAST_MQTT_NOTICE = "com.client.mqtt.notice";

    /**
     * No method in this class reads or writes these two keys.
     */
    public final static String SP_KEY_USERNAME = "username";
    public final static String SP_KEY_PWD = "pwd";

    /**
     * This key is stored through SPUtils' default instance, not in the "config" file.
     */
    public final static String SP_KEY_IS_AGREE_USER_PRIVACY = "is_agree_user_privacy";

    public static void saveAreaUpdateTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stores wall-clock milliseconds at the time of the call. getAreaUpdateTime returns 0 when
        // nothing has been saved, which is far older than any real timestamp.
        editor.putLong(SP_KEY_AREA_UPDATE_TIME, System.currentTimeMillis());
        editor.apply();
    }

    public static long getAreaUpdateTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getLong(SP_KEY_AREA_UPDATE_TIME, 0);
    }

    /**
     * The area data is stored as one raw string and is not parsed here. getArea returns an empty
     * string when nothing has been saved.
     */
    public static void saveArea(Context context, String areaJSONStr) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_AREA, areaJSONStr);
        editor.apply();
    }

    public static String getArea(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_AREA, "");
    }

    /**
     * 保存手机用户信息
     *
     * @param context
     * @param userJSONStr
     */
    public static void saveUser(Context context, String userJSONStr) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_USER, userJSONStr);
        editor.apply();
    }

    /**
     * 获取手机用户信息
     *
     * @param context
     * @return
     */
    public static String getUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_USER, "");
    }

    /**
     * 清空用户，用于退出登录时
     *
     * @param context
     */
    public static void clearUser(Context context) {
        // Removes the key rather than writing a blank value, so getUser falls back to its
        // empty-string default.
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(SP_KEY_USER);
        editor.apply();
    }

    public static boolean getCheckUpdateFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        // Defaults to true when never set. This class has no method that writes this key.
        return sp.getBoolean(SP_KEY_CHECK_UPDATE, true);
    }

    public static void saveAutoLoginFlag(Context context, boolean bAutoLogin) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_AUTO_LOGIN, bAutoLogin);
        editor.apply();
    }

    public static boolean getAutoLoginFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        // Auto-login is on until saveAutoLoginFlag(false) has been called.
        return sp.getBoolean(SP_KEY_AUTO_LOGIN, true);
    }

    /**
     * 获取模块登录类型
     *
     * @param context
     * @return
     */
    public static int getModuleFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        // Returns 1 when no module type has been saved.
        return sp.getInt(SP_KEY_MODULE_FLAG, 1);
    }

    /**
     * 保存模块登录类型
     *
     * @param context
     * @param flag
     */
    public static void saveModuleFlag(Context context, int flag) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_KEY_MODULE_FLAG, flag);
        editor.apply();
    }

    /**
     * 保存用户隐私版本
     *
     * @param context
     * @param version
     */
    public static void savePrivacyVersion(Context context, String version) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_PRIVACY_VERSION, version);
        // Queues the disk write for the version. The agreement flag set next goes to a different
        // store, so clearing the "config" file does not reset it.
        editor.apply();
        // 同时更新用户隐私是否已确认
        SPUtils.getInstance().put(SP_KEY_IS_AGREE_USER_PRIVACY, true);
    }

    /**
     * 获取保存的用户隐私版本
     *
     * @param context
     * @return
     */
    public static String getPrivacyVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_PRIVACY_VERSION, "");
    }

    /**
     * 保存服务器选择
     *
     * @param context
     * @param index
     */
    public static void saveServiceIndex(Context context, int index) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_KEY_SERVICE_INDEX, index);
        editor.apply();
    }

    /**
     * 获取服务器选择索引
     *
     * @param context
     * @return
     */
    public static int getServiceIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getInt(SP_KEY_SERVICE_INDEX, DEFAULT_SERVICE_INDEX);
    }

    /**
     * 保存日志标记
     *
     * @param context
     * @param bLog
     */
    public static void saveBLog(Context context, boolean bLog) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_B_LOG, bLog);
        editor.apply();
    }

    public static boolean getBLog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_CONFIG, Context.MODE_PRIVATE);
        // Logging is off until saveBLog(true) has been called.
        return sp.getBoolean(SP_B_LOG, false);
    }
}
