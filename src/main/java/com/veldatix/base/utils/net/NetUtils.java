/*
 * Reports this device's Wi-Fi hardware address. It tries the wlan0 interface first, then the Wi-Fi
 * system service, and returns an empty string when both fail.
 */
package com.veldatix.base.utils.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Locale;

/**
 * Network facts of this device.
 */
public class NetUtils {

    /**
     * This device's Wi-Fi MAC address as lower-case "aa:bb:cc:dd:ee:ff": read from the wlan0
     * interface, else from WifiManager (which gives 02:00:00:00:00:00 from Android 6 on), else "".
     */
    public static String getLocalMacAddress(Context context) {
        try {
            // getByName returns null when no interface has that name, which is why the hardware
            // address lookup is guarded.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            // An absent or zero-length address falls through to the WifiManager path.
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // Masking with 0xff turns the signed byte into 0..255, so byte -1 prints "ff"
                    // and not a sign-extended value.
                    sb.append(String.format(Locale.US, "%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when both paths fail or throw, so callers get an empty string and not null.
        return "";
    }
}
