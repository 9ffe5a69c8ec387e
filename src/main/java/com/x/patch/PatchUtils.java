/*
 * Runs patch operations through Patch.make and Patch.diff, checking input files before the call
 * and the output file after it, so success means both a true result and an existing output. The
 * Context overloads take the old file from the installed package's APK path, which PackageManager
 * reports as ApplicationInfo.sourceDir. They also print progress and elapsed milliseconds to
 * standard output.
 */
package com.x.patch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * 增量更新工具
 */
public final class PatchUtils {

    /**
     * Returns false without calling Patch.make when oldApk or patch is missing. A true result from
     * Patch.make still counts as failure if newPatchApk does not exist afterwards.
     */
    public static boolean make(String oldApk, String newPatchApk, String patch) {
        if(!new File(oldApk).exists()
                || !new File(patch).exists()) {
            return false;
        }
        return Patch.make(oldApk, newPatchApk, patch) && new File(newPatchApk).exists();
    }

    /**
     * Needs oldApk and newApk to exist, and reports success only if the patch file exists after
     * Patch.diff returns true.
     */
    public static boolean diff(String oldApk, String newApk, String patch) {
        if(!new File(oldApk).exists()
                || !new File(newApk).exists()) {
            return false;
        }
        return Patch.diff(oldApk, newApk, patch) && new File(patch).exists();
    }

    public static boolean make(Context context, String newApk, String patch) {
        String packageName = context.getPackageName();
        return make(context, packageName, newApk, patch);
    }

    public static boolean make(Context context, String packageName, String newApk, String patch) {

        // Null means the package could not be looked up, and the method then returns false without
        // trying a merge.
        String apk = getAppApk(context, packageName);

        System.out.println("-->" + packageName + " 本地Apk Path-->" + apk);
        if(apk != null) {
            boolean made = false;
            long startTime = System.currentTimeMillis();
            System.out.println("-->" + packageName + " 合并开始---->" + startTime);
            if(PatchUtils.make(apk, newApk, patch)) {
                made = true;
                System.out.println("-->" + packageName + " 合并完成 ：" + newApk);
            } else {
                System.out.println("-->" + packageName + " 合并失败！");
            }
            System.out.println("-->" + packageName + " 合并结束---->消耗 ："
                    + (System.currentTimeMillis() - startTime));
            return made;
        } else {
            return false;
        }
    }

    /**
     * Any lookup failure, such as a package name that is not installed, is printed and turned into
     * null.
     */
    private static String getAppApk(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            return applicationInfo.sourceDir;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
