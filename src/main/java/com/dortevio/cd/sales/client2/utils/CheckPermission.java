/*
 * Reports whether any storage permission listed in PERMISSION is still not granted to the given
 * activity, so the caller knows whether it must request them.
 */
package com.dortevio.cd.sales.client2.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 启动时检查程序需要的权限
 */
public class CheckPermission {

	/** 启动时需要的权限 **/
	public static final String[] PERMISSION = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
	};

	private final Activity mActivity;

	public CheckPermission(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @return true：还有权限未授予，需要申请
	 */
	public boolean permissionSet() {
		// Returns true at the first permission not granted; false only when every entry is
		// granted, which includes an empty PERMISSION array.
		for (String permission : PERMISSION) {
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}
}
