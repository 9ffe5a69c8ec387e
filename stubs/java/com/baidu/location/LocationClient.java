// Stand-in for the Baidu location SDK (com.baidu.location), whose native engine cannot run here. A fix
// is Android's newest last known location, turned into an address by Geocoder on a worker thread;
// listeners hear it on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each round looks up the location on a new thread and hands it to the listeners on the main
 * thread. Only while started, and only when scanSpan is at least 1000, the next round is posted
 * after that delivery; a smaller span gives one fix per start(). stop() removes any pending round,
 * and a fix that comes back after stop() is dropped.
 */
public class LocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BDLocation location = locate();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(location);
                        }
                    });
                }
            }).start();
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mLocate.run();
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mLocate);
    }

    private void deliver(BDLocation location) {
        if (!mStarted) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(location);
        }
        if (mStarted && mOption.scanSpan >= 1000) {
            mHandler.postDelayed(mLocate, mOption.scanSpan);
        }
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                if (!mOption.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // No location permission: the fix stays empty.
        }
        if (best == null || !mOption.needAddress || !Geocoder.isPresent()) {
            return result;
        }
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                result.province = orEmpty(address.getAdminArea());
                result.city = orEmpty(address.getLocality());
                result.district = orEmpty(address.getSubLocality());
                result.countryCode = orEmpty(address.getCountryCode());
            }
        } catch (Exception e) {
            // No geocoder answer: the address stays empty.
        }
        return result;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
