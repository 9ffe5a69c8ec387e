/*
 * Produces one device UUID per app install and shares it through a static field. The constructor
 * fills the field once, using double-checked locking on the class with a volatile field. It reads
 * the saved value from private SharedPreferences or, on first run, derives the value from
 * ANDROID_ID and saves it. getDeviceUuid then just returns the field.
 */
package com.veldatix.base.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.veldatix.base.utils.log.Log;

import java.util.UUID;

class DeviceUUIDFactory
{
    protected static final String PREFS_FILE = "veldatix_device_id";
    protected static final String PREFS_DEVICE_ID = "veldatix_device_id";
    protected static volatile UUID uuid;
    private static final String TAG = "DeviceUUIDFactory";
    DeviceUUIDFactory(Context context)
    {

        if(uuid==null)
        {
            synchronized (DeviceUUIDFactory.class)
            {
                if(uuid ==null)
                {

                    SharedPreferences prefs = context.getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null );

                    if (id != null)
                    {
                        // A stored value wins, so the UUID stays the same across restarts for as
                        // long as the preferences exist.
                        uuid = UUID.fromString(id);
                    }
                    else
                    {
                        final String androidId;
                        try
                        {
                            androidId =  Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
                            Log.i(TAG, "" + androidId);
                            // When ANDROID_ID equals the fixed string checked here, a random UUID
                            // is used instead of one derived from it.
                            if(!"9774d56d682e549c".equals(androidId))
                            {
                                // This is a name-based UUID over the UTF-8 bytes, so the same
                                // ANDROID_ID always gives the same UUID. A null ANDROID_ID makes
                                // getBytes throw, which sends control to the catch below.
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                            }
                            else
                            {
                                uuid = UUID.randomUUID();
                            }

                        }
                        catch (Exception e)
                        {
                            Log.w(TAG, e);
                            try
                            {
                                // The fallback is a constant name-based UUID, so every device
                                // reaching this branch gets the same value.
                                uuid = UUID.nameUUIDFromBytes("00000000".getBytes("UTF-8"));
                            }
                            catch (Exception e1)
                            {
                                Log.e(e);
                            }
                        }
                        // apply writes asynchronously; the static field is already set for this
                        // process.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
    }

    UUID getDeviceUuid()
    {
        return uuid;
    }
}
