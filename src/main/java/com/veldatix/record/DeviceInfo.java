/*
 * Assembles the values stored with each recorded action: the clock time, a manufacturer-plus-model
 * name, a device id kept in private preferences, and three JSON texts describing the app, the user
 * and device, and a single event. The JSON builders swallow JSONException and return whatever was
 * put before the failure, so each builder still returns a string. getDeviceID is synchronized on
 * the class, so two threads that both find no stored id cannot store different ones.
 */
package com.veldatix.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Builds the per-record values that RecordActionUtils stores with each event: time, device name
 * and id, and the app, device and event JSON texts.
 */
class DeviceInfo {
    private static final String PREFS_FILE = "record_action_device";
    /**
     * The preference file and key under which the chosen id persists across launches.
     */
    private static final String PREFS_DEVICE_ID = "device_id";

    public static long currentTimestamp() {
        return System.currentTimeMillis();
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * ANDROID_ID when the system gives one, otherwise a random UUID; kept in prefs so the same id
     * is sent on later runs.
     */
    public static synchronized String getDeviceID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty ANDROID_ID counts as missing, so it is replaced by a random UUID just like
            // a null one.
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString();
            }
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the next call in this process reads the stored id.
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static String getAppInfo(Context context, String platformType, String title) {
        JSONObject json = new JSONObject();
        try {
            json.put("platform_type", platformType);
            json.put("title", title);
            json.put("package_name", context.getPackageName());
            try {
                // This looks up the app's own package; if the lookup throws, only app_version is
                // set to an empty string and app_version_code is left out.
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                json.put("app_version", info.versionName);
                json.put("app_version_code", info.versionCode);
            } catch (Exception e) {
                json.put("app_version", "");
            }
        } catch (JSONException e) {
            // put only fails on non-finite numbers
        }
        return json.toString();
    }

    public static String getDeviceInfo(Context context, String userId, String productId, String roleId) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("product_id", productId);
            json.put("role_id", roleId);
            json.put("device", getDeviceName());
            json.put("os", "Android");
            json.put("os_version", Build.VERSION.RELEASE);
            // Width times height in pixels, as in "1080x1920", read from the current display
            // metrics.
            json.put("resolution", context.getResources().getDisplayMetrics().widthPixels
                    + "x" + context.getResources().getDisplayMetrics().heightPixels);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * One event as a one-element JSON array (the events column holds an array).
     */
    public static String getEvent(String key, Map<String, String> segmentation, long timestamp,
                                  int count, double sum, boolean delay) {
        JSONArray events = new JSONArray();
        JSONObject event = new JSONObject();
        try {
            event.put("key", key);
            event.put("count", count);
            // put throws JSONException for a NaN or infinite sum; the empty catch then leaves
            // timestamp, delay and segmentation out.
            event.put("sum", sum);
            event.put("timestamp", timestamp);
            event.put("delay", delay);
            // A null or empty segmentation is left out entirely, not sent as an empty object.
            if (segmentation != null && !segmentation.isEmpty()) {
                event.put("segmentation", new JSONObject(segmentation));
            }
        } catch (JSONException e) {
        }
        // The event is wrapped in a one-element array, giving text of the form
        // [{"key":...,"count":1,...}].
        events.put(event);
        return events.toString();
    }
}
