/*
 * Base activity that re-applies the density adjustment from DensityVeldatix whenever the
 * configuration changes, and gives subclasses small helpers: a portrait check on any context, a
 * fullscreen setup, a self reference and custom toast display through ToastVeldatix.
 */
package com.veldatix.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.veldatix.base.toast.ToastVeldatix;
import com.veldatix.base.utils.DensityVeldatix;

/**
 * BaseActivity<br/>
 */

public class BaseActivityVeldatix extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after the superclass has handled the new configuration, so the density check sees
        // this activity in its updated state.
        DensityVeldatix.checkAndUpdateDpi(this);
    }

    /**
     * 是否是竖屏
     */
    public boolean isScreenOrientationPortrait(Context context) {
        // Reads the orientation from the given context's resources, not from this activity, so it
        // reflects whichever context the caller passes.
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 设置全屏
     */
    protected void setFullscreen() {
        // Must be called before the content view is set, as window features cannot be requested
        // afterwards; call this early in a subclass's onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * 显示一个自定义Toast
     *
     * @param msg
     */
    protected void showToast(String msg) {
        ToastVeldatix.show(this, msg);
    }

    /**
     * 显示一个自定义Toast
     *
     * @param resId
     */
    public void showToast(int resId) {
        ToastVeldatix.show(this, resId);
    }

}
