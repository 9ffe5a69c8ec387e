// Stand-in for the Baidu map SDK (com.baidu.mapapi), whose native engine cannot run here: there is
// nothing to load, so initialising does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
