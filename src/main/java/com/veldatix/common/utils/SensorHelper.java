/*
 * Tracks whether the device is held upright or sideways by reading angles from an
 * OrientationEventListener into a boolean that isPortrait() returns. Angles are delivered only
 * between enable() and disable(). While disabled, the flag keeps its last value, and it starts as
 * true.
 */
package com.veldatix.common.utils;

import android.app.Activity;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;

public class SensorHelper {

    private static final String TAG = SensorHelper.class.getSimpleName();

    private OrientationEventListener mOrientationListener;
    private boolean isPortrait = true;//是否是竖着

    public SensorHelper(Activity activity) {
        mOrientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                Log.d(TAG, "orientation:" + orientation);
                // Angles run 0–359 degrees. The ranges 45–135 and 225–315 count as sideways, while
                // 135–225 and the band around 0 count as upright. The exact values 0, 45, 135, 225
                // and 315, and the unknown value -1, match no branch and leave the flag unchanged.
                if (orientation > 45 && orientation < 135) {// 翻到右边
                    if (isPortrait) {
                        isPortrait = false;
                    }
                } else if (orientation > 135 && orientation < 225) {//倒转过来
                    if (!isPortrait) {
                        isPortrait = true;
                    }
                } else if (orientation > 225 && orientation < 315) { //翻到左边
                    if (isPortrait) {
                        isPortrait = false;
                    }
                } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                    if (!isPortrait) {//转回竖屏
                        isPortrait = true;
                    }
                }
            }
        };
    }

    public void disable() {
        Log.e(TAG, "disable");
        mOrientationListener.disable();
    }

    public void enable() {
        mOrientationListener.enable();
    }

    public boolean isPortrait() {
        return isPortrait;
    }
}
