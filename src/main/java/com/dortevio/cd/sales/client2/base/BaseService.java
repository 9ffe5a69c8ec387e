/*
 * Base service that stops itself when the logout action string is broadcast, and exposes the
 * logged-in user held by the application object. The receiver is registered in onCreate and
 * unregistered in onDestroy, so subclasses overriding either method must call super.
 */
package com.dortevio.cd.sales.client2.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortevio.cd.sales.client2.gson.GUser;

public abstract class BaseService extends Service {

    private BaseReceiver mBaseReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        mBaseReceiver = new BaseReceiver();

        IntentFilter intentFilter = new IntentFilter("com.client.logout");
        registerReceiver(mBaseReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mBaseReceiver);
        super.onDestroy();
    }

    /**
     * Requires the application class to be a BaseApplication; otherwise the cast throws.
     */
    public GUser getGUser() {
        BaseApplication baseApplication = (BaseApplication) getApplication();
        return baseApplication.getGUser();
    }

    class BaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action reaching this receiver is ignored.
            if("com.client.logout".equals(action)) {
                stopSelf();
            }
        }
    }
}
