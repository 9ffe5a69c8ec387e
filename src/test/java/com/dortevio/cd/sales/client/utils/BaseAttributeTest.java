/*
 * Checks that BaseAttribute.setContentView picks the layout named after the activity class.
 * Activity_Base gets a layout containing ab_root_layout, while NoLayoutActivity has no such
 * layout, so the view stays absent and the call does not throw.
 */
package com.dortevio.cd.sales.client.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dortevio.cd.sales.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseAttributeTest {

    @Test
    public void contentViewIsTheLayoutNamedAfterTheActivityClass() {
        Activity named = Robolectric.buildActivity(Activity_Base.class).create().get();
        BaseAttribute attribute = new BaseAttribute(named);
        attribute.setHasContentView(true);
        attribute.setContentView();
        assertNotNull(named.findViewById(R.id.ab_root_layout));

        Activity unnamed = Robolectric.buildActivity(NoLayoutActivity.class).create().get();
        attribute = new BaseAttribute(unnamed);
        attribute.setHasContentView(true);
        // With no layout of that name, the call leaves the activity without the view instead of
        // failing the test.
        attribute.setContentView();
        assertNull(unnamed.findViewById(R.id.ab_root_layout));
    }
}

/** Lower-cased, the simple name is "activity_base", a layout of the app. */
class Activity_Base extends Activity {
}

/**
 * No layout matches this class name, so it serves as the negative case.
 */
class NoLayoutActivity extends Activity {
}
