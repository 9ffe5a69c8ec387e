/*
 * Runs under Robolectric and checks three things: the SDK level is 35, app_name read through
 * com.x.patch's R class is "Sales Client", and app_name read through com.veldatix.base.utils's R
 * class matches the app's own.
 */
package com.dortevio.cd.sales.client;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void handWrittenAppNameIdReadsTheAppName() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(35, Build.VERSION.SDK_INT);
        // Each lookup uses an id from a different R class, so a wrong id value there would read
        // another string or throw Resources.NotFoundException.
        assertEquals("Sales Client", app.getString(com.x.patch.R.string.app_name));
        assertEquals(app.getString(R.string.app_name), app.getString(com.veldatix.base.utils.R.string.app_name));
    }
}
