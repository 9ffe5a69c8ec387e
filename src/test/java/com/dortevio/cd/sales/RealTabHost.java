package com.dortevio.cd.sales;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under the host (registered in robolectric.properties, in place of Robolectric's
 * ShadowTabHost, which keeps the tabs to itself: its TabWidget gets no tab and every tab's content stays shown).
 * It implements nothing, so every call goes through to Android's TabHost and TabSpec.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
