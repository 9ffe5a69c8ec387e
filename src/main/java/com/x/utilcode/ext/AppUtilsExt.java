/*
 * Wraps AppUtils lookups for another package so each first checks isAppInstalled and returns a
 * fixed fallback (null, -1 or an empty string) instead of querying a missing package. launchApp
 * starts the package's launch intent only when one is found. getAppMetaData instead reads manifest
 * meta-data through the PackageManager of Utils.getApp(). All methods are static and keep no
 * state.
 */
package com.x.utilcode.ext;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.Utils;

/**
 * 应用信息相关类
 */
public class AppUtilsExt {

    /**
     * 启动应用
     *
     * @param packageName 包名
     * @return 启动应用的结果，true | false
     */
    public static boolean launchApp(final String packageName) {

        Intent launchAppIntent = IntentUtils.getLaunchAppIntent(packageName);
        // A null intent means no launchable entry was found, so false is returned rather than
        // passing null to startActivity.
        if (launchAppIntent != null) {
            return ActivityUtils.startActivity(launchAppIntent);
        }

        return false;

    }

    /**
     * 获取安装的APP信息
     *
     * @param packageName 包名
     * @return APP信息，未安装时为 null
     */
    public static AppUtils.AppInfo getAppInfo(final String packageName) {
        // The install check comes first so a missing package yields null here rather than whatever
        // AppUtils returns for it.
        if (AppUtils.isAppInstalled(packageName)) {
            return AppUtils.getAppInfo(packageName);
        } else {
            return null;
        }
    }

    /**
     * 获取安装APP的版本号
     *
     * @param packageName 包名
     * @return APP版本号，未安装时为 -1
     */
    public static int getAppVersionCode(final String packageName) {
        if (AppUtils.isAppInstalled(packageName)) {
            return AppUtils.getAppVersionCode(packageName);
        } else {
            // -1 marks a package that is not installed.
            return -1;
        }
    }

    /**
     * 获取安装APP的版本名称
     *
     * @param packageName 包名
     * @return APP版本名称，未安装时为空字符串
     */
    public static String getAppVersionName(String packageName) {
        if (AppUtils.isAppInstalled(packageName)) {
            return AppUtils.getAppVersionName(packageName);
        } else {
            return "";
        }
    }

    /**
     * 获取安装的apk应用图标
     *
     * @param packageName 包名
     * @return 图标，未安装时为 null
     */
    public static Drawable getAppIcon(final String packageName) {
        if (AppUtils.isAppInstalled(packageName)) {
            return AppUtils.getAppIcon(packageName);
        } else {
            return null;
        }
    }

    /**
     * 获取安装的apk的应用路径
     *
     * @param packageName 包名
     * @return  安装应用路径，未安装时为空字符串
     */
    public static String getAppPath(String packageName) {
        if (AppUtils.isAppInstalled(packageName)) {
            return AppUtils.getAppPath(packageName);
        } else {
            return "";
        }
    }

    /**
     * 获取安装的APP中AndroidManifest.xml里meta-data的值
     *
     * @param packageName 包名
     * @param key         字段
     * @return meta-data的值，取不到时为空字符串
     */
    public static String getAppMetaData(String packageName, String key) {
        String value = "";
        try {
            // GET_META_DATA is needed for metaData to be filled in; a missing package throws
            // NameNotFoundException, which the catch below turns into an empty result.
            ApplicationInfo appInfo = Utils.getApp().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the resulting
            // NullPointerException is also caught, leaving value empty.
            Object obj = appInfo.metaData.get(key);
            if (obj != null) {
                // String.valueOf turns non-string meta-data such as an integer 3 into the text
                // "3".
                value = String.valueOf(obj);
            }
        } catch (Exception e) {
            // 未安装或没有meta-data时返回空字符串
        }
        return value;
    }
}
