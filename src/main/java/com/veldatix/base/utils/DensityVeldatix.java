/*
 * Overrides the app's screen density so layouts scale to a base design size, 1280 by 800 by
 * default. getDensityDpi measures the real display once and derives a dpi that fits the base size
 * into the screen along both axes, caching it and the pixel size in static fields.
 * setupConfiguration writes that dpi, matching dp sizes and a font scale of 1 into a
 * Configuration, and sets Bitmap's default density by reflection. checkAndUpdateDpi applies this
 * to a context's own resources, while createDensityContext returns a new context built from the
 * changed configuration; a context implementing DensityControl can opt out of both.
 */
package com.veldatix.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 适配多dpi的工具类
 */

public class DensityVeldatix {
    private static final String TAG = DensityVeldatix.class.getSimpleName();

    /**
     * Cached result of getDensityDpi; zero means not yet measured.
     */
    private static int sDensityDpi = 0;
    private static float sBaseWidth = 1280f;  //基准值
    private static float sBaseHeight = 800f;  //基准值
    /**
     * Real display size in pixels, filled by getDensityDpi; setupConfiguration recomputes dp sizes
     * only once both are positive.
     */
    private static int sScreenWidthPx = 0;
    private static int sScreenHeightPx = 0;

    public interface DensityControl{
        boolean isTransformDensity();
    }

    /**
     * 强制使用指定的规则的density
     */
    public static void initSize(float defaultWidth, float defaultHeight) {
        // Only takes effect if called before the first getDensityDpi, because the dpi is cached
        // after that.
        sBaseWidth = defaultWidth;
        sBaseHeight = defaultHeight;
    }


    public static void checkAndUpdateDpi(Context appContext) {
        // A context that does not implement DensityControl is always transformed.
        if (appContext instanceof DensityControl) {
            DensityControl control = (DensityControl) appContext;
            if (!control.isTransformDensity()) {
                return;
            }
        }
        updateDpi(appContext);
    }

    private static void updateDpi(Context appContext) {
        Configuration configuration = appContext.getResources().getConfiguration();
        setupConfiguration(appContext,configuration);
        // The configuration object from getConfiguration is edited in place and then pushed back
        // through updateConfiguration.
        appContext.getResources().updateConfiguration(configuration, null);
    }

    public static void setupConfiguration(Context context,Configuration configuration) {
        int densityDpi = getDensityDpi(context);
        setupConfiguration(configuration, densityDpi);
    }

    /**
     * widthDp = widthPixels / density
     * heightDp = heightPixels / density
     */
    private static void setupConfiguration(Configuration configuration, int targetDpi) {
        // When the dpi already matches, nothing changes, including font scale and Bitmap default
        // density.
        if (configuration.densityDpi == targetDpi) {
            return;
        }
        Log.w(TAG, "--old-->configuration : screenWidthDp=" + configuration.screenWidthDp + ", screenHeightDp=" + configuration.screenHeightDp + ", smallestScreenWidthDp=" + configuration.smallestScreenWidthDp + ", densityDpi=" + configuration.densityDpi + ", fontScale=" + configuration.fontScale);

        configuration.densityDpi = targetDpi;
        if(sScreenWidthPx > 0 && sScreenHeightPx >0){
            // Worked example: targetDpi 216 gives density 1.35, so a 2400 px wide screen becomes
            // 1777 dp after truncation.
            float density = (float) targetDpi / DisplayMetrics.DENSITY_DEFAULT;
            configuration.screenWidthDp = (int) ((float) sScreenWidthPx / density);
            configuration.screenHeightDp = (int) ((float) sScreenHeightPx / density);
            configuration.smallestScreenWidthDp = Math.min(configuration.screenWidthDp, configuration.screenHeightDp);
        }

        // Ignores the user's system font size, so text scales only with the forced density.
        configuration.fontScale = 1.0F;
        Log.w(TAG, "--new-->configuration : screenWidthDp=" + configuration.screenWidthDp + ", screenHeightDp=" + configuration.screenHeightDp + ", smallestScreenWidthDp=" + configuration.smallestScreenWidthDp + ", densityDpi=" + configuration.densityDpi + ", fontScale=" + configuration.fontScale);
        try {
            // setDefaultDensity is a static method called by reflection, so the receiver argument
            // is ignored; any failure is only logged and the configuration changes stay in place.
            Class<?> bitmapClass = Class.forName("android.graphics.Bitmap");
            Method method = bitmapClass.getMethod("setDefaultDensity", int.class);
            method.invoke(bitmapClass, targetDpi);
        } catch (Exception e) {
            Log.w(TAG, Log.getStackTraceString(e));
        }
    }

    private static int getDensityDpi(Context context) {
        if (sDensityDpi > 0) {
            return sDensityDpi;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            // Real metrics give the full display size rather than the area left after system bars;
            // if no window manager is found, dm stays at zero.
            display.getRealMetrics(dm);
        }
        Log.w(TAG, "--screen-->dm : " + dm);
        sScreenWidthPx = dm.widthPixels;
        sScreenHeightPx = dm.heightPixels;
        // The long side is compared with the base width and the short side with the base height,
        // so orientation does not matter. For a 2400 by 1080 screen this gives 2400/1280*160 = 300
        // and 1080/800*160 = 216.
        float widthDpi = (float) Math.max(sScreenWidthPx, sScreenHeightPx) / sBaseWidth * DisplayMetrics.DENSITY_DEFAULT;
        float heightDpi = (float) Math.min(sScreenWidthPx, sScreenHeightPx) / sBaseHeight * DisplayMetrics.DENSITY_DEFAULT;
        // Taking the smaller value, 216 in the example, makes the base layout fit along both axes;
        // a zero result is not cached, so the next call measures again.
        sDensityDpi = (int) Math.min(widthDpi, heightDpi);
        return sDensityDpi;
    }

    public static Context createDensityContext(Context context) {
        if (context instanceof DensityControl) {
            DensityControl control = (DensityControl) context;
            if (!control.isTransformDensity()) {
                return context;
            }
        }
        Configuration configuration = context.getResources().getConfiguration();
        setupConfiguration(context,configuration);
        // Returns a new context built from the changed configuration instead of calling
        // updateConfiguration as updateDpi does.
        return context.createConfigurationContext(configuration);
    }

}
